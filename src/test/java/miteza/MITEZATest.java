/*
 * Runs MITEZA.main in its three modes (no argument, "almacenar" and "Crear_txt") and checks the
 * results through the mail GreenMail captured, the rows left in the siafdgx tables and the files
 * on disk. Each test seeds fun003 through pago, or puts the bank file in the POP3 mailbox through
 * archivoDelBanco, runs main once, and then inspects the outcome. The user.home property and the
 * direct database connection are set up before each test and undone after it.
 */
package miteza;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The three jobs run from MITEZA.main against PostgreSQL (database miteza, with the settings of
 * src/test/resources/ajustes.sql) and GreenMail on the ports those settings name.
 */
class MITEZATest {

    /**
     * One account, miteza@localhost, exists on both servers: archivoDelBanco delivers to it by
     * SMTP, and the almacenar job reads it back by POP3. GreenMail keeps one received copy per
     * recipient, so the message counts below equal the number of addresses.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP_POP3)
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("miteza@localhost", "miteza@localhost", "clave"));

    /**
     * Becomes user.home during each test, so anything the jobs write under the home directory
     * lands here and disappears afterwards.
     */
    @TempDir
    Path home;

    /**
     * System properties are shared by the whole JVM, so the value is saved here and put back in
     * restaurar; otherwise it would leak into later tests.
     */
    private String homeOriginal;
    private Connection db;

    @BeforeEach
    void preparar() throws Exception {
        homeOriginal = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        // A direct connection that seeds and inspects the same database the jobs use.
        db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/miteza", "usuario_ejemplo", "");
        // Only fun003 is emptied, so the almacenar test's count of exactly three fun001 rows holds
        // only if fun001 starts out empty.
        db.createStatement().executeUpdate("delete from siafdgx.fun003");
    }

    @AfterEach
    void restaurar() throws Exception {
        System.setProperty("user.home", homeOriginal);
        db.close();
    }

    /**
     * Adds one fun003 row with fixed amounts and codes. The fecha argument is yyyyMMdd, and estado
     * 'P' marks a payment that the report picks up.
     */
    private void pago(String referencia, String fecha, String estado) throws Exception {
        db.createStatement().executeUpdate("insert into siafdgx.fun003 values ('" + referencia
                + "', 1, 2, 15, '0801199912345', 'PTMO-001', '" + fecha + "', 150.00, '" + estado + "', 'N')");
    }

    /**
     * JavaMail returns the To addresses before the Cc ones, which is the order the assertions
     * expect.
     */
    private static List<String> destinatarios(Message mensaje) throws Exception {
        List<String> lista = new ArrayList<>();
        for (Address a : mensaje.getAllRecipients()) {
            lista.add(a.toString());
        }
        return lista;
    }

