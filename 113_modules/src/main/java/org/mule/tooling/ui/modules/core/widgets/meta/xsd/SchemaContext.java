/*
 * Loads an XML schema set through a local file cache and writes one generated definition file per
 * selected schema. getContext fetches a schema URL once, stores it under the cache directory and
 * parses it with XSOM. generate then walks each matching schema and sorts element declarations and
 * complex types by walking their base-type chain. It hands each match to a configuration object
 * that writes into a shared DOM. Helpers reread the cached source with SAX to pull annotation
 * text, turn names into captions and map simple types to field kinds.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.xsd;

import static org.mule.tooling.ui.modules.core.widgets.meta.xsd.SchemaContext.ComponentType.*;

import com.sun.xml.xsom.XSComplexType;
import com.sun.xml.xsom.XSDeclaration;
import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSSchema;
import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.XSSimpleType;
import com.sun.xml.xsom.XSType;
import com.sun.xml.xsom.parser.SchemaDocument;
import com.sun.xml.xsom.parser.XSOMParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SchemaContext
{

    /**
     * Kinds of component the generator recognizes; determineElement assigns one from a type's
     * ancestry, and PatternConfiguration turns its name into an element tag.
     */
    enum ComponentType
    {
        INBOUND_ENDPOINT, OUTBOUND_ENDPOINT, CONNECTOR, TRANSFORMER, FILTER, CLOUD_CONNECTOR
    }

    /**
     * Schema set that generate walks.
     */
    private XSSchemaSet schemas;
    private String url;

    public XSSchemaSet getSchemas()
    {
        return schemas;
    }

    public void setSchemas(XSSchemaSet schemas)
    {
        this.schemas = schemas;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public SchemaContext(XSSchemaSet result, String url)
    {
        this.schemas = result;
        this.url = url;
    }

    /**
     * Returns a context for the schema at url, downloading it only when no cached copy exists. The
     * cache name replaces every slash and colon with an underscore, so a:/b/c.xsd becomes
     * a__b_c.xsd inside the cache directory under the working directory. Returns null when the
     * download fails.
     */
    public static SchemaContext getContext(String url)
    {
        String fileCache = url.replace('/', '_');
        fileCache = fileCache.replace(':', '_');
        // URLs containing this word all share one fixed cache file name, unlike getStream, which
        // always uses the derived name.
        if (url.contains("magento"))
        {
            fileCache = "magento.xsd";
        }
        File file = new File("cache", fileCache);
        // Creates the cache directory so the FileWriter below can create the file.
        file.getParentFile().mkdirs();
        if (file.exists())
        {
            try
            {
                XSOMParser parser = new XSOMParser();
                parser.parse(file);
                final XSSchemaSet result = parser.getResult();
                return new SchemaContext(result, url);
            }
            catch (Exception e)
            {
                // After a parse failure, control falls through to download the URL again and
                // overwrite the cached file.
                e.printStackTrace();
            }
        }

        try
        {
            // The whole response is read into memory with the platform default charset, then
            // written to the cache file.
            String content = IOUtils.toString(new URL(url).openStream());
            new FileWriter(file).append(content).close();

            // Recurses so the freshly written file is parsed through the cached branch above.
            return SchemaContext.getContext(url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the cached copy of url as a stream, downloading it first when absent, and the caller
     * owns the returned stream. Uses the same slash and colon mapping as getContext, but has no
     * special-case name and does not create the cache directory.
     */
    public static InputStream getStream(String url)
    {
        String fileCache = url.replace('/', '_');
        fileCache = fileCache.replace(':', '_');
        File file = new File("cache", fileCache);
        if (file.exists())
        {
            try
            {
                return new FileInputStream(file);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            String content = IOUtils.toString(new URL(url).openStream());
            new FileWriter(file).append(content).close();

            return SchemaContext.getStream(url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Collects the text of the xsd:documentation children of the annotation whose start tag sits
     * on lineNumber in doc's source. The source URI is read from a private field of the XSOM
     * document object by reflection, and the file is reread through getStream. A SAX handler then
     * finds the annotation by the line where its start tag is reported. Any failure, including a
     * missing field, is rethrown as IllegalStateException; no match yields an empty string.
     */
    static String getDocumentation(final SchemaDocument doc, final int lineNumber)
    {
        final StringBuilder documentation = new StringBuilder();
        try
        {
            Field declaredField = doc.getClass().getDeclaredField("schemaDocumentURI");
            declaredField.setAccessible(true);
            String uri = (String) declaredField.get(doc);
            final InputStream stream = SchemaContext.getStream(uri);
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // Do not resolve external entities or DTDs of the parsed schema
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser parser = parserFactory.newSAXParser();
            parser.parse(stream, new DefaultHandler()
            {
                Locator locator;
                boolean inAnnotation = false;
                boolean inDoc = false;

                @Override
                public void setDocumentLocator(Locator locator)
                {
                    super.setDocumentLocator(locator);
                    this.locator = locator;
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
                {
                    // Line numbers from the SAX locator and from XSOM must agree; any element
                    // whose start is reported on that line switches annotation mode on.
                    if (locator.getLineNumber() == lineNumber)
                    {
                        inAnnotation = true;
                    }
                    // Matches the literal qualified name, so only schemas that use the xsd prefix
                    // yield documentation.
                    if (inAnnotation && qName.equals("xsd:documentation"))
                    {
                        inDoc = true;
                    }
                }

                int pLine;

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException
                {
                    if (inDoc)
                    {
                        // Trimmed chunks from different lines are joined by one space unless the
                        // text already ends in whitespace: foo on one line and bar on the next
                        // give foo bar.
                        if (pLine != locator.getLineNumber() && documentation.length() > 0)
                        {
                            if (!Character.isWhitespace(documentation.charAt(documentation.length() - 1)))
                            {
                                documentation.append(' ');
                            }
                        }
                        documentation.append(new String(ch, start, length).trim());
                        // Remembers this chunk's line so the next chunk can tell whether a line
                        // break came between them.
                        pLine = locator.getLineNumber();
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException
                {
                    if (inAnnotation)
                    {
                        if (inDoc && qName.equals("xsd:documentation"))
                        {
                            inDoc = false;
                        }
                        if (qName.equals("xsd:annotation"))
                        {
                            // Closing the annotation stops collection.
                            inAnnotation = false;
                            inDoc = false;
                        }
                    }
                }
            });

        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        return documentation.toString().trim();
    }

    /**
     * Capitalizes the first character, lowercases the rest and puts a space before each originally
     * uppercase letter: inboundEndpoint becomes Inbound endpoint. An empty name gives an empty
     * string.
     */
    public static String createCaption(String name)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < name.length(); i++)
        {
            char charAt = name.charAt(i);
            if (i == 0)
            {
                result.append(Character.toUpperCase(charAt));
            }
            else
            {
                if (Character.isUpperCase(charAt))
                {
                    result.append(' ');
                }
                result.append(Character.toLowerCase(charAt));
            }
        }
        return result.toString();
    }

    /**
     * Writes one definition file for each schema in the set whose target namespace starts with
     * either accepted prefix; schemas that derive the same prefix write to the same file, and the
     * last one wins.
     */
    public void generate() throws Exception
    {

        XSSchema schema = null;
        for (XSSchema s : schemas.getSchemas())
        {
            String ts = s.getTargetNamespace();
            if (ts.startsWith("http://www.garletia.org/schema/mule/") || ts.startsWith("http://www.norlelio.org/schema/"))
            {
                schema = s;
                generateBySchema(schema);
            }
        }
    }

    /**
     * Builds a DOM whose namespace root holds the schema's URL and a short prefix. Fills it from
     * every configuration found in the schema and writes it indented to prefix-def.xml in the
     * working directory.
     */
    protected void generateBySchema(XSSchema schema) throws ParserConfigurationException, TransformerFactoryConfigurationError, TransformerConfigurationException, TransformerException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document out = builder.newDocument();
        Element createElement = out.createElement("namespace");
        createElement.setAttribute("xmlns", "http://www.garletia.org/schema/mule/tooling.attributes");
        String targetNamespace = schema.getTargetNamespace();
        createElement.setAttribute("url", targetNamespace);
        // The prefix is the last path segment, or the one before it when the last parses as a
        // number: a/file/3.1 gives file, and a/file also gives file.
        String prefix = targetNamespace.substring(targetNamespace.lastIndexOf('/') + 1);
        try
        {
            Double.parseDouble(prefix);
            String tm = targetNamespace.substring(0, targetNamespace.lastIndexOf('/'));
            prefix = tm.substring(tm.lastIndexOf('/') + 1);
        }
        catch (NumberFormatException e)
        {
        }
        createElement.setAttribute("prefix", prefix);
        out.appendChild(createElement);

        // Keyed by component name; a later put under the same key replaces the earlier entry, so
        // complex types, handled second, override element declarations of the same name.
        HashMap<String, AbstractConfiguration> configs = new HashMap<String, AbstractConfiguration>();
        //Let's populate the configs
        HashSet<XSType> tpes = new HashSet<XSType>();

        for (String s : schema.getElementDecls().keySet())
        {
            XSElementDecl elementDecl = schema.getElementDecl(s);
            tpes.add(elementDecl.getType());
            ComponentType determineElement = determineElement(elementDecl.getType());
            if (determineElement != null)
            {
                //We found one
                if (determineElement == INBOUND_ENDPOINT)
                {
                    // Inbound and outbound endpoint elements share one configuration keyed by the
                    // part of the name after the first hyphen, so inbound-endpoint and
                    // outbound-endpoint fill both slots of a single endpoint entry.
                    EndboindConfiguration abstractConfiguration = getOrCreateConfig(configs, elementDecl);
                    abstractConfiguration.inbboundDecl = elementDecl;
                }
                if (determineElement == OUTBOUND_ENDPOINT)
                {
                    EndboindConfiguration abstractConfiguration = getOrCreateConfig(configs, elementDecl);
                    abstractConfiguration.outboundDecl = elementDecl;
                }
                if (determineElement == CONNECTOR)
                {
                    AbstractConfiguration config = new PatternConfiguration(this, elementDecl, determineElement);
                    configs.put(elementDecl.getName(), config);
                }
                if (determineElement == FILTER)
                {
                    AbstractConfiguration config = new PatternConfiguration(this, elementDecl, determineElement);
                    configs.put(elementDecl.getName(), config);
                }
                if (determineElement == TRANSFORMER)
                {
                    AbstractConfiguration config = new PatternConfiguration(this, elementDecl, determineElement);
                    configs.put(elementDecl.getName(), config);
                }
            }
        }

        // Named complex types are classified too, giving type-based configurations that have no
        // element declaration.
        for (String s : schema.getComplexTypes().keySet())
        {
            XSComplexType elementDecl = schema.getComplexType(s);
            ComponentType determineElement = determineElement(elementDecl);
            if (determineElement != null)
            {
                if (determineElement == CLOUD_CONNECTOR)
                {
                    AbstractConfiguration config = new PatternConfiguration(this, elementDecl, determineElement);
                    configs.put(elementDecl.getName(), config);
                }
                if (determineElement == INBOUND_ENDPOINT)
                {
                    AbstractConfiguration config = new PatternConfiguration(this, elementDecl, determineElement);
                    configs.put(elementDecl.getName(), config);
                }
                if (determineElement == OUTBOUND_ENDPOINT)
                {
                    AbstractConfiguration config = new PatternConfiguration(this, elementDecl, determineElement);
                    configs.put(elementDecl.getName(), config);
                }
                if (determineElement == FILTER)
                {
                    AbstractConfiguration config = new PatternConfiguration(this, elementDecl, determineElement);
                    configs.put(elementDecl.getName(), config);
                }
                if (determineElement == CONNECTOR)
                {
                    AbstractConfiguration config = new PatternConfiguration(this, elementDecl, determineElement);
                    configs.put(elementDecl.getName(), config);
                }
                if (determineElement == TRANSFORMER)
                {
                    AbstractConfiguration config = new PatternConfiguration(this, elementDecl, determineElement);
                    configs.put(elementDecl.getName(), config);
                }
            }
        }

        //We generate all the configs
        for (AbstractConfiguration c : configs.values())
        {
            // HashMap iteration order decides the order of the generated children, so it does not
            // follow schema order.
            c.generate(createElement);
        }

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(out), new StreamResult(new File(prefix + "-def.xml")));
    }

    /**
     * Maps XSD simple type names to the field kinds written into the definition;
     * getFieldElementName consults it before any other rule.
     */
    static HashMap<String, String> attrMapping = new HashMap<String, String>();
    static
    {
        attrMapping.put("substitutableName", "name");
        attrMapping.put("substitutableBoolean", "boolean");
        attrMapping.put("substitutableInt", "integer");
        attrMapping.put("substitutableLong", "long");
        attrMapping.put("string", "string");
        attrMapping.put("boolean", "boolean");
        attrMapping.put("substitutablePortNumber", "integer");
        attrMapping.put("substitutableClass", "classname");
        attrMapping.put( "NMTOKENS", "list" );
        attrMapping.put( "standardExpressionEvaluators", "string" );
    }



    /**
     * Resolves a simple type to a field kind: a mapped name wins, an anonymous type or one with an
     * enumeration facet gives enum, and anything else gives string. A null name passes the first
     * lookup, since HashMap returns null for an absent null key.
     */
    public static String getFieldElementName(XSSimpleType type)
    {
        String string = attrMapping.get(type.getName());
        if (string != null)
        {
            return string;
        }

        if (type.getName() == null)
        {
            return "enum";
        }

        if (type.getName() == null)
        {
            return "enum";
        }

        if (type.getFacet("enumeration") != null)
        {
            return "enum";
        }
        return "string";
    }

    /**
     * Finds or creates the shared endpoint configuration for a declaration; a name without a
     * hyphen is used whole as the key.
     */
    protected EndboindConfiguration getOrCreateConfig(HashMap<String, AbstractConfiguration> configs, XSDeclaration elementDecl)
    {
        String name = elementDecl.getName();
        int indexOf = name.indexOf('-');
        if (indexOf != -1)
        {
            name = name.substring(indexOf + 1);
        }
        EndboindConfiguration abstractConfiguration = (EndboindConfiguration) configs.get(name);
        if (abstractConfiguration == null)
        {
            abstractConfiguration = new EndboindConfiguration(this);
            configs.put(name, abstractConfiguration);
        }
        return abstractConfiguration;
    }

    /**
     * Classifies a type by the first recognized name met while walking up its base types, starting
     * with the type itself: a type extending abstractFilterType through one intermediate type
     * yields FILTER. The walk returns null once the base type is named anyType, and anonymous
     * types are classified through their base.
     */
    private ComponentType determineElement(XSType xsType)
    {
        String name = xsType.getName();
        if (name != null)
        {
            if (name.equals("abstractConnectorType"))
            {
                return CONNECTOR;
            }
            if (name.equals("abstractConnectorType"))
            {
                return CONNECTOR;
            }
            if (name.equals("abstractMessageProcessorType"))
            {
                return CLOUD_CONNECTOR;
            }
            if (name.equals("abstractTransformerType"))
            {
                return TRANSFORMER;
            }
            if (name.equals("abstractFilterType"))
            {
                return FILTER;
            }
            if (name.equals("abstractInboundEndpointType"))
            {
                return INBOUND_ENDPOINT;
            }
            if (name.equals("abstractOutboundEndpointType"))
            {
                return OUTBOUND_ENDPOINT;
            }
        }

        if (!xsType.getBaseType().getName().equals("anyType"))
        {
            return determineElement(xsType.getBaseType());
        }
        return null;
    }
}
