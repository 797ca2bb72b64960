/*
 * Builds and sends one SMTP mail through JavaMail, either as a multipart with a text part followed
 * by one attached file or as a multipart holding only the text part. Each send call creates its
 * own Session from properties with authentication on and an Authenticator that hands back the
 * given user and password, and that same user is also the From address. TO addresses come from a
 * comma-separated string and CC addresses from a list, added one by one. Each send returns 0 when
 * Transport.send completes and 1 when a MessagingException (or, in the attachment path, an
 * IOException) is caught.
 */
package miteza;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.jdom.JDOMException;

/**
 * Holds SMTP settings and message parts for one mail. enviarCorreo() sends from these fields; the
 * other send methods use only their own parameters.
 */
public class Correo_Electronico {
    /**
     * usuario serves twice: as the SMTP login passed to the Authenticator and as the From address
     * of the mail.
     */
    String usuario;
    String clave;
    String rutaAdjunto;
    String destinatario;
    String asunto;
    String cuerpo_mensaje;
    /**
     * servidor_salida and puerto_salida go unchanged into mail.smtp.host and mail.smtp.port, so
     * the port is kept as text, as Properties holds it.
     */
    String servidor_salida;
    String puerto_salida;
    /**
     * Extra CC recipients; enviarCorreo() turns a null list into an empty one, while the
     * parameterized send methods iterate the list directly and so need it non-null.
     */
    ArrayList<Address> ListaDeCorreosCC_;

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public String getRutaAdjunto() {
        return rutaAdjunto;
    }

    public void setRutaAdjunto(String rutaAdjunto) {
        this.rutaAdjunto = rutaAdjunto;
    }

    public String getDestinatario() {
        return destinatario;
    }

    public void setDestinatario(String destinatario) {
        this.destinatario = destinatario;
    }

    public String getAsunto() {
        return asunto;
    }

    public void setAsunto(String asunto) {
        this.asunto = asunto;
    }

    public String getCuerpo_mensaje() {
        return cuerpo_mensaje;
    }

    public void setCuerpo_mensaje(String cuerpo_mensaje) {
        this.cuerpo_mensaje = cuerpo_mensaje;
    }

    public String getServidor_salida() {
        return servidor_salida;
    }

    public void setServidor_salida(String servidor_salida) {
        this.servidor_salida = servidor_salida;
    }

    public String getPuerto_salida() {
        return puerto_salida;
    }

    public void setPuerto_salida(String puerto_salida) {
        this.puerto_salida = puerto_salida;
    }

    public ArrayList<Address> getListaDeCorreosCC_() {
        return ListaDeCorreosCC_;
    }

    public void setListaDeCorreosCC_(ArrayList<Address> ListaDeCorreosCC_) {
        this.ListaDeCorreosCC_ = ListaDeCorreosCC_;
    }
    /**
     * Leaves every field null; the setters must fill them before enviarCorreo(), which calls
     * rutaAdjunto.isEmpty() first.
     */
    public Correo_Electronico() {
    }
    
    /**
     * The CC list is stored by reference, so changes the caller makes to it afterwards are seen at
     * send time.
     */
    public Correo_Electronico(String rutaAdjunto_, String destinatario_, String asunto_,String cuerpoMensage_,String usuario_,String clave_, String servidorDeSalida_,String puertoDeSalida_, ArrayList<Address> ListaDeCorreosCC_) {
	this.rutaAdjunto=rutaAdjunto_;
        this.destinatario=destinatario_;
        this.asunto=asunto_;
        this.cuerpo_mensaje=cuerpoMensage_;
        this.usuario=usuario_;
        this.clave=clave_;
        this.servidor_salida=servidorDeSalida_;
        this.puerto_salida=puertoDeSalida_;
        this.ListaDeCorreosCC_=ListaDeCorreosCC_;
    }
    
    /**
     * Sends from the fields: with the file attached when rutaAdjunto names it, as text only when it
     * is "". A null CC list sends with no CC.
     */
    public int enviarCorreo() throws JDOMException, IOException{
        // The fresh empty list lets the CC loops in the send methods run zero times; the field
        // itself stays null.
        ArrayList<Address> copias = ListaDeCorreosCC_ == null ? new ArrayList<Address>() : ListaDeCorreosCC_;
        // An empty path chooses the text-only mail, as emailError() and the no-payments branch of
        // enviarEmail() do by passing "".
        if (rutaAdjunto.isEmpty()) {
            return enviarCorreo_sin_adjunto(destinatario, asunto, cuerpo_mensaje, usuario, clave, servidor_salida, puerto_salida, copias);
        }
        return enviarCorreo(rutaAdjunto, destinatario, asunto, cuerpo_mensaje, usuario, clave, servidor_salida, puerto_salida, copias);
    }

