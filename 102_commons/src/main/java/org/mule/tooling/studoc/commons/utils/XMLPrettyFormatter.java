package org.mule.tooling.studoc.commons.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Class that formats a one line XML String to an idented XML string.
 */
public enum XMLPrettyFormatter {
    INSTANCE;

    private static final String TABULATION_TAG = "\t<";
    /**
     * Matches "<" unless it opens a CDATA section.
     */
    private static final String CDATA_TAG = "<(?!\\!\\[CDATA)";

    /**
     * Pretty prints the given XML, indenting every tag that is not a CDATA section one extra tab.
     * Returns an empty string when the XML cannot be parsed.
     */
    public String format(String unformattedXml) {
        SAXReader reader = new SAXReader();
        // Uses the platform default charset.
        InputStream stream = new ByteArrayInputStream(unformattedXml.getBytes());

        StringWriter sw;

        try {
            // Do not resolve external entities or DTDs
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setIndent(true);
            format.setIndent("\t");
            Document document = reader.read(stream);
            sw = new StringWriter();
            XMLWriter writer = new XMLWriter(sw, format);
            writer.write(document);
        } catch (Exception e) {
            // On any parse or write failure the result becomes an empty string.
            sw = new StringWriter();
        }

        String formatedString = sw.toString();
        // Every tag, closing tags included, gets one extra leading tab, e.g. "  <flow>" becomes "
        // \t<flow>". CDATA openings are left as they are.
        String firstReplacement = formatedString.replaceAll(CDATA_TAG, TABULATION_TAG);

        String result = firstReplacement;
        try {
            result = addTabulationToScriptingComponents(firstReplacement);
            return result;
        } catch (IOException e) {
            throw new RuntimeException("Error pretty printing xml:\n" + unformattedXml, e);
        }

    }

    /**
     * Indents with a tab every line that does not start with a tag, such as scripting component bodies.
     */
    private String addTabulationToScriptingComponents(String input) throws IOException {
        BufferedReader bufReader = new BufferedReader(new StringReader(input));

        String line = null;
        List<String> lines = new ArrayList<String>();

        while ((line = bufReader.readLine()) != null) {

            String trimedLine = line.trim();
            // Non-tag lines lose their own indentation and get exactly one tab, e.g. "      x = 1"
            // becomes "\tx = 1".
            if (!trimedLine.startsWith("<")) {
                line = "\t" + trimedLine;
            }

            // Every line, the last included, ends with the platform line separator.
            line = line + System.getProperty("line.separator");
            lines.add(line);
        }

        StringBuilder builder = new StringBuilder();
        for (String string : lines) {
            builder.append(string);
        }

        return builder.toString();
    }

}
