/*
 * Converts between XML text and DOM documents using default JAXP factories. Each call creates a
 * new factory, and any failure is rethrown as IllegalArgumentException with the original cause
 * attached.
 */
package galmetro.workflow.core.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * XML text to and from DOM documents.
 */
public class DocumentUtil {

    public static Document parse(String xml) {
        try {
            // Malformed text makes the parser throw, and that error surfaces as the
            // IllegalArgumentException below.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid XML", e);
        }
    }

    public static String serialize(Document document) {
        try {
            StringWriter writer = new StringWriter();
            // A transformer with no stylesheet copies the whole document, unchanged, into the
            // StringWriter.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot write XML", e);
        }
    }
}
