/*
 * Decides whether a file path points to a WSDL document by reading only up to its root element.
 * isWsdlFile opens the file, advanceToRootNode skips to the first start tag through next, which
 * turns parse failures into -1, and findWsdlNamespacePrefixes collects the prefixes that the root
 * tag binds to the WSDL namespace; the root's own prefix must be among them.
 */
package org.mule.tooling.soapkit.utils;

import static org.codehaus.plexus.util.xml.pull.XmlPullParser.START_TAG;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.plexus.util.xml.pull.MXParser;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.core.runtime.URIUtil;

public class WSDLUtils {

    /**
     * Stands for "no prefix"; the time suffix makes a clash with a real prefix unlikely.
     */
    private static final String DEFAULT_NAMESPACE = "__default_namespace__" + System.currentTimeMillis();

    private WSDLUtils() {

    }

    public static boolean isWsdlFile(String stringValue) {
        MXParser mxParser = new MXParser();
        try {
            // The argument is a plain path, so "file:" is prepended to form a URI.
            try (InputStreamReader input = new InputStreamReader(URIUtil.fromString("file:" + stringValue).toURL().openStream())) {
                mxParser.setInput(input);
                if (advanceToRootNode(mxParser)) {
                    List<String> wsdlNamespacePrefixes = findWsdlNamespacePrefixes(mxParser);
                    String rootElementName = mxParser.getName();
                    boolean isDefaultNamespace = !rootElementName.contains(":");
                    // Root "wsdl:definitions" with xmlns:wsdl bound to the WSDL namespace yields
                    // "wsdl", which matches; an unprefixed root matches only a bare xmlns
                    // declaration.
                    String namespace = isDefaultNamespace ? DEFAULT_NAMESPACE : rootElementName.split(":")[0];
                    return wsdlNamespacePrefixes.contains(namespace);
                }

            }
        } catch (Exception e) {
            //Ignored
        }
        // Reached on any exception or when no start tag is found.
        return false;
    }

    private static boolean advanceToRootNode(MXParser parser) throws IOException {
        int event = next(parser);
        while (event != START_TAG) {
            // next() reports parse errors and the end of input as -1
            if (event == -1) {
                return false;
            }
            event = next(parser);
        }
        return true;
    }

    private static List<String> findWsdlNamespacePrefixes(MXParser mxParser) {
        List<String> wsdlNamespacePrefixes = new ArrayList<>();
        for (int i = 0; i < mxParser.getAttributeCount(); i++) {
            // The trailing slash is optional in the match.
            if (mxParser.getAttributeValue(i).matches("http://schemas\\.xmlsoap\\.org/wsdl/?")) {
                String attributeName = mxParser.getAttributeName(i);
                // "xmlns:wsdl" gives "wsdl"; a bare "xmlns" gives the default marker.
                wsdlNamespacePrefixes.add(attributeName.contains(":") ? attributeName.split(":")[1] : DEFAULT_NAMESPACE);
            }
        }
        return wsdlNamespacePrefixes;
    }

    private static int next(MXParser parser) throws IOException {
        try {
            parser.next();
            return parser.getEventType();
        } catch (XmlPullParserException e) {
            return -1;
        } catch (NullPointerException e) {
            return -1;
        } catch (EOFException e) {
            return -1;
        }
    }

}
