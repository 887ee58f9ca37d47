/*
 * Parses XML text through SAXReaderWithLocator. It then numbers each ElementWithLocation in
 * document order and unescapes attribute values and text in place. Parsing keeps going after fatal
 * errors and turns off external entities and external DTD loading. It also rewrites an unbound
 * namespace prefix and retries, and it re-reads from a byte stream with the byte order mark
 * stripped when content is rejected in the prolog. The numbering counter in each instance is the
 * only state.
 */
package org.mule.tooling.core.sax;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.DefaultAttribute;
import org.dom4j.tree.DefaultText;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SAXUtils {

    /**
     * Numbers ElementWithLocation elements in pre-order from 0: a parent before its children, and
     * siblings left to right. Example: root 0, its first child 1, that child's child 2, the root's
     * second child 3. Other elements get no number, but their children are still visited.
     * Resetting to 0 first makes a repeated call restart the numbering.
     */
    public void enumerate(Element element) {
        setIndex(0);
        doEnumerate(element);
    }

    private void doEnumerate(Element element) {
            if (element instanceof ElementWithLocation) {
                ElementWithLocation e = (ElementWithLocation) element;
                // Post-increment hands out the current value and advances the single counter
                // shared by the whole recursion.
                e.setIndex(this.index++);
            }

            List elements = element.elements();
        for (Object object : elements) {
            if (object instanceof Element) {
                Element innerElement = (Element) object;
                doEnumerate(innerElement);
            }
        }
    }

    private int index=0;

    /**
     * Each call numbers its result with a fresh SAXUtils. A DocumentException whose message
     * matches neither recovery pattern is rethrown.
     */
    public static Document parseXML(String text) throws DocumentException {
        SAXUtils saxUtils = new SAXUtils();

        Document result = null;
        SAXReader reader = new SAXReaderWithLocator();

        // When a feature cannot be set, the failure is printed and parsing goes on without that
        // feature.
        try {
            reader.setFeature("http://apache.org/xml/features/continue-after-fatal-error",true);
        } catch (SAXException e1) {
            e1.printStackTrace();
        }
        // Do not resolve external entities or load external DTDs
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e1) {
            e1.printStackTrace();
        }
        // The declared encoding is set on the source, and below it is written onto the document
        // when the parser reports no XML encoding.
        String encoding = getEncoding(text);
        InputSource source = new InputSource(new StringReader(text));
        source.setEncoding(encoding);
        try
        {
        	result = reader.read(source);
        }catch(DocumentException e){
        	String message = e.getMessage();
        	String prefixStart = "The prefix \"";
        	// A message containing The prefix "ns" names an unbound prefix. Every "ns:" anywhere
        	// in the text, attribute values included, becomes "ns-", and the new text is parsed
        	// again. So each unbound prefix costs one recursive retry.
        	int prefixIndex = message.indexOf(prefixStart);
        	if(prefixIndex!=-1){
        		message = message.substring(prefixIndex + prefixStart.length());
        		int quoteIndex = message.indexOf('"');
        		if(quoteIndex!=-1){
        			String offendingPrefix = message.substring(0,quoteIndex);
        			// The reserved xml and xmlns prefixes are never rewritten.
        			if(!"xml".equalsIgnoreCase(offendingPrefix) && !"xmlns".equalsIgnoreCase(offendingPrefix)){
        				String newText = text.replace(offendingPrefix + ":", offendingPrefix + "-");
        				return SAXUtils.parseXML(newText);
        			}
        		}
        	}else{
        		//Content is not allowed in prolog
        		String offendingText = "Content is not allowed in prolog.";
        		int offendingIndex = message.indexOf(offendingText);
        		if(offendingIndex != -1){
        	        // Re-reads the text as bytes in the platform default charset through
        	        // BOMInputStream, which strips a leading UTF-8 byte order mark. Both streams
        	        // are closed afterwards whatever the outcome.
        	        InputStream ins = new ByteArrayInputStream(text.getBytes());
        	        BOMInputStream bomIn = new BOMInputStream(ins);
        	        try {
	                    source = new InputSource(bomIn);
	                    result = reader.read(source);
	                } finally {
            	        IOUtils.closeQuietly(ins);
            	        IOUtils.closeQuietly(bomIn);
                    }
        		}else{
        			throw e;
        		}
        	}
        	
        }
        
        saxUtils.enumerate(result.getRootElement());

        inplaceUnescape(result.getRootElement());
        if (result.getXMLEncoding() == null)
            result.setXMLEncoding(encoding);
        return result;
    }

    /**
     * Takes the encoding from the XML declaration by splitting the trimmed text on spaces, '=' and
     * both quote kinds. Example: <?xml version="1.0" encoding="UTF-8"?> yields the tokens <?xml,
     * version, 1.0, encoding and UTF-8, so the result is UTF-8. Text with no declaration, or with
     * no encoding token, gives null.
     */
    private static String getEncoding(String text) {
        String result = null;

        String xml = text.trim();

        if (xml.startsWith("<?xml")) {
            int end = xml.indexOf("?>");
            String sub = xml.substring(0, end);
            StringTokenizer tokens = new StringTokenizer(sub, " =\"'");
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                if ("encoding".equals(token)) {
                    if (tokens.hasMoreTokens()) {
                        result = tokens.nextToken();
                    }
                    break;
                }
            }
        }

        return result;
    }

    private static interface AttributeValueTransformer {
        String transformAttributeValue(String orig);
    }

    public static void inplaceUnescape(Element element) {
        inplaceTransformTree(element, new AttributeValueTransformer() {

            @Override
            public String transformAttributeValue(String orig) {
                return SAXUtils.unescape(orig);
            }
        });

    }

    public static void inplaceEscape(Element element) {
        inplaceTransformTree(element, new AttributeValueTransformer() {

            @Override
            public String transformAttributeValue(String orig) {
                return SAXUtils.escape(orig);
            }
        });
    }

    public static String unescape(String orig) {
        return StringEscapeUtils.unescapeXml(orig);
    }

    /**
     * Example: "it's <a>" becomes "it's &lt;a&gt;".
     */
    public static String escape(String orig){
    	String escaped = StringEscapeUtils.escapeXml(orig);
    	//Keep apostrophes as a literal "'" instead of &apos;
    	String escaped2 = escaped.replaceAll("&apos;", "'"); 
    	return escaped2;
    }

    /**
     * Each attribute is rebuilt as a new DefaultAttribute holding the transformed value. The new
     * attributes are swapped in after the text pass by clearing the element's live attribute list.
     * DefaultText nodes are changed in place, and other content such as CDATA is left as it is.
     * Child elements are then handled recursively.
     */
    public static void inplaceTransformTree(Element element,AttributeValueTransformer transformer) {
        List<Attribute> attributes= element.attributes();
        List<Attribute> newAttributes = new ArrayList<Attribute>();
        for (Attribute attribute : attributes) {
            String oldValue = attribute.getValue();


            String newValue = transformer.transformAttributeValue(oldValue);
            QName name = attribute.getQName();
            DefaultAttribute newAttribute = new DefaultAttribute(name, newValue);

            newAttributes.add(newAttribute);
        }

        List<?> content = element.content();
        for (Object object : content) {
            if (object instanceof DefaultText) {
                DefaultText textNode=(DefaultText)object;
                String text = textNode.getText();
                String transformedAttributeValue = transformer.transformAttributeValue(text);
                textNode.setText(transformedAttributeValue);
            }
        }

        element.attributes().clear();
        element.attributes().addAll(newAttributes);

        List<org.dom4j.Element> elements = element.elements();
        for (org.dom4j.Element e : elements) {
            inplaceTransformTree(e, transformer);
        }
    }
    

    /**
     * Creates a new element using the locator-aware document factory
     * @param qname
     * @return the new element
     */
	public static Element createElement(QName qname) {
		return SAXReaderWithLocator.getDocumentFactoryInstance().createElement(qname);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}


}