    /**
     * The file ends in CRLF, and split drops the trailing empty string, so the result holds
     * exactly one element per record.
     */
    private static String[] lineasAdjunto(BodyPart adjunto) throws Exception {
        return new String(adjunto.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\r\n");
    }

    @Test
    void reporteDiarioEnviaElArchivoDeLosPagosDelDia() throws Exception {
        // Of the four rows, only the two 'P' payments dated 20210615 qualify; 555 has state A and
        // 666 falls on another day, so the attachment has 2 lines.
        pago("12345", "20210615", "P");
        pago("123456789", "20210615", "P");
        pago("555", "20210615", "A");
        pago("666", "20210614", "P");

        MITEZA.main(new String[0]);

        MimeMessage[] recibidos = greenMail.getReceivedMessages();
        assertEquals(2, recibidos.length);
        assertEquals(Arrays.asList("pagos@localhost", "copia@localhost"), destinatarios(recibidos[0]));
        assertEquals("Pagos recibidos en Banco BANCOEJEMPLO", recibidos[0].getSubject());
        MimeMultipart partes = (MimeMultipart) recibidos[0].getContent();
        assertEquals("Pagos de cuotas MITEZA recibidos en Banco BANCOEJEMPLO", partes.getBodyPart(0).getContent());
        assertEquals("FUND_BANCOEJEMPLO_2021-06-15.txt", partes.getBodyPart(1).getFileName());
        String[] lineas = lineasAdjunto(partes.getBodyPart(1));
        assertEquals(2, lineas.length);
        // The reference is right-aligned in eight characters and followed by 13, the date 20210615
        // turns into 15/06/21, and the amount 150.00 appears twice.
        assertEquals("   1234513  1  2  15   339753   0801199912345   PTMO-001        15/06/21   0"
                + "               0         0      150.00      150.00", lineas[0]);
        assertEquals(126, lineas[0].length());
        // 123456789 is longer than the eight-character field, so only its last eight digits,
        // 23456789, are kept.
        assertTrue(lineas[1].startsWith("2345678913"));
    }

    @Test
    void reporteDiarioSinPagosEnviaElTextoFijo() throws Exception {
        // A payment from the previous day alone doesn't count, so the mail carries only the fixed
        // text and no attachment.
        pago("666", "20210614", "P");

        MITEZA.main(new String[0]);

        MimeMessage[] recibidos = greenMail.getReceivedMessages();
        assertEquals(2, recibidos.length);
        MimeMultipart partes = (MimeMultipart) recibidos[0].getContent();
        assertEquals(1, partes.getCount());
        assertEquals("Hola buen dia, No se Recibieron Pagos de cuotas MITEZA, en Banco BANCOEJEMPLO",
                partes.getBodyPart(0).getContent());
    }

    @Test
    void unPasoQueFallaEnviaElCorreoDeError() throws Exception {
        // user.home names a file, so the report file can't be written.
        File noEsCarpeta = home.resolve("archivo").toFile();
        noEsCarpeta.createNewFile();
        // Only soporte receives mail, so the normal recipients get nothing once a step has failed.
        System.setProperty("user.home", noEsCarpeta.getPath());

        MITEZA.main(new String[0]);

        MimeMessage[] recibidos = greenMail.getReceivedMessages();
        assertEquals(1, recibidos.length);
        assertEquals(Arrays.asList("soporte@localhost"), destinatarios(recibidos[0]));
        assertEquals("ERROR", recibidos[0].getSubject());
        assertEquals("Fallo el proceso MITEZA", ((MimeMultipart) recibidos[0].getContent()).getBodyPart(0).getContent());
    }

    /**
     * The file travels as an attachment named FUNDEVI_20210615_0001.txt, and Descarga_adjunto
     * saves it in the Entrada folder under that same name.
     */
    private static void archivoDelBanco(String... lineas) {
        byte[] archivo = (String.join("\r\n", lineas) + "\r\n").getBytes(StandardCharsets.UTF_8);
        GreenMailUtil.sendAttachmentEmail("miteza@localhost", "banco@localhost", "Pagos", "Adjunto",
                archivo, "text/plain", "FUNDEVI_20210615_0001.txt", "pagos", ServerSetupTest.SMTP);
    }

    @Test
    void almacenarCargaElArchivoDelBancoYLoMueveAProcesados() throws Exception {
        // Two dated sections; detalle1 stands in both, and the last line has an empty name.
        String detalle1 = "A|101|5001|0801199900001|x|x|x|JUAN PEREZ|x|x|x|x|x|x|x|x|x|1500.00|200.00|100.50|25.75";
        String detalle2 = "B|102|5002|0801199900002|x|x|x|MARIA LOPEZ|x|x|x|x|x|x|x|x|x|800.00|50.00|60.25|10.00";
        String sinNombre = "C|103|5003|0801199900003|x|x|x||x|x|x|x|x|x|x|x|x|300.00|30.00|20.00|5.00";
        // Each header line has the company number first and the date last; the detail lines that
        // follow it belong to that date. In a detail line, field 2 is the identity number and
        // field 7 the name.
        archivoDelBanco("339753|BANCO|X|X|2021-06-15", detalle1, detalle2, "339753|BANCO|X|X|2021-06-16", detalle1, sinNombre);
        File procesado = new File("C:\\TAREAS PROGRAMADAS\\FUNDEVI\\Procesados\\FUNDEVI_20210615_0001.txt");
        // The file is removed first, so the final delete returning true proves that this run moved
        // it into Procesados.
        procesado.delete();

        MITEZA.main(new String[]{"almacenar"});

        Statement st = db.createStatement();
        ResultSet fun001 = st.executeQuery("select funideni, funnombcli from siafdgx.fun001 order by funideni");
        assertTrue(fun001.next());
        // Client 5001 appears in both sections but is stored only once in fun001.
        assertEquals("5001 JUAN PEREZ", fun001.getInt(1) + " " + fun001.getString(2));
        assertTrue(fun001.next());
        assertEquals("5002 MARIA LOPEZ", fun001.getInt(1) + " " + fun001.getString(2));
        assertTrue(fun001.next());
        // The empty name is stored as an empty string, not as null; null would read back as "5003
        // null".
        assertEquals("5003 ", fun001.getInt(1) + " " + fun001.getString(2));
        assertFalse(fun001.next());
        ResultSet fun002 = st.executeQuery("select string_agg(funideni || ' ' || funfchacts, ',' order by funfchacts, funideni)"
                + " from siafdgx.fun002 where funempnum = 339753 and funconcep2 is not null");
        fun002.next();
        // fun002 holds one row per detail line under its section's date: 5001 twice, and 5002 and
        // 5003 once each.
        assertEquals("5001 20210615,5002 20210615,5001 20210616,5003 20210616", fun002.getString(1));
        assertTrue(procesado.delete());
    }

    @Test
    void almacenarConUnaFilaRechazadaEnviaElCorreoDeErrorYDejaElArchivo() throws Exception {
        // FUNIDENII is longer than its column, so the database rejects the FUN002 row.
        archivoDelBanco("339753|BANCO|X|X|2021-06-15",
                "D|104|5004|0801199900004-MAS-DE-VEINTE|x|x|x|ANA RUIZ|x|x|x|x|x|x|x|x|x|1.00|1.00|1.00|1.00");
        File entrada = new File("C:\\TAREAS PROGRAMADAS\\FUNDEVI\\Entrada\\FUNDEVI_20210615_0001.txt");

        MITEZA.main(new String[]{"almacenar"});

        // The error mail is the second message captured.
        assertEquals(Arrays.asList("soporte@localhost"), destinatarios(greenMail.getReceivedMessages()[1]));
        // The rejected load leaves the file in Entrada instead of moving it to Procesados.
        assertTrue(entrada.delete());
    }

    @Test
    void sinBaseDeDatosElErrorDeConexionSale() {
        MITEZA.f = null;
        // Port 1 refuses the connection, and the SQLException propagates out of main instead of
        // turning into an error mail.
        System.setProperty("miteza.servidor", "127.0.0.1:1");
        try {
            assertThrows(SQLException.class, () -> MITEZA.main(new String[0]));
        } finally {
            // Restored so that the following tests reach the database again.
            System.setProperty("miteza.servidor", "127.0.0.1");
        }
    }

    @Test
    void crearTxtEnviaLosPagosDelDiaLaboralAnteriorYBorraElArchivo() throws Exception {
        // The payment is dated on the working day before today, the same day the Crear_txt job
        // reports on.
        Date ayer = Archivo.getUltimoDiaLaboral(new Date());
        String fecha = new SimpleDateFormat("yyyy-MM-dd").format(ayer);
        pago("12345", new SimpleDateFormat("yyyyMMdd").format(ayer), "P");

        MITEZA.main(new String[]{"Crear_txt"});

        MimeMessage[] recibidos = greenMail.getReceivedMessages();
        // Four messages: one for ficensa and one for each of its three CC addresses.
        assertEquals(4, recibidos.length);
        assertEquals(Arrays.asList("ficensa@localhost", "copia1@localhost", "copia2@localhost", "copia3@localhost"),
                destinatarios(recibidos[0]));
        MimeMultipart partes = (MimeMultipart) recibidos[0].getContent();
        assertEquals("FUND_FICENSA_" + fecha + ".txt", partes.getBodyPart(1).getFileName());
        // For example, 2021-06-15 becomes 15/06/21, the day/month/year form used in the record.
        String pagoFecha = fecha.substring(8, 10) + "/" + fecha.substring(5, 7) + "/" + fecha.substring(2, 4);
        assertArrayEquals(new String[]{"   1234513  1  2  15   339753   0801199912345   PTMO-001        " + pagoFecha
                + "   0               0         0      150.00      150.00"}, lineasAdjunto(partes.getBodyPart(1)));
        // The report file written under user.home is gone once it has been sent.
        assertFalse(home.resolve("FUND_FICENSA_" + fecha + ".txt").toFile().exists());
    }
}
