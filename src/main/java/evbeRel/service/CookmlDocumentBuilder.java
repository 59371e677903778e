/*
 * Creates the bare CookML document that export code fills with recipes, and holds the shared
 * timestamp pattern for its date attributes.
 */
package evbeRel.service;

import java.text.SimpleDateFormat;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public final class CookmlDocumentBuilder {

    /**
     * Local time to the second, with a literal T and no zone or milliseconds.
     */
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private static CookmlDocumentBuilder instance;

    private CookmlDocumentBuilder() {
    }

    public static CookmlDocumentBuilder getInstance() {
        if (instance == null) {
            instance = new CookmlDocumentBuilder();
        }
        return instance;
    }

    public final Document createDocument(final String myVersion) {

        DocumentFactory factory = DocumentFactory.getInstance();
        Document document = factory.createDocument();

        document.addDocType("cookml", null, "cookml.dtd");

        Element root = document.addElement("cookml");
        // Fixed CookML format version, separate from progver, which is whatever version string the
        // caller passes.
        root.addAttribute("version", "1.0.11");
        root.addAttribute("prog", "EvbeRel");
        root.addAttribute("progver", myVersion);

        return document;
    }

}
