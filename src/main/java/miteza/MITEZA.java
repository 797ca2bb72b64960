/*
 * Runs a batch job against a database: the constructor loads SMTP, POP3 and message settings
 * through Jdbc_Correos queries keyed "servidorCorreos", "servidorCorreos_pop3" and "miteza", then
 * main picks one job. The default job selects paid instalment rows for one date, writes them as
 * fixed-width lines into a text file in the user's home folder and mails it (or a no-payments
 * notice when no row came back). The "almacenar" job downloads a pipe-delimited file through POP3,
 * splits it into two record arrays and hands them to Archivo. State is shared through the statics
 * f, c and arc, and enviarEmail() and eliminarArchivo() read f's fields, so main must have set f
 * before they run.
 */
package miteza;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import javax.mail.Address;
import javax.mail.internet.AddressException;

import org.jdom.JDOMException;

import repositorio.Jdbc_Correos;

public class MITEZA {
    /**
     * The single instance main creates; enviarEmail() and eliminarArchivo() read their data
     * through it rather than through this.
     */
    public static MITEZA f;
    public static Conexion c;
   
    public static Archivo arc;
    /**
     * Set by crearArchivo() and used afterwards both as the attachment path and by
     * eliminarArchivo().
     */
    private String nombre_archivo;
    /**
     * Starts true in the constructor and turns false at the first row crearArchivo() reads;
     * enviarEmail() uses it to choose between attachment and notice.
     */
    private boolean isArchivoEmpty;
    
// REPOSITORIO
    private static Jdbc_Correos jcor;
    
// INTERFACE 
    private Correo_Electronico em;    
    private String destinatario;
    private String asunto;
    private String cuerpo;
    private String usuario;
    private String clave;
    private String ServidorSalida;
    private String puertoSalida;
    private String ServidorEntrada;
    private String puertoEntrada;
    /**
     * CC list loaded for the "miteza" key and passed on to Correo_Electronico for the normal mail
     * only.
     */
    private ArrayList<Address> cc;
    /**
     * Used only by emailError(), together with cuerpoError.
     */
    private String destinatarioError;
    private String cuerpoError;
        

    

    /**
     * Every setting is fetched here before any job runs; a SQLException leaves main's f null, so
     * the error mail is skipped.
     */
    public MITEZA() throws SQLException {
    
// AMBIENTE DESARROLLO
        c = new Conexion("usuario_ejemplo","CLAVE_PLACEHOLDER",System.getProperty("miteza.servidor","172.26.1.19"),"## DESARROLLO ##");
        // Must run before the queries below, which all take c.getConn() and c.getStmt().
        c.conectarAs400();
        
        

        jcor = new Jdbc_Correos("SIAFD04");
//correo entrada 
        ServidorEntrada = jcor.getDatosSrvCorreosPOP3(c.getConn(),c.getStmt(), "servidorCorreos_pop3").getCORSRVPOP();
        // The ports are turned into text because Correo_Electronico and Descarga_adjunto.descarga
        // take them as strings.
        puertoEntrada   = jcor.getDatosSrvCorreosPOP3(c.getConn(),c.getStmt(), "servidorCorreos_pop3").getCORPRTPOP().toString();
        usuario         = jcor.getDatosSrvCorreos(c.getConn(),c.getStmt(), "servidorCorreos").getCORUSR();

        clave           = jcor.getDatosSrvCorreos(c.getConn(),c.getStmt(), "servidorCorreos").getCORPAS();
//correo salida
        ServidorSalida  = jcor.getDatosSrvCorreos(c.getConn(),c.getStmt(), "servidorCorreos").getCORSRV();
        puertoSalida    = jcor.getDatosSrvCorreos(c.getConn(),c.getStmt(), "servidorCorreos").getCORPRT().toString();
        
        destinatario    = jcor.getDestinatario(c.getConn(),c.getStmt(), "miteza");
        asunto          = jcor.getAsunto(c.getConn(),c.getStmt(), "miteza");
        cuerpo          = jcor.getCuerpo(c.getConn(),c.getStmt(), "miteza");

        cc              = jcor.getCorreosCC(c.getConn(),c.getStmt(), "miteza");
        
        destinatarioError = jcor.getDestinatarioError(c.getConn(),c.getStmt(), "miteza");
        cuerpoError       = jcor.getCuerpoError(c.getConn(),c.getStmt(), "miteza");
        arc = new Archivo();
        isArchivoEmpty = true;
       
        
    }
    
	
	/**
	 * Steps run in order: load config, write file, send mail. The first argument "almacenar" or
	 * "Crear_txt" runs that job in place of the file and mail. The finally block closes the
	 * connection whenever it was opened.
	 */
	public static void main(String [] args) throws SQLException, IOException, ParseException, JDOMException, AddressException, Exception {
            try {
                    f = new MITEZA();
                    // The length check comes first so a run with no arguments falls through to the
                    // default job instead of indexing an empty array.
                    if (args.length > 0 && args[0].equals("almacenar")) {
                        f.almacenar();
                    } else if (args.length > 0 && args[0].equals("Crear_txt")) {
                        arc.Crear_txt();
                    } else {
                        f.crearArchivo();
                        f.enviarEmail();
                    }

            } catch (Exception ex) {    
                    // Any exception from the steps above sends the configured error body to
                    // destinatarioError. When the constructor failed there are no mail settings, so
                    // the exception goes on, and the connection is closed only if it was opened.
                    if (f == null) throw ex;
                    f.emailError();
            }
            finally
            {
                    if (c.getSys() != null) c.desconectarAs400(); 
            }
	}


        
        
        
        
