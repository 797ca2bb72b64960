/*
 * Keeps the credentials and address of one AS400 host. conectarAs400 opens a JDBC connection, a
 * statement and an AS400 service object, and the getters hand them out. desconectarAs400 releases
 * all three. Each outcome is logged to the Log_Monitor logger, and conectarAs400 has to succeed
 * before the connection getters or desconectarAs400 are used.
 */
package miteza;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JDBCDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * OBJETIVO:CONEXION A AS400
 */
public class Conexion {
    
    private Connection conn;
    private Statement stmt;
    private AS400 sys;
    private Logger logger;
    private String usuarioDb2;
    private String claveDb2;
    private String ipServidor;
    private String nombreServidor;
    
    /**
     * Only stores the settings; nothing connects until conectarAs400, so before that getConn,
     * getStmt and getSys return null.
     */
    public Conexion(String usuarioDb2, String claveDb2, String ipServidor, String nombreServidor) {
        
        logger = Logger.getLogger("Log_Monitor");        
        this.usuarioDb2 = usuarioDb2;
        this.claveDb2 = claveDb2;
        this.ipServidor = ipServidor;
        this.nombreServidor = nombreServidor;
    }
    
    public void conectarAs400() throws SQLException {
        
        try {
            AS400JDBCDriver driver = new AS400JDBCDriver();
            DriverManager.registerDriver(driver);
            // prompt=false stops the driver from showing a sign-on prompt, so bad credentials come
            // back as an SQLException.
            String url = "jdbc:as400://" + ipServidor + ";prompt=false";
            conn = DriverManager.getConnection(url, usuarioDb2, claveDb2);
            stmt = conn.createStatement();
            sys = new AS400(ipServidor, usuarioDb2, claveDb2);
            
            // If getConnection throws, conn stays null and the catch block logs and rethrows.
            if (conn != null) {
                logger.info("<--- Conexion exitosa a la base de datos DB2" + " (" + nombreServidor + ")");
            } else {
                logger.info("<--- Falló la conexión a DB2" + " (" + nombreServidor + ")");
            }
        } catch (SQLException e) {
            logger.info("<--- Falló la conexión a DB2" + " (" + nombreServidor + ")" + " \n" + e.getMessage());
            throw e;
        }
    }
    
    public void desconectarAs400() throws SQLException {
        // Needs a prior successful conectarAs400; otherwise sys is null and this throws
        // NullPointerException. Services, then the statement, then the connection are closed in
        // that order.
        sys.disconnectAllServices();
        stmt.close();
        conn.close();
        logger.info("<--- Conexion cerrada exitosamente\n");
    }
    
    // ##### GETTERS ########
    public Connection getConn() {
        return conn;        
    }
    
    public Statement getStmt() {
        return stmt;        
    }
    
    public AS400 getSys() {
        return sys;        
    }
    
    public Logger getLogger(){
        return logger;
    }
    
    public String getusuarioDb2(){
        return usuarioDb2;
    }
    
    public String getclaveDb2(){
        return claveDb2;
    }
    
    public String getipServidor(){
        return ipServidor;
    }
    
    public String getNombreServidor(){
        return nombreServidor;
    }
}
