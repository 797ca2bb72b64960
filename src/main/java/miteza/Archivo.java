/*
 * Builds a fixed-width payment file from the previous working day's paid rows in siafdgx.fun003,
 * writes it under the user's home directory, mails it to recipients held in siafd04.sclif05 and
 * then deletes it. It also empties siafdgx.fun001 and fun002 and reloads them from pipe-separated
 * lines, dropping repeated FUN001 lines. Every database call goes through MITEZA.c.getConn(), so
 * that connection must be open before any of these methods run. Crear_txt depends on
 * getUltimoDiaLaboral for its date, on Espacios_en_blanco_izquierda for field widths and on the
 * two parameter queries for its mail settings.
 */
package miteza;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.jdom.JDOMException;

/**
 * OBJETIVO: CREAR TRAMA DE ARCHIVO PLANO
 */
public class Archivo {
    
    /**
     * Produces the file and the mail in one pass: the date first, then the mail settings, then the
     * query and the file, then the send and the delete. The mail goes out whether or not rows were
     * found, and only the body text changes. An exception from the parameter lookups or from
     * address parsing stops the method before the file is created.
     */
    public void Crear_txt() throws SQLException, IOException, ParseException, JDOMException, AddressException {
        
        System.out.println("2.-CREANDO ARCHIVO.TXT");
        
        Calendar calendario = Calendar.getInstance();    
        Date dia = calendario.getTime();
        // ayer is the last working day before today, and only Sunday is skipped: run on a Monday
        // it is the Saturday before, run on a Tuesday it is Monday.
        Date ayer = getUltimoDiaLaboral(dia);
      
        
        SimpleDateFormat fecha = new SimpleDateFormat("yyyy-MM-dd");
        // The same yyyy-MM-dd string names the file, fills the subject and both bodies, and is the
        // value the query compares payment dates against, so all of them refer to one day.
        String fecha_ayer = fecha.format(ayer);
        
        // Kept relative to the home directory because Borrar_Archivo prefixes user.home itself;
        // both names then point to the file written below.
        String nombre_archivo_eliminar = "/FUND_FICENSA_" + fecha_ayer + ".txt";
        String nombre_archivo = System.getProperty("user.home") + "/FUND_FICENSA_"  + fecha_ayer +".txt";
  
        // Stays true until the first result row is read, and picks which mail body is sent.
        boolean empty = true;
        
        Correo_Electronico correo = new Correo_Electronico();
      
        // Read by position: 0 port, 1 outgoing server, 2 user, 3 password. With fewer than four
        // rows these get calls throw.
        ArrayList<String> mail_parametros = Parametros_servidor();
        String servidor_salida = mail_parametros.get(1).trim();
        String puerto_salida = mail_parametros.get(0).trim();
        String usuario = mail_parametros.get(2).trim();
        String clave = mail_parametros.get(3);
       
        
        // Recipient rows by position: 0 is the To address, and 1 to 3 become CC addresses. With
        // fewer than four rows these get calls throw.
        ArrayList<String> correos_x_parametro = Parametros_Correos();
        String destinatario = correos_x_parametro.get(0).trim();
         
        ArrayList<Address> ListaDeCorreosCC_ = new ArrayList<Address>();
        // InternetAddress parses each address and throws AddressException on a malformed one.
        Address vivian = new InternetAddress (correos_x_parametro.get(1));
        Address fany = new InternetAddress (correos_x_parametro.get(2).trim());
        Address arosales = new InternetAddress (correos_x_parametro.get(3));
 
        ListaDeCorreosCC_.add(vivian);
        ListaDeCorreosCC_.add(fany);
        ListaDeCorreosCC_.add(arosales);
        
        String asunto = "Pagos recibidos en Banco FICENSA " + fecha_ayer;
        String cuerpo_mensaje = "Pagos de cuotas MITEZA, recibidos en Banco FICENSA el " + fecha_ayer;
        String cuerpo_mensaje_sin_pagos = "Hola buen dia, No se Recibieron Pagos de cuotas MITEZA, en Banco FICENSA en la fecha " + fecha_ayer;
      
       
        // The settings are stored on correo and read back through its getters when enviarCorreo is
        // called below.
        correo.setDestinatario(destinatario);
        correo.setAsunto(asunto);
        correo.setClave(clave);
        correo.setUsuario(usuario);
        correo.setCuerpo_mensaje(cuerpo_mensaje);
        correo.setPuerto_salida(puerto_salida);
        correo.setServidor_salida(servidor_salida);
        // The attachment path is set even for a day with no payments; FileWriter still creates the
        // file, so in that case an empty file is attached.
        correo.setRutaAdjunto(nombre_archivo);
        correo.setListaDeCorreosCC_(ListaDeCorreosCC_);
        
     
        System.out.println("3.-RUTA DE ARCHIVO CREADO------> "+ nombre_archivo);
        File file = new File(nombre_archivo);
        ResultSet rs;
        // The try-with-resources block closes and flushes the writer before the mail is sent, so
        // the attachment holds every written line.
        try (BufferedWriter writerBuffer = new BufferedWriter(new FileWriter(file))) {
            Statement stmt = MITEZA.c.getConn().createStatement();
            // Column 1 turns FunPagRef into a 10-character reference. A trimmed length over 8
            // keeps 8 characters from position 2, and shorter values are left-padded with spaces
            // to 8. Then '13' is appended, so 12345 becomes '   1234513'. Column 8 reorders the
            // yyyyMMdd text of FunPagFch into dd/MM/yy. Columns 5 and 9 to 11 are constants, and
            // 12 and 13 both carry FunPagMto. Only rows with status 'P', type 'N' and a payment
            // date equal to fecha_ayer are read, in reference order.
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
                "        funpagstdt='P'\n" +
                "        AND DATE(substring(FunPagFch,1,4)||'-'||substring(FunPagFch,5,2)||'-'||substring(FunPagFch,7,2))= '" +  fecha_ayer + "'\n" +

                "        and FunPagTipP='N'\n" +
                "\n" +
                "order by\n" +
                "        funpagref";
           
            System.out.println("4.-FECHA DEL PARAMETRO ---> " + fecha_ayer);
            rs = stmt.executeQuery(sql);
            System.out.println("5.-----------------CREACION DE TRAMA-------------------");
               while (rs.next()) {
                   
                    empty = false;
                    // separador is reused for each field's padding; rellenador supplies the three
                    // spaces that follow id_banco.
                    String separador = "";
                   
                    String rellenador = " ";
                    
                    String referencia = rs.getString(1) ;
                    
                    String sucursal = rs.getString(2);
                    int tam_suc = 3;
                    // Numeric fields are right-aligned by putting the padding first: a sucursal of
                    // 7 in a width of 3 gets two spaces and becomes '  7'.
                    separador = Espacios_en_blanco_izquierda(sucursal,tam_suc);
                    sucursal = separador + sucursal;
                    
                    String agencia = rs.getString(3);
                    int tam_age = 3;
                    separador = Espacios_en_blanco_izquierda(agencia,tam_age);
                    agencia = separador + agencia;
                    
                    String cajero = rs.getString(4);
                    int tam_caj = 4;
                    separador = Espacios_en_blanco_izquierda(cajero,tam_caj);
                    cajero = separador + cajero;
                    
                    String id_banco = rs.getString(5);
                    int tam_id_banco = 9;
                    separador = Espacios_en_blanco_izquierda(id_banco,tam_id_banco);
                    // The six-character constant gets three leading spaces to reach width 9, then
                    // three trailing spaces, so this field is 12 characters.
                    id_banco = separador + id_banco + rellenador + rellenador + rellenador;
                    
                    String num_ptmo = rs.getString(6);
                    int tam_num_ptmo = 16;
                    separador = Espacios_en_blanco_izquierda(num_ptmo,tam_num_ptmo);
                    // Text fields are left-aligned by adding the padding after the value; a
                    // 10-character num_ptmo gets 6 trailing spaces to fill 16.
                    num_ptmo = num_ptmo + separador;
                    
                    String cuota_fecha = rs.getString(7);
                    int tam_cuota = 16;
                    separador = Espacios_en_blanco_izquierda(cuota_fecha,tam_cuota);
                    cuota_fecha = cuota_fecha + separador;
                    
                    String pago_fecha = rs.getString(8);
                    int tam_pago = 10;
                    separador = Espacios_en_blanco_izquierda(pago_fecha,tam_pago);
                    // dd/MM/yy is 8 characters, so the date is followed by 2 spaces to fill 10.
                    pago_fecha = pago_fecha + separador;
                    
                    String banco_emisor = rs.getString(9);
                    int tam_ban_emi = 2;
                    separador = Espacios_en_blanco_izquierda(banco_emisor,tam_ban_emi);
                    // The constant '0' becomes ' 0' in its width of 2; the next two zero columns
                    // are right-aligned the same way in 16 and 10.
                    banco_emisor = separador + banco_emisor;
                    
                    String num_cta_chq = rs.getString(10);
                    int tam_num_cta = 16;
                    separador = Espacios_en_blanco_izquierda(num_cta_chq,tam_num_cta);
                    num_cta_chq = separador + num_cta_chq;
                    
                    String valor_chq = rs.getString(11);
                    int tam_val_chq = 10;
                    separador = Espacios_en_blanco_izquierda(valor_chq,tam_val_chq);
                    valor_chq = separador + valor_chq;
                    
                    // The amount appears twice, right-aligned in 12 characters each time. A value
                    // longer than its width gets no padding and is not cut, so that line comes out
                    // longer.
                    String valor_efvo = rs.getString(12);
                    int tam_val_efvo = 12;
                    separador = Espacios_en_blanco_izquierda(valor_efvo,tam_val_efvo);
                    valor_efvo = separador + valor_efvo;
                    
                    String total = rs.getString(13);
                    int tam_total = 12;
                    separador = Espacios_en_blanco_izquierda(total,tam_total);
                    total = separador + total;  
                
                    // When every value fits its width, the line is
                    // 10+3+3+4+12+16+16+10+2+16+10+12+12 = 126 characters before the CRLF.
                    String trama = referencia
                           + sucursal
                           + agencia
                           + cajero
                           + id_banco
                           + num_ptmo
                           + cuota_fecha
                           + pago_fecha
                           + banco_emisor
                           + num_cta_chq
                           + valor_chq
                           + valor_efvo
                           + total;

                    System.out.println("------->  " + trama);
                    // A failed write is printed and thrown, so no mail is sent with an incomplete
                    // file.
                    try {
                        writerBuffer.write(trama + "\r\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw e;
                    }       
             }
         }
        // Both branches attach the same file and delete it after sending; the no-rows branch only
        // swaps in the body saying that no payments were received.
        if (empty == false){
            //Enviamos el correo con el archivo adjunto
            correo.enviarCorreo(nombre_archivo, correo.getDestinatario(), correo.getAsunto(),
            correo.getCuerpo_mensaje(), correo.getUsuario(), correo.getClave(), correo.getServidor_salida(), 
                    correo.getPuerto_salida(), correo.getListaDeCorreosCC_());     
            // Deletion follows the send, so the attachment is read from disk before it is removed.
            Borrar_Archivo(nombre_archivo_eliminar);
        }else{
            correo.setCuerpo_mensaje(cuerpo_mensaje_sin_pagos);
            correo.enviarCorreo(nombre_archivo, correo.getDestinatario(), correo.getAsunto(),
            correo.getCuerpo_mensaje(), correo.getUsuario(), correo.getClave(), correo.getServidor_salida(), 
                    correo.getPuerto_salida(), correo.getListaDeCorreosCC_()); 
            Borrar_Archivo(nombre_archivo_eliminar);
        }
        // rs is closed only after the mail is sent; if the query had thrown, the method would
        // already have left before this point.
        rs.close();
    }
    
    /**
     * Empties FUN001 and FUN002 with unconditional deletes through one statement; if the first
     * delete throws, FUN002 is left as it was.
     */
    public void Borra_tablas() throws SQLException{
        Statement stmt = MITEZA.c.getConn().createStatement();
        String sql = "delete from siafdgx.fun001";
        stmt.executeUpdate(sql);
        
        System.out.println("BORRANDO TABLA FUN001..........");
        
        String sql2 = "delete from siafdgx.fun002";
        stmt.executeUpdate(sql2);
        
        System.out.println("BORRANDO TABLA FUN002..........");
    }
    
         
    /**
     * arreglo_fun001 holds FUN001 lines and arreglo_fun002 holds FUN002 lines, each pipe-separated.
     * Repeated lines in arreglo_fun001 are loaded once; every non-null line of arreglo_fun002 is
     * loaded. Returns 1, and throws when the database rejects the FUN001 batch or a FUN002 row.
     */
    public int Limpia_duplicados(String[] arreglo_fun001, String[] arreglo_fun002, int tam) throws SQLException {
        // sin_duplicados is indexed by the positions in arreglo_fun001, so tam must exceed the
        // index of the last kept line. For lines A, B, A it ends as [A, B, null], with one
        // duplicate and two kept.
        String[] sin_duplicados = new String[tam];
        int cant_duplicados = 0;
        int cant_sin_duplicados = 0;
        Set<String> set = new HashSet<>();
        for (int i = 0; i < arreglo_fun001.length; i++) {
            // The first occurrence keeps its original index, and later copies leave null there.
            // The null gaps are squeezed out below. Empty slots are skipped.
            if (arreglo_fun001[i] == null) {
                continue;
            }
            if (!set.add(arreglo_fun001[i])) {
                cant_duplicados++;
            } else {
                sin_duplicados[i] = arreglo_fun001[i];
                cant_sin_duplicados++;
            }
        }  
        // FUN002 lines are not deduplicated; only null slots are left out of this count.
        int tamanio_fun002 = (int) Arrays.stream(arreglo_fun002).filter(Objects::nonNull).count();
        int tamanio_fun001 = cant_sin_duplicados;
        // declaracion de array 1 
        String [] tfun001 = new String[tamanio_fun001];
        // declaracion de array 2
        String [] tfun002 = new String[tamanio_fun002];
        
        System.out.println("CANTIDAD DE DUPLICADOS----------->>" + cant_duplicados);
        System.out.println("CANTIDAD A INSERTAR (FUN001)----->>" + cant_sin_duplicados);
        System.out.println("CANTIDAD A INSERTAR (FUN002)----->>" + tamanio_fun002);
        
        //le metemos los datos de arreglo_fun001 con tamaño sin duplicados al array sin duplicados tiene null
        int acum_fun001 = 0;
        // Compacts the kept lines in their original order: [A, null, B] becomes [A, B].
        for (int i = 0; i < sin_duplicados.length; i++) {
            if (sin_duplicados[i] != null) {
              tfun001[acum_fun001] = sin_duplicados[i];
              acum_fun001++;
            }
        }
       //le metemos los datos con duplicados al array con todos los datos 
       int acum_fun002 = 0;
       // Same compaction for FUN002, keeping every non-null line.
       for (int i = 0; i < arreglo_fun002.length; i++) {
            if (arreglo_fun002[i] != null) {
                tfun002[acum_fun002] = arreglo_fun002[i];
                acum_fun002++;
            }
      } 
      
        System.out.println("INSERTANDO EN LA TABLA FUN001.........");
        
        // Each line must have at least 4 fields. split takes a regular expression, hence the
        // escaped pipe. The limit -1 keeps trailing empty fields, such as an empty name.
        String[][] matriz_fun001 = new String[tfun001.length][4]; // 4 es por la cantidad de campos
        //separar archivo txt por | y meter al a matriz
        for (int fila = 0; fila < tfun001.length; fila++) {
            //envia linea por linea y formatea por medio del |
            String[] fun001 = tfun001[fila].split("\\|", -1);
            //fun001 es el array temporal por eso es el mismo nombre del array original
            for (int col = 0; col <= 3; col++) {
                // A line with fewer than 4 fields throws ArrayIndexOutOfBoundsException here,
                // outside any try, so the method stops before any insert. Fields after the fourth
                // are ignored.
                matriz_fun001[fila][col] = fun001[col];           
            }
        } 
  
        String sql1 = "insert into SIAFDGX.FUN001 (FUNIDENI,FUNIDENRTN,FUNNUMCLI,FUNNOMBCLI) VALUES(?, ?, ?, ?)";
        PreparedStatement ps_fun001 = MITEZA.c.getConn().prepareStatement(sql1);

        for (int i = 0; i < matriz_fun001.length;  i++ ) {
            
            // Fields 0 and 2 must parse as int. A row that fails is printed and left out of the
            // batch, and the other rows still go in.
            try {
                ps_fun001.setInt(1,Integer.parseInt(matriz_fun001[i][0]));
                ps_fun001.setString(2,matriz_fun001[i][1]);
                ps_fun001.setInt(3,Integer.parseInt(matriz_fun001[i][2]));
                ps_fun001.setString(4,matriz_fun001[i][3]);
                ps_fun001.addBatch();         
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        
        try {
            // The whole FUN001 batch is sent once. A failure is printed and thrown.
            ps_fun001.executeBatch();
        } catch (Exception e) {
            System.out.println("ejecutando batch fun001 " + e);
            throw e;
        }
        
        /**
         * **********************************INSERTANDO FUN002
         */
       System.out.println("INSERTANDO EN LA TABLA FUN002.........");
        
        // Each FUN002 line needs at least 21 fields. A shorter one throws here, after the FUN001
        // batch has already been executed.
        String[][] matriz_fun002 = new String[tfun002.length][21]; // 21 es por la cantidad de campos
        //separar archivo txt por | y meter al a matriz
        for (int fila = 0; fila < tfun002.length; fila++) {
            //envia linea por linea y formatea por medio del |
            String[] fun002 = tfun002[fila].split("\\|", -1);
            //fun002 es el array temporal por eso es el mismo nombre del array original de la funcion
            for (int col = 0; col <= 20; col++) {
                matriz_fun002[fila][col] = fun002[col];           
            }
        } 
  
        // Has 21 placeholders, bound below in the same order as the line's fields.
        String sql2 = "insert into SIAFDGX.FUN002 (FUNIDENI,FUNIDENII,FUNEMPNUM,FUNIDENIII,FUNACCION,FUNNUMSERV,FUNFCHACTS,FUNSDOVIGH,FUNFCHVENS\n" +
                        ",FUNCOMENT,FUNCAMESP1,FUNCAMESP2,FUNCAMESP3,FUNCAMESP4,FUNCAMESP5,FUNMONPAG,FUNMONSDOS,FUNSDOPEND\n" +
                        ",FUNCONCEP1,FUNCONCEP2,FUNPAGSTDO) values (? , ?, ?, ?, ?, ?,? , ?, ?, ?, ?, ?,? , ?, ?, ?, ?, ?, ?, ?, ?)";

        PreparedStatement ps_fun002 = MITEZA.c.getConn().prepareStatement(sql2);

        for (int i = 0; i < matriz_fun002.length;  i++ ) {
            
            try {
                // Fields 0, 2, 3 and 5 are parsed as int and fields 17 to 19 as double. A parse
                // failure, or a field 6 shorter than 10 characters, is caught by the generic catch
                // before addBatch, so that row is skipped and the next row overwrites every
                // parameter.
                ps_fun002.setInt(1,Integer.parseInt(matriz_fun002[i][0]));    
                ps_fun002.setString(2,matriz_fun002[i][1]);
                ps_fun002.setInt(3,Integer.parseInt(matriz_fun002[i][2]));
                ps_fun002.setInt(4,Integer.parseInt(matriz_fun002[i][3]));
                ps_fun002.setString(5,matriz_fun002[i][4]);
                
                ps_fun002.setInt(6,Integer.parseInt(matriz_fun002[i][5]));
                // fecha yyyy-MM-dd convertida a yyyyMMdd
                ps_fun002.setString(7,matriz_fun002[i][6].substring(0, 4) +
                                        matriz_fun002[i][6].substring(5, 7) +
                                        matriz_fun002[i][6].substring(8, 10));
                
                ps_fun002.setString(8,matriz_fun002[i][7]);
                ps_fun002.setString(9,matriz_fun002[i][8]);
                ps_fun002.setString(10,matriz_fun002[i][9]);
                ps_fun002.setString(11,matriz_fun002[i][10]);
                ps_fun002.setString(12,matriz_fun002[i][11]);
                
                ps_fun002.setString(13,matriz_fun002[i][12]);
                ps_fun002.setString(14,matriz_fun002[i][13]);
                ps_fun002.setString(15,matriz_fun002[i][14]);
                ps_fun002.setString(16,matriz_fun002[i][15]);
                ps_fun002.setString(17,matriz_fun002[i][16]);
                
                ps_fun002.setDouble(18,Double.parseDouble(matriz_fun002[i][17]));
                ps_fun002.setDouble(19,Double.parseDouble(matriz_fun002[i][18]));
                ps_fun002.setDouble(20,Double.parseDouble(matriz_fun002[i][19]));
                ps_fun002.setString(21,matriz_fun002[i][20]);
                
                ps_fun002.addBatch();
                // Sent row by row. A row with bad data is printed and skipped; a row the database
                // rejects is printed and thrown, with the earlier rows already stored.
                ps_fun002.executeBatch();
                    
            } catch (SQLException e) {
                System.out.println("miteza.Archivo.Limpia_duplicados()" + "\n" + e);
                throw e;
            } catch (Exception e) {
                System.out.println("miteza.Archivo.Limpia_duplicados()" + "\n" + e);
            }
        }
        // Reached only when no SQLException was thrown; rows skipped for bad data still give 1.
        return 1;
    }
    
    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
     * Sunday-first array: a Wednesday gives 4 and returns Miercoles.
     */
    public String GetDia() {
        Calendar now = Calendar.getInstance();
        String[] strDays = new String[]{"Domingo", "Lunes", "Martes", "Miercoles", "Jueves", "Viernes", "Sabado"};
        String dia=strDays[now.get(Calendar.DAY_OF_WEEK)-1];
        return dia;
    }
        
    /**
     * Saturday counts as a working day and only Sunday is skipped; the date passed in is never the
     * one returned.
     */
    public static Date getUltimoDiaLaboral(Date date) {
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
       
        // retrocede al menos un dia, saltando los domingos
        int dayOfWeek;
        do {
            cal.add(Calendar.DATE, -1); //obtener dia anterior.
            dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        } while (dayOfWeek == Calendar.SUNDAY);
 
        return cal.getTime();
    }
        
    public void Esperar(int segundos) {
        try {
            // segundos is multiplied as an int, so a value above 2147483 wraps. A negative product
            // makes sleep throw IllegalArgumentException, which is ignored like an interruption,
            // and the method returns at once.
            Thread.sleep(segundos * 1000);
        } catch (Exception e) {
        }
    }
    /**
     * Returns only the padding, not the padded value. It gives size minus the trimmed length of
     * campo in spaces, or an empty string when that is zero or less. For 12 with size 4 it returns
     * two spaces. campo must not be null, since trim is called on it.
     */
    public String Espacios_en_blanco_izquierda(String campo,int size){

        String espacios = "";
        String separador = " ";
        int cant_espacios = size - campo.trim().length();

        for (int i = 0; i < cant_espacios; i++) {
            espacios = espacios + separador;
        }
        return espacios;
    }
    /**
     * nombreArchivo is appended to user.home unchanged, so it has to start with a separator. A
     * failed delete is not reported; only a success prints.
     */
    public static void Borrar_Archivo(String nombreArchivo){		
        File fichero = new File(System.getProperty("user.home") + nombreArchivo);
        System.out.println("Fichero a borrar=  "+ fichero);
            if (fichero.delete())
                 System.out.println("archivo eliminado");     
    }
    
    public void Archivo_procesado(String ruta_entrada,String ruta_procesado){  
        String nombretxt = "";
        String ruta = "";       
	InputStream inStream = null;
	OutputStream outStream = null;
        // ruta_entrada has to be at least 59 characters. Index 38 to 58 (21 characters) becomes
        // the file name with .txt added, index 0 to 36 becomes the folder, and the character at
        // index 37 is dropped. A shorter path throws StringIndexOutOfBoundsException, which the
        // catch below does not handle.
        nombretxt = ruta_entrada.substring(38,59)+ ".txt";
        ruta = ruta_entrada.substring(0,37);
        ruta_entrada = ruta + "\\" + nombretxt;
        // Both paths are rebuilt with backslash separators, and the copy keeps the same file name
        // inside ruta_procesado.
        ruta_procesado = ruta_procesado + "\\"+nombretxt;
    	try{
            File entrada = new File(ruta_entrada);
            File procesado = new File(ruta_procesado);		
            inStream = new FileInputStream(entrada); 
            outStream = new FileOutputStream(procesado);			
            byte[] buffer = new byte[1024];		
            int length;			
                //copy the file content in bytes
                while ((length = inStream.read(buffer)) > 0){		
                outStream.write(buffer, 0, length);		
                }		
                inStream.close();		
                outStream.close();	
                // The source is deleted only after both streams closed without an IOException, so
                // a failed copy leaves the original in place.
                entrada.delete();			
                System.out.println("ARCHIVO MOVIDO A LA CARPETA PROCESADOS!");	
        }catch(IOException e){		
            e.printStackTrace();	
        }
    }
    
    /**
     * Rows are collected in the order the query returns them, and Crear_txt reads them by
     * position.
     */
    public ArrayList<String> Parametros_servidor() throws SQLException{
        
        ResultSet rs= null;
        ArrayList<String> parm_servidor = new ArrayList<String>(); 
        
            try{
                Statement stmt = MITEZA.c.getConn().createStatement();
                // Server parameters are the rows with digide 43 and a non-empty codtab. An SQL
                // error is printed and thrown.
                String sql = "select DESLAR from siafd04.sclif05 where digide=43 and codtab<>''";
                rs = stmt.executeQuery(sql);
                    while(rs.next()){
                      parm_servidor.add(rs.getString(1));         
                  }
             }catch(SQLException ex){
                 System.out.println("ERROR EN LA SENTENCIA SQL " + ex);
                 throw ex;
             } 
        return parm_servidor;
    }  
    
    /**
     * Same lookup with digide 41; Crear_txt uses rows 0 to 3 as the To and CC addresses. An SQL
     * error is printed and rethrown.
     */
    public ArrayList<String> Parametros_Correos() throws SQLException{
        ResultSet rs= null;
        ArrayList<String> parm_correos = new ArrayList<String>(); 
        
            try{
                Statement stmt = MITEZA.c.getConn().createStatement();
                String sql = "select DESLAR from siafd04.sclif05 where digide=41 and codtab<>''";
                rs = stmt.executeQuery(sql);
                    while(rs.next()){
                     
                      parm_correos.add(rs.getString(1));
               
                  }
             }catch(SQLException ex){
                 System.out.println("ERROR EN LA SENTENCIA SQL " + ex);
                 throw ex;
             } 
        return parm_correos;
    }
 }