      /**
       * Takes the path returned by the download, parses every line and passes the two record
       * arrays to arc.Limpia_duplicados; only when that returns 1 is the file handed to
       * arc.Archivo_procesado along with ruta_procesado.
       */
      public void almacenar() throws IOException, Exception{
        Descarga_adjunto download = new Descarga_adjunto();
        String ruta = download.descarga(ServidorEntrada,puertoEntrada,usuario,clave);
        String ruta_procesado = "C:\\TAREAS PROGRAMADAS\\FUNDEVI\\Procesados";
        int codigo_banco=0;
        String vacio=" ";
        String ceros="00000000";
        String status="N";
        String fecha_activacion="";
        String[] arreglo_fun001;
        String[] arreglo_fun002;
        String line;
        String[] found;
        int finish = 0;
        int i = 0;
        int cantidad_registros = 0;

        System.out.println("RUTA DE ARCHIVO: "+ ruta);
        
        try {
            
        // A SQLException here is only printed, so loading goes on.
        arc.Borra_tablas();
            
        } catch (SQLException ex) {
            System.out.println("TABLA VACIA NO HAY NADA QUE BORRAR...."+ex);
        }
        
        BufferedReader in;
        BufferedReader in2;

            System.out.println("CARGANDO ARCHIVO..............");
            in = new BufferedReader(new FileReader(ruta));
            // Two readers on the same file: the first pass only counts lines to size the arrays,
            // the second parses them.
            in2 = new BufferedReader(new FileReader(ruta));
            
            while ((line = in.readLine()) != null) {
                cantidad_registros++;
            }
            
            in.close();
            
            // Sized by all lines, header lines included, so each header line leaves one trailing
            // slot null; with 1 header and 3 data lines the size is 4 and i ends at 3.
            arreglo_fun001 = new String[cantidad_registros];
            arreglo_fun002 = new String[cantidad_registros];
            
            while ((line = in2.readLine()) != null) {
                
                found = line.split("\\|");
            
                // A first field equal to "339753" marks a header line, whose code and field 4 date
                // are applied to the data lines after it; data lines before any header get 0 and
                // "".
                if (found[0].equals("339753")){ 
                    codigo_banco = Integer.parseInt(found[0]);
                    fecha_activacion = found[4];
                    
                    }else{  
                        
                        // Data lines must have at least 21 fields, since field 20 is read below.
                        arreglo_fun001[i]=found[2]+"|"+vacio+"|"+"0"+"|"+found[7];
                        // Built from fields 2 and 3, the current header's code, fields 0 and 1,
                        // the header date, zero and blank fillers, fields 17 to 20, and status
                        // "N".
                        arreglo_fun002[i]=found[2]+"|"+found[3]+"|"+codigo_banco+"|"+"0"+"|"+
                                found[0]+"|"+found[1]+"|"+fecha_activacion+"|"+ceros+"|"+ceros+"|"+
                                vacio+"|"+vacio+"|"+vacio+"|"+vacio+"|"+vacio+"|"+vacio+"|"+
                                found[17]+"|"+found[18]+"|"+found[19]+"|"+found[19]+"|"+found[20]+"|"+status;
                        i++;
                        
                        
                    }   
                
            
            }
            in2.close();
           
        // Receives the total line count, not i, so the callee sees the full array length.
        finish = arc.Limpia_duplicados(arreglo_fun001,arreglo_fun002,cantidad_registros);
        if(finish==1){
            System.out.println("ruta: "+ ruta);
            System.out.println("ruta: "+ ruta_procesado);
        arc.Archivo_procesado(ruta, ruta_procesado);
        }
        
        
    } 


        
        
