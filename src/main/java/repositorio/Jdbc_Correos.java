package repositorio;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * OBJETIVO: LEER LA CONFIGURACION DE CORREOS
 * Reads the tables of the schema given to the constructor: SRVCORREOS holds the mail servers by
 * name (CORNOM), PROCORREOS the recipients and texts of each process (PRONOM) and PROCORREOSCC its
 * CC addresses, one row each. The name is bound as a parameter; the Statement argument is unused.
 * An SQL error is printed, and the value comes back null or the list empty.
 */
public class Jdbc_Correos {

    private final String esquema;

    public Jdbc_Correos(String esquema) {
        this.esquema = esquema;
    }

    public DatosSrvCorreos getDatosSrvCorreos(Connection conn, Statement stmt, String servidor) {
        DatosSrvCorreos datos = new DatosSrvCorreos();
        String sql = "select CORSRV, CORPRT, CORUSR, CORPAS, CORSRVPOP, CORPRTPOP from " + esquema + ".SRVCORREOS where CORNOM = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, servidor);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                datos.CORSRV = rs.getString(1);
                datos.CORPRT = rs.getInt(2);
                datos.CORUSR = rs.getString(3);
                datos.CORPAS = rs.getString(4);
                datos.CORSRVPOP = rs.getString(5);
                datos.CORPRTPOP = rs.getInt(6);
            }
        } catch (SQLException ex) {
            System.out.println("ERROR EN LA SENTENCIA SQL " + ex);
        }
        return datos;
    }

    public DatosSrvCorreos getDatosSrvCorreosPOP3(Connection conn, Statement stmt, String servidor) {
        return getDatosSrvCorreos(conn, stmt, servidor);
    }

    public String getDestinatario(Connection conn, Statement stmt, String proceso) {
        return getDatoProceso(conn, "PRODES", proceso);
    }

    public String getAsunto(Connection conn, Statement stmt, String proceso) {
        return getDatoProceso(conn, "PROASU", proceso);
    }

    public String getCuerpo(Connection conn, Statement stmt, String proceso) {
        return getDatoProceso(conn, "PROCUE", proceso);
    }

    public String getDestinatarioError(Connection conn, Statement stmt, String proceso) {
        return getDatoProceso(conn, "PRODESERR", proceso);
    }

    public String getCuerpoError(Connection conn, Statement stmt, String proceso) {
        return getDatoProceso(conn, "PROCUEERR", proceso);
    }

    public ArrayList<Address> getCorreosCC(Connection conn, Statement stmt, String proceso) {
        ArrayList<Address> correos = new ArrayList<Address>();
        String sql = "select PROCC from " + esquema + ".PROCORREOSCC where PRONOM = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, proceso);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                correos.add(new InternetAddress(rs.getString(1).trim()));
            }
        } catch (SQLException | AddressException ex) {
            System.out.println("ERROR EN LA SENTENCIA SQL " + ex);
        }
        return correos;
    }

    // columna is one of this class's own column names, never a value read from outside.
    private String getDatoProceso(Connection conn, String columna, String proceso) {
        String sql = "select " + columna + " from " + esquema + ".PROCORREOS where PRONOM = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, proceso);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getString(1);
            }
        } catch (SQLException ex) {
            System.out.println("ERROR EN LA SENTENCIA SQL " + ex);
        }
        return null;
    }

    /**
     * One row of SRVCORREOS.
     */
    public static class DatosSrvCorreos {
        private String CORSRV;
        private Integer CORPRT;
        private String CORUSR;
        private String CORPAS;
        private String CORSRVPOP;
        private Integer CORPRTPOP;

        public String getCORSRV() {
            return CORSRV;
        }

        public Integer getCORPRT() {
            return CORPRT;
        }

        public String getCORUSR() {
            return CORUSR;
        }

        public String getCORPAS() {
            return CORPAS;
        }

        public String getCORSRVPOP() {
            return CORSRVPOP;
        }

        public Integer getCORPRTPOP() {
            return CORPRTPOP;
        }
    }
}
