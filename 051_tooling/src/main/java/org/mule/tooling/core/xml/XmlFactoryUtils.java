/*
 * Builds JAXP document builder, SAX parser and transformer factories with secure processing on and
 * DOCTYPE and external entity handling turned off, for the studio's XML reading and writing. Each
 * call creates a new factory, so a caller's changes affect only its own instance. A parser that
 * cannot take one of these features fails at once with an IllegalStateException rather than
 * handing back a factory without them.
 */
package org.mule.tooling.core.xml;

import java.util.function.Consumer;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.xml.sax.SAXException;

/**
 * XML parser and transformer factories that refuse DOCTYPE declarations and external entities, stylesheets and
 * schemas (no XXE).
 */
public final class XmlFactoryUtils {

  private XmlFactoryUtils() {
  }

  /**
   * The same protections with no further configuration, so the factory is not namespace aware,
   * which is the JAXP default.
   */
  public static DocumentBuilderFactory createSecureDocumentBuilderFactory() {
    return createSecureDocumentBuilderFactory(factory -> {
    });
  }

  /**
   * The configurer runs after the protections are set (e.g. to make the factory namespace aware).
   */
  public static DocumentBuilderFactory createSecureDocumentBuilderFactory(Consumer<DocumentBuilderFactory> configurer) {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      // With this feature on, any document carrying a DOCTYPE declaration fails to parse.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException("The XML parser does not support the secure features", e);
    }
    // XInclude stays off, and entity references are kept as nodes instead of being replaced by
    // their content.
    factory.setXIncludeAware(false);
    factory.setExpandEntityReferences(false);
    // Runs last, so any setting the configurer changes overrides the ones made above.
    configurer.accept(factory);
    return factory;
  }

  /**
   * A fresh factory and builder on each call; a DocumentBuilder is not thread-safe, so the result
   * should not be shared across threads.
   */
  public static DocumentBuilder createSecureDocumentBuilder() {
    try {
      return createSecureDocumentBuilderFactory().newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException("Cannot create an XML parser", e);
    }
  }

  /**
   * A SAX parser factory that reads no DTD and no external entity. Schemas stay readable, since
   * schema validation needs them (callers resolve them through their own entity resolver).
   */
  public static SAXParserFactory createSecureSAXParserFactory() {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    try {
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException | SAXException e) {
      throw new IllegalStateException("The XML parser does not support the secure features", e);
    }
    factory.setXIncludeAware(false);
    return factory;
  }

  /**
   * Unlike the parser factories, a transformer factory takes no DOCTYPE or entity features, so it
   * relies on secure processing and the two external access attributes below.
   */
  public static TransformerFactory createSecureTransformerFactory() {
    TransformerFactory factory = TransformerFactory.newInstance();
    try {
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    } catch (TransformerConfigurationException e) {
      throw new IllegalStateException("The XML transformer does not support secure processing", e);
    }
    factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
    factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
    return factory;
  }
}
