package miteza;

import java.io.IOException;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeBodyPart;

/**
 * OBJETIVO: DESCARGAR EL ARCHIVO ADJUNTO DEL CORREO DEL BANCO
 */
public class Descarga_adjunto {

    // 37 characters: Archivo_procesado takes characters 0-36 of the path as the folder and 38-58
    // as the name, so the attachment keeps the bank's name (21 characters and .txt).
    private static final String CARPETA_ENTRADA = "C:\\TAREAS PROGRAMADAS\\FUNDEVI\\Entrada";

    /**
     * Logs in to the POP3 server, saves the file attached to the newest mail of the inbox in
     * CARPETA_ENTRADA under its own name, and returns its path. An empty inbox throws.
     */
    public String descarga(String servidor, String puerto, String usuario, String clave) throws MessagingException, IOException {
        Store store = Session.getInstance(new Properties()).getStore("pop3");
        store.connect(servidor, Integer.parseInt(puerto), usuario, clave);
        Folder bandeja = store.getFolder("INBOX");
        bandeja.open(Folder.READ_ONLY);
        String ruta = "";
        try {
            Message[] mensajes = bandeja.getMessages();
            if (mensajes.length == 0) {
                throw new MessagingException("NO HAY CORREOS EN LA BANDEJA DE ENTRADA");
            }
            Multipart partes = (Multipart) mensajes[mensajes.length - 1].getContent();
            for (int i = 0; i < partes.getCount(); i++) {
                MimeBodyPart parte = (MimeBodyPart) partes.getBodyPart(i);
                if (parte.getFileName() != null) {
                    ruta = CARPETA_ENTRADA + "\\" + parte.getFileName();
                    parte.saveFile(ruta);
                }
            }
        } finally {
            bandeja.close(false);
            store.close();
        }
        System.out.println("ARCHIVO DESCARGADO: " + ruta);
        return ruta;
    }
}
