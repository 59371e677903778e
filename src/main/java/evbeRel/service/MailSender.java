/*
 * Sends one UTF-8 text mail over authenticated SMTP with STARTTLS, with an optional file part.
 * sendMail writes host and port from the settings into the properties and opens a session that
 * logs in through MailAuthenticator. It builds a related multipart with the text first and the
 * file second, then hands the message to Transport.
 */
package evbeRel.service;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import evbeRel.model.Settings;

public final class MailSender {

    /**
     * Sendet einen Text per Mail.
     */
    public static void sendMail(final String recipient, final String subject, final String text, final String attachmentPath) throws UnsupportedEncodingException, MessagingException {

        // Setup mail server
        Properties props = System.getProperties();

        // The settings go into the JVM-wide system properties, so they stay set after this call
        // returns.
        props.put("mail.smtp.host", Settings.getInstance().getMailHost());
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", Settings.getInstance().getSmtpPort());
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.debug", "true");

        // A new session is created on every call, using the authenticator for the login.
        Session session = Session.getInstance(props, new MailAuthenticator());

        // Define message
        MimeMessage message = new MimeMessage(session);
        // The subject is encoded up front as a MIME encoded word in UTF-8 so that non-ASCII
        // characters survive in the header.
        String encodedSubject = MimeUtility.encodeText(subject, "UTF-8", null);
        message.setSubject(encodedSubject, null);
        message.setFrom(new InternetAddress(Settings.getInstance().getMailFrom()));
        message.setRecipients(Message.RecipientType.TO, new Address[]{new InternetAddress(recipient)});

        //text
        Multipart multipart = new MimeMultipart("related");
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(text, "utf-8");
        multipart.addBodyPart(textPart);

        // A null path sends the text part alone.
        if (attachmentPath != null) {
            //bilder
            // attach the file to the message
            MimeBodyPart fileBodyPart = new MimeBodyPart();
            File attachement = new File(attachmentPath);
            FileDataSource fds = new FileDataSource(attachement);
            fileBodyPart.setDataHandler(new DataHandler(fds));
            fileBodyPart.setFileName(fds.getName());
            // The later setDisposition call replaces this one, so the part goes out marked inline,
            // carrying the fixed Content-ID set below.
            fileBodyPart.setDisposition(Part.ATTACHMENT);
            String contentId = "<i01@example.com>";
            fileBodyPart.setHeader("Content-ID", contentId);
            fileBodyPart.setDisposition(Part.INLINE);
            // The content type header is set to image/jpg whatever the file holds.
            fileBodyPart.setHeader("Content-Type", "image/jpg");

            // add the attachment part to the Multipart
            multipart.addBodyPart(fileBodyPart);
        }

        // add the Multipart to the message
        message.setContent(multipart);

        // Send message
        Transport.send(message);
    }
}