    public int enviarCorreo(String rutaAdjunto_, String destinatario_, String asunto_,String cuerpoMensage_,String usuario_,String clave_, String servidorDeSalida_,String puertoDeSalida_, ArrayList<Address> ListaDeCorreosCC_) throws JDOMException, IOException{
        final String username=usuario_;
        final String password=clave_;
        
        Properties props = new Properties();
        // With auth set to true, JavaMail logs in with the Authenticator below when the server
        // offers AUTH.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.host", servidorDeSalida_);
        props.put("mail.smtp.port", puertoDeSalida_);
        // Session.getInstance makes a new session on each call rather than the shared default one,
        // so these exact props and this Authenticator apply to this send.
        Session session = Session.getInstance(props,
                                new Authenticator() {
                                    protected PasswordAuthentication getPasswordAuthentication() {
                                            return new PasswordAuthentication(username, password);
                                    }
                                });
        try {
 
        Message message = new MimeMessage(session);
        message.setFrom(new InternetAddress(usuario_)); //Remitente del correo
        message.setRecipients(Message.RecipientType.TO,InternetAddress.parse(destinatario_));
        for (Address correo : ListaDeCorreosCC_) {
            message.addRecipient(Message.RecipientType.CC, correo);
        }
        message.setSubject(asunto_);

        // Insertamos el archivo
        Multipart multipart = new MimeMultipart();
        
        // Definimos donde va el adjunto
        MimeBodyPart attachmentPart = new MimeBodyPart();
        // attachFile also names the part after the file, so the recipient sees the on-disk file
        // name.
        attachmentPart.attachFile(new File(rutaAdjunto_));

        // Definimos donde va el cuerpo del mensaje
        MimeBodyPart texto = new MimeBodyPart();
        texto.setText(cuerpoMensage_);

        // Parts keep the order they are added in, so mail clients show the body text before the
        // attachment.
        multipart.addBodyPart(texto);
        multipart.addBodyPart(attachmentPart);
        
        

        message.setContent(multipart);
        // Connects with the session's host and port, logs in via the Authenticator when asked,
        // sends and closes; any failure surfaces as MessagingException.
        Transport.send(message);
        Date fecha = new Date();
        System.out.println("\nCORREO ENVIADO EXITOSAMENTE !!, FECHA---> "+fecha);
        return 0;
        } catch (MessagingException e) {
            System.out.println(e.getMessage());
        // Only the exception message is printed; the caller learns of the failure from the 1.
        return 1;
        }catch (IOException ex) {
            // Logged at SEVERE with the full stack trace, unlike the MessagingException path.
            Logger.getLogger(Correo_Electronico.class.getName()).log(Level.SEVERE, null, ex);
            return 1;
        }
    }


    /**
     * Same steps as the attachment send but with one body part and no file access, so only
     * MessagingException is caught.
     */
    public int enviarCorreo_sin_adjunto(String destinatario_, String asunto_,String cuerpoMensage_,String usuario_,String clave_, String servidorDeSalida_,String puertoDeSalida_, ArrayList<Address> ListaDeCorreosCC_) throws JDOMException, IOException{
        final String username=usuario_;
        final String password=clave_;
        Properties props = new Properties();
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.host", servidorDeSalida_);
        props.put("mail.smtp.port", puertoDeSalida_);

        Session session = Session.getInstance(props,
                                new Authenticator() {
                                    protected PasswordAuthentication getPasswordAuthentication() {
                                            return new PasswordAuthentication(username, password);
                                    }
                                });
        try {
 
        Message message = new MimeMessage(session);
        message.setFrom(new InternetAddress(usuario_)); //Remitente del correo
        message.setRecipients(Message.RecipientType.TO,InternetAddress.parse(destinatario_));
        for (Address correo : ListaDeCorreosCC_) {

            message.addRecipient(Message.RecipientType.CC, correo);
        }

         
        
        
        message.setSubject(asunto_);

        // The lone text part still sits inside a MimeMultipart, so both paths send multipart/mixed
        // mails.
        Multipart multipart = new MimeMultipart();

        // Definimos donde va el cuerpo del mensaje
        MimeBodyPart texto = new MimeBodyPart();
            texto.setText(cuerpoMensage_);

        multipart.addBodyPart(texto);


        message.setContent(multipart);
        Transport.send(message);
        Date fecha = new Date();
            System.out.println("\nCORREO ENVIADO EXITOSAMENTE !!, FECHA---> "+fecha);
        return 0;
        } catch (MessagingException e) {
            System.out.println(e.getMessage());
        return 1;
        }
    }
}