    /**
     * File.delete returns false without an exception when nothing was removed, so only a
     * successful delete prints; crearArchivo() must have set f.nombre_archivo first.
     */
    public void eliminarArchivo(){
                    // nombre_archivo ya contiene la carpeta home del usuario actual
        File fichero = new File(MITEZA.f.nombre_archivo);
                    System.out.println("Fichero a borrar=  "+fichero);

        if(fichero.delete()){
                        System.out.println("archivo eliminado");
                    }
    }

    

    public void crearArchivo() throws SQLException, IOException, ParseException, JDOMException, AddressException {
    
        System.out.println("2.-CREANDO ARCHIVO.TXT");
        //******************* FECHA DE PROCESO ************************//
        LocalDate fechaAyerTemp = LocalDate.of(2021,06,15);
		// yyyy-MM-dd is the form the query compares against and also ends up in the file name.
		String fecha_ayer = fechaAyerTemp.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        //******************* FIN FECHA DE PROCESO ************************//
        
        // se creara o actualiza el archivo en la carpeta home del usuario
        // se utiliza para obtener la carpeta home del usuario actual
        // esta carpeta depende del sistema en el que se esta ejecutando la aplicacion
        
        // The "/" separator also works on Windows with java.io.File.
        nombre_archivo = System.getProperty("user.home")+"/FUND_BANCOEJEMPLO_"+fecha_ayer+".txt";
		
        System.out.println("3.-RUTA DE ARCHIVO CREADO------> "+nombre_archivo);  
        

        // FileWriter creates or truncates the file before the query runs, so an empty file exists
        // even when no row matches.
        File file = new File(nombre_archivo);
        FileWriter w =new FileWriter(file);
        
        String trama;
        ResultSet rs;
        // try-with-resources closes the BufferedWriter, and with it the FileWriter, also when a
        // write throws.
        try (BufferedWriter writerBuffer =new BufferedWriter(w)) {
            Statement stmt = c.getConn().createStatement();
            // Column 1 right-aligns the trimmed reference to 8 characters and appends "13":
            // "12345" becomes three spaces, "12345", "13"; references longer than 8 keep
            // characters 2 to 9. FunPagFch is read as YYYYMMDD: column 8 rebuilds it as DD/MM/YY
            // and the WHERE clause as YYYY-MM-DD. Column 5 is the same literal almacenar treats as
            // a header marker.
            String sql = "select\n" +
                "        (CASE\n" +
                "               WHEN length(trim(FunPagRef)) > 8 then substring(FunPagRef,2,8)||'13'\n" +
                "               WHEN length(trim(FunPagRef)) = 8 then FunPagRef||'13'\n" +
                "               WHEN length(trim(FunPagRef)) = 7 then ' '||FunPagRef||'13'\n" +
                "               WHEN length(trim(FunPagRef)) = 6 then '  '||FunPagRef||'13'\n" +
                "               WHEN length(trim(FunPagRef)) = 5 then '   '||FunPagRef||'13'\n" +
                "               WHEN length(trim(FunPagRef)) = 4 then '    '||FunPagRef||'13'\n" +
                "               WHEN length(trim(FunPagRef)) = 3 then '     '||FunPagRef||'13'\n" +
                "               WHEN length(trim(FunPagRef)) = 2 then '      '||FunPagRef||'13'\n" +
                "               WHEN length(trim(FunPagRef)) = 1 then '       '||FunPagRef||'13'\n" +
                "               WHEN length(trim(FunPagRef)) = 0 then '        '||FunPagRef||'13'\n" +
                "       END)             AS      \"1\"\n" +
                "        ,FunPagSuc        AS \"2\"\n" +
                "        ,FunPagAge        AS \"3\"\n" +
                "        ,FunPagCaje       AS \"4\"\n" +
                "        ,'339753'         AS \"5\"\n" +
                "        ,FunIdenI         AS \"6\"\n" +
                "        ,FunIdenII        AS \"7\"\n" +
                "        ,(substring(FunPagFch,7,2)||'/'||substring(FunPagFch,5,2)||'/'||substring(FunPagFch,3,2)) AS \"8\"\n" +
                "        ,'0'              as \"9\"\n" +
                "        ,'0'              as \"10\"\n" +
                "        ,'0'              as \"11\"\n" +
                "        ,FunPagMto        as \"12\"\n" +
                "        ,FunPagMto        as \"13\"\n" +
                "\n" +
                "\n" +
                "from\n" +
                "        siafdgx.fun003\n" +
                "\n" +
                "where\n" +
                "        funpagstdt='P'\n"+ // status 
                "        AND DATE(substring(FunPagFch,1,4)||'-'||substring(FunPagFch,5,2)||'-'||substring(FunPagFch,7,2))= '"+fecha_ayer+"'\n" +
                "        and FunPagTipP='N'\n" +
                "\n" +
                "order by\n" +
                "        funpagref";
            System.out.println("4.-FECHA DEL PARAMETRO ---> " +fecha_ayer);
            rs = stmt.executeQuery(sql);
            System.out.println("5.-----------------CREACION DE TRAMA-------------------");
            // Each row becomes one line of the file.
            while (rs.next()){
                isArchivoEmpty = false; 
                String separador="";
                String rellenador=" ";
                //----------------- CONVERSION DE RESULSET A STRING -------------------//
                   String referencia = rs.getString(1);
                   
                   String sucursal =rs.getString(2);
                    // Numeric-style fields are padded on the left: sucursal "7" with width 3
                    // becomes "  7".
                    int tam_suc = 3;
                    separador = this.Espacios_en_blanco_izquierda(sucursal, tam_suc);
                   sucursal = separador+sucursal;
                   
                   String agencia = rs.getString(3);
                    int tam_age = 3;
                    separador = this.Espacios_en_blanco_izquierda(agencia, tam_age);
                   agencia = separador+agencia;
                   
                   String cajero = rs.getString(4);
                    int tam_caj = 4;
                    separador = this.Espacios_en_blanco_izquierda(cajero, tam_caj);
                   cajero = separador+cajero;
                   
                   String id_banco = rs.getString(5);
                    int tam_id_banco = 9;
                    separador = this.Espacios_en_blanco_izquierda(id_banco, tam_id_banco);
                   // Three trailing spaces follow the padded code: "339753" gets 3 leading spaces,
                   // so the field is 12 characters.
                   id_banco = separador+id_banco+rellenador+rellenador+rellenador;
                   
                   String num_ptmo = rs.getString(6);
                    int tam_num_ptmo = 16;
                    separador = this.Espacios_en_blanco_izquierda(num_ptmo, tam_num_ptmo);
                   // The identifiers and the payment date are padded on the right instead.
                   num_ptmo = num_ptmo+separador;
                   
                   String cuota_fecha = rs.getString(7);
                    int tam_cuota = 16;
                    separador = this.Espacios_en_blanco_izquierda(cuota_fecha, tam_cuota);
                   cuota_fecha = cuota_fecha+separador;
                   
                   String pago_fecha = rs.getString(8);
                    int tam_pago = 10;
                    separador = this.Espacios_en_blanco_izquierda(pago_fecha, tam_pago);
                   pago_fecha = pago_fecha+separador;
                   
                   String banco_emisor = rs.getString(9);
                    int tam_ban_emi = 2;
                    separador = this.Espacios_en_blanco_izquierda(banco_emisor, tam_ban_emi);
                   banco_emisor = separador+banco_emisor;
                   
                   String num_cta_chq = rs.getString(10);
                    int tam_num_cta = 16;
                    separador = this.Espacios_en_blanco_izquierda(num_cta_chq, tam_num_cta);
                   num_cta_chq = separador+num_cta_chq;
                   
                   String valor_chq = rs.getString(11);
                    int tam_val_chq = 10;
                    separador = this.Espacios_en_blanco_izquierda(valor_chq, tam_val_chq);
                   valor_chq = separador+valor_chq;
                   
                   String valor_efvo = rs.getString(12);
                    int tam_val_efvo = 12;
                    separador = this.Espacios_en_blanco_izquierda(valor_efvo, tam_val_efvo);
                   valor_efvo = separador+valor_efvo;
                   
                   String total = rs.getString(13);
                    int tam_total = 12;
                    separador = this.Espacios_en_blanco_izquierda(total, tam_total);
                   total = separador+total;
                     
                   // Field order is the line layout; when every value fits its width and column 1
                   // is 10 characters, a line is 10+3+3+4+12+16+16+10+2+16+10+12+12 = 126
                   // characters before CRLF.
                   trama = referencia+sucursal+agencia+cajero+id_banco+num_ptmo+cuota_fecha+pago_fecha+banco_emisor+num_cta_chq+valor_chq+valor_efvo+total;
                   System.out.println("------->  "+trama);                                                              
              
                    // escribiendo en el archivo
                    try {
                        // CRLF line endings on every platform. A failed write is printed and
                        // thrown, so the incomplete file is not mailed.
                        writerBuffer.write(trama+"\r\n");
                    } catch (IOException e1) {

                        e1.printStackTrace();
                        throw e1;
                    }                    
            }            
        
      }      
        rs.close();
        
    }

    
    /**
     * Returns only the padding: size minus the trimmed length. A value longer than size gets no
     * spaces and is not cut, and because callers append the untrimmed value, one with its own
     * blanks ends up wider than size.
     */
    public String Espacios_en_blanco_izquierda(String campo, int size){
        
        String espacios="";
        String separador=" ";
        
        int cant_espacios= size - campo.trim().length();
        for(int i = 0; i < cant_espacios; i++) {
                espacios = espacios+separador;
            }
      return espacios;  
    }
 
    
    /**
     * With rows, the file is attached; without, the body is replaced by a fixed notice and ""
     * selects the text-only send. enviarCorreo() reports a failed send by returning 1 rather than
     * throwing, and that value is not read here.
     */
    public void enviarEmail() throws JDOMException, IOException{
        if(!(MITEZA.f.isArchivoEmpty)){
            
            MITEZA.f.em= new Correo_Electronico(MITEZA.f.nombre_archivo, MITEZA.f.destinatario, MITEZA.f.asunto, MITEZA.f.cuerpo,MITEZA.f.usuario,MITEZA.f.clave, MITEZA.f.ServidorSalida,MITEZA.f.puertoSalida,MITEZA.f.cc);
        }else{
            // Overwrites f.cuerpo, so the configured body is not used for this mail.
            MITEZA.f.cuerpo = "Hola buen dia, No se Recibieron Pagos de cuotas MITEZA, en Banco BANCOEJEMPLO";
            MITEZA.f.em= new Correo_Electronico("", MITEZA.f.destinatario, MITEZA.f.asunto, MITEZA.f.cuerpo,MITEZA.f.usuario,MITEZA.f.clave, MITEZA.f.ServidorSalida,MITEZA.f.puertoSalida,MITEZA.f.cc);
        } 
        MITEZA.f.em.enviarCorreo();
    }
    
    
    public void emailError() throws JDOMException, IOException{
        // Subject "ERROR", no attachment, and a null CC list, which enviarCorreo() turns into an
        // empty one.
        em= new Correo_Electronico("", destinatarioError, "ERROR", cuerpoError,usuario,clave, ServidorSalida,puertoSalida,null);
        em.enviarCorreo();
    }
        
        
 }
