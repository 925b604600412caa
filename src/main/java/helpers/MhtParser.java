/*
 * parse builds a MimeMessage from the stream with an empty Session, and addParts walks it.
 * addParts recurses into every multipart body and wraps each leaf in an MhtPart, so the result
 * holds only leaves, in document order.
 */
package helpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;

import model.MhtPart;

/**
 * Splits a MIME document (an .mht/.mhtml page or an .eml mail) into its parts. Nested multiparts,
 * such as a mail's text and HTML alternatives, are flattened in document order. Given a
 * javax.mail SharedInputStream, the parts are read from it only when saved.
 */
public class MhtParser {

    public static Collection<MhtPart> parse(InputStream in) throws MessagingException, IOException {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), in);
        Collection<MhtPart> parts = new ArrayList<>();
        addParts(message, parts);
        return parts;
    }

    private static void addParts(MimePart part, Collection<MhtPart> parts) throws MessagingException, IOException {
        // getContent is called only for multipart types, so leaf bodies are not decoded here. A
        // multipart whose content is not a Multipart is kept as one part.
        Object content = part.isMimeType("multipart/*") ? part.getContent() : null;
        if (content instanceof Multipart) {
            Multipart multipart = (Multipart) content;
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart bodyPart = multipart.getBodyPart(i);
                // The cast holds for the MimeBodyPart parts that a MimeMultipart returns.
                addParts((MimePart) bodyPart, parts);
            }
        } else {
            parts.add(new MhtPart(part));
        }
    }
}
