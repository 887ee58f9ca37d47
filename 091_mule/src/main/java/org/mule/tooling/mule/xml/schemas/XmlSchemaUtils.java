/*
 * Compiles XML schemas into an XMLBeans type system, collects a schema's local file dependencies,
 * and pretty-prints XML text. The two getSchemaTypeSystem overloads differ only in whether each
 * schema is parsed from a URL or from schema text. Both parse every schema with a loader that
 * knows the built-in XSD types, then compile all of them in one call. getDependencies and
 * prettyPrint share no state with them.
 */
package org.mule.tooling.mule.xml.schemas;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.schema.BuiltinSchemaTypeSystem;
import org.apache.xmlbeans.impl.schema.SchemaTypeLoaderImpl;
import org.apache.xmlbeans.impl.schema.SchemaTypeSystemCompiler;
import org.mule.metadata.xml.api.XmlTypeLoader;
import org.mule.metadata.xml.api.schema.SchemaFetcher;
import org.mule.metadata.xml.api.utils.SchemaHelper;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlSchemaUtils {

  private static final String XML_DEFAULT_CHAR_SET = "UTF-8";
  private static final String FORMAT_PRETTY_PRINT_PARAMETER = "format-pretty-print";
  private static final String XML_DECLARATION_PARAMETER = "xml-declaration";

  public static MuleSchemaTypeSystem getSchemaTypeSystem(URL[] schemas) throws Exception {
    XmlOptions options = new XmlOptions();
    // Turning off UPA checks and validation lets ambiguous or not fully valid schemas still
    // compile, and downloading of referenced schemas by URL is allowed.
    options.setCompileNoUpaRule();
    options.setCompileNoValidation();
    options.setCompileDownloadUrls();

    int schemaIndex = 0;
    XmlObject[] schemaRepresentation = new XmlObject[schemas.length];
    // The context loader supplies built-in XSD types such as xs:string and uses the class loader
    // that loaded XmlTypeLoader.
    SchemaTypeLoader contextTypeLoader = SchemaTypeLoaderImpl
        .build(new SchemaTypeLoader[] {BuiltinSchemaTypeSystem.get()}, null, XmlTypeLoader.class.getClassLoader());

    // Slots are filled in input order, so schemaRepresentation[i] holds the parse of schemas[i]; a
    // parse failure propagates out of the method.
    for (URL schemaURL : schemas) {
      XmlObject schemaObject = contextTypeLoader.parse(schemaURL, null, null);
      schemaRepresentation[schemaIndex] = schemaObject;

      schemaIndex++;
    }

    return new MuleSchemaTypeSystem(SchemaTypeSystemCompiler
        .compile(null, null, schemaRepresentation, null, contextTypeLoader, null, options));
  }

  /**
   * Same steps as the URL overload, but each list entry is schema text parsed directly.
   */
  public static MuleSchemaTypeSystem getSchemaTypeSystem(List<String> schemas) throws Exception {
    XmlOptions options = new XmlOptions();
    options.setCompileNoUpaRule();
    options.setCompileNoValidation();
    options.setCompileDownloadUrls();

    int schemaIndex = 0;
    XmlObject[] schemaRepresentation = new XmlObject[schemas.size()];
    SchemaTypeLoader contextTypeLoader = SchemaTypeLoaderImpl
        .build(new SchemaTypeLoader[] {BuiltinSchemaTypeSystem.get()}, null, XmlTypeLoader.class.getClassLoader());

    for (String schemaStream : schemas) {
      XmlObject schemaObject = contextTypeLoader.parse(schemaStream, null, null);
      schemaRepresentation[schemaIndex] = schemaObject;

      schemaIndex++;
    }

    return new MuleSchemaTypeSystem(SchemaTypeSystemCompiler
        .compile(null, null, schemaRepresentation, null, contextTypeLoader, null, options));
  }

  /**
   * Keeps only dependencies with file: URLs, as File objects; other protocols such as http are
   * dropped, and the HashSet removes duplicates.
   */
  public static Set<File> getDependencies(File file) {
    Set<File> dependencies = new HashSet<File>();
    List<SchemaFetcher.XsdDependency> dependenciesFromSchema = SchemaHelper.getDependencies(file);
    for (SchemaFetcher.XsdDependency xsdDependency : dependenciesFromSchema) {
      URL dependencyAsURL = xsdDependency.getDependency();
      if ("file".equals(dependencyAsURL.getProtocol())) {
        try {
          dependencies.add(new File(xsdDependency.getDependency().toURI()));
        } catch (URISyntaxException e) {
          // A URL that does not convert to a URI is printed and skipped, so that dependency is
          // absent from the result.
          e.printStackTrace();
        }
      }
    }
    return dependencies;
  }

  /**
   * Parses the XML text and writes it back with indentation and the platform line separator,
   * keeping an XML declaration only if the input had one.
   */
  public static String prettyPrint(String content) throws ParserConfigurationException, SAXException, IOException {
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    // External entities are never resolved while parsing the content
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    final DocumentBuilder builder = factory.newDocumentBuilder();
    Document document = builder.parse(new InputSource(new StringReader(content)));
    // For example, input starting with "<?xml version" keeps its declaration, while input starting
    // with whitespace or a root element gets none.
    Boolean keepDeclaration = content.startsWith("<?xml");
    try {
      DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
      DOMImplementationLS domImplementationLS = (DOMImplementationLS) registry.getDOMImplementation("LS");
      LSSerializer serializer = domImplementationLS.createLSSerializer();
      DOMConfiguration domConfiguration = serializer.getDomConfig();
      // setParameter throws a DOMException for parameters the serializer does not support, so this
      // check runs first to give a clearer message.
      if (!domConfiguration.canSetParameter(FORMAT_PRETTY_PRINT_PARAMETER, Boolean.TRUE)) {
        throw new RuntimeException("DOMConfiguration '" + FORMAT_PRETTY_PRINT_PARAMETER + "' parameter isn't settable.");
      }
      serializer.getDomConfig().setParameter(FORMAT_PRETTY_PRINT_PARAMETER, Boolean.TRUE);
      serializer.getDomConfig().setParameter(XML_DECLARATION_PARAMETER, keepDeclaration);
      serializer.setNewLine(System.getProperty("line.separator"));

      LSOutput lsOutput = domImplementationLS.createLSOutput();
      String encoding = document.getXmlEncoding();
      // Uses the encoding declared in the input, or UTF-8 when none is declared.
      lsOutput.setEncoding(StringUtils.isNotBlank(encoding) ? encoding : XML_DEFAULT_CHAR_SET);
      StringWriter stringWriter = new StringWriter();
      lsOutput.setCharacterStream(stringWriter);
      serializer.write(document, lsOutput);

      return stringWriter.toString();
    } catch (Exception e) {
      throw new RuntimeException("Error while serializing document", e);
    }
  }

}
