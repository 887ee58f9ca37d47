/*
 * Fills a SOAP header with the Salesforce request headers in a fixed order: field truncation,
 * debugging, call options, session, then package versions when supplied. build writes the fixed
 * parts itself and hands the debugging and package version parts to two helpers, which read the
 * user map given to the constructor. Every element uses the service definition's namespace and
 * prefix. A SOAPException is rethrown as SoapHeaderException. At debug level, getNodeAsXml
 * serializes the finished header, and it is logged with the session ID masked.
 */
package org.mule.extension.salesforce.internal.service.apex.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.Validate;
import org.mule.extension.salesforce.internal.error.exception.metadata.wsdlinvoker.SoapHeaderException;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.ServiceDefinition;
import org.mule.extension.salesforce.internal.metadata.wsdlinvoker.runtime.header.HeaderBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * <p>
 * Build a header for a Soap envelope to be consumed by Salesforce
 */
public class SalesForceHeaderBuilder implements HeaderBuilder {

  private static final Logger logger = LoggerFactory.getLogger(SalesForceHeaderBuilder.class);

  private static final String DEBUGGING_HEADER = "DebuggingHeader";
  private static final String DEBUG_LEVEL = "debugLevel";
  private static final String CATEGORIES = "categories";

  private static final String PACKAGE_VERSION_HEADER = "PackageVersionHeader";
  private static final String PACKAGE_VERSIONS = "packageVersions";

  /**
   * May be null, and both helpers check for that. Expected keys are "DebuggingHeader" and
   * "PackageVersionHeader", whose values are cast to Map<String, Object>, so a value of another
   * type fails at runtime with ClassCastException.
   */
  private final Map<String, Object> userDefinedHeaders;
  private String sessionId;

  public SalesForceHeaderBuilder(final String sessionId, Map<String, Object> userDefinedHeaders) {
    // Validate.notEmpty throws for a null or empty ID, so SessionHeader always carries a non-empty
    // value and the log masking below has real text to replace.
    Validate.notEmpty(sessionId, "The SalesForce Session ID cannot be null or empty.");
    this.sessionId = sessionId;
    this.userDefinedHeaders = userDefinedHeaders;
  }

  @Override
  public void build(final SOAPHeader header, final ServiceDefinition serviceDefinition) throws SoapHeaderException {
    // The base endpoint serves as the namespace URI of every header element built here, including
    // those in the helpers.
    String wsdlNamespace = serviceDefinition.getBaseEndpoint();
    String headerQNamePrefix = serviceDefinition.getHeaderPrefix();

    try {
      // AllowFieldTruncationHeader.allowFieldTruncation:true
      SOAPElement allowFieldTruncationHeader =
          header.addChildElement(new QName(wsdlNamespace, "AllowFieldTruncationHeader", headerQNamePrefix));
      QName allowFieldTruncation = new QName(wsdlNamespace, "allowFieldTruncation", headerQNamePrefix);
      // The flag is written as the text "1".
      allowFieldTruncationHeader.addChildElement(allowFieldTruncation).addTextNode("1");

      // DebuggingHeader, user defined or defaulting to debugLevel:Detail, categories:Apex_code/Info
      addDebuggingHeader(header, wsdlNamespace, headerQNamePrefix);

      // CallOptions.client:32.0
      SOAPElement callOptions = header.addChildElement(new QName(wsdlNamespace, "CallOptions", headerQNamePrefix));
      callOptions.addChildElement(new QName(wsdlNamespace, "client", headerQNamePrefix)).addTextNode("32.0");

      // SessionHeader.sessionId:{sessionId}
      SOAPElement sessionHeader = header.addChildElement(new QName(wsdlNamespace, "SessionHeader", headerQNamePrefix));
      sessionHeader.addChildElement(new QName(wsdlNamespace, "sessionId", headerQNamePrefix)).addTextNode(sessionId);

      // Runs last, so any PackageVersionHeader follows SessionHeader in the header.
      addPackageVersionsHeader(header, wsdlNamespace, headerQNamePrefix);
    } catch (SOAPException e) {
      // Elements added before the failing call stay in the passed header, because it is changed in
      // place.
      throw new SoapHeaderException(e);
    }

    // The header is serialized only when debug logging is on, so the transform costs nothing
    // otherwise.
    if (logger.isDebugEnabled()) {
      try {
        // the session ID is masked so it does not end up in the logs
        logger.debug("\n===== SOAP Headers =====\n{}", getNodeAsXml(header).toString().replace(sessionId, "********"));
      } catch (TransformerException e) {
        // A serialization failure is only logged, so build still completes with the headers
        // already added.
        logger.debug("An error occurred while logging headers.", e);
      }
    }
  }

  /**
   * Writes the node as indented UTF-8 XML with an XML declaration into an in-memory stream. The
   * result is a ByteArrayOutputStream, and calling toString on it decodes with the platform
   * default charset.
   */
  public static OutputStream getNodeAsXml(Node node) throws TransformerException {
    TransformerFactory tf = TransformerFactory.newInstance();
    tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
    tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");

    Transformer transformer = tf.newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    // This property, in the Apache XSLT namespace, sets four spaces per nesting level when INDENT
    // is on.
    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

    OutputStream outputStream = new ByteArrayOutputStream();
    transformer.transform(new DOMSource(node), new StreamResult(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)));
    return outputStream;
  }

  private void addDebuggingHeader(SOAPHeader header, String wsdlNamespace, String headerQNamePrefix) throws SOAPException {
    SOAPElement debuggingHeader = header.addChildElement(new QName(wsdlNamespace, DEBUGGING_HEADER, headerQNamePrefix));

    // With no user map, or no DebuggingHeader key, the defaults apply: one categories element
    // holding category Apex_code and level Info, then debugLevel Detail.
    if (userDefinedHeaders == null || !userDefinedHeaders.containsKey(DEBUGGING_HEADER)) {
      // DebuggingHeader.debugLevel:Detail, DebuggingHeader.categories:Apex_code/Info
      SOAPElement categories = debuggingHeader.addChildElement(new QName(wsdlNamespace, CATEGORIES, headerQNamePrefix));
      categories.addChildElement(new QName(wsdlNamespace, "category", headerQNamePrefix)).addTextNode("Apex_code");
      categories.addChildElement(new QName(wsdlNamespace, "level", headerQNamePrefix)).addTextNode("Info");

      debuggingHeader.addChildElement(new QName(wsdlNamespace, DEBUG_LEVEL, headerQNamePrefix)).addTextNode("Detail");
    } else {
      Map<String, Object> userDefinedDebuggingHeader = (Map<String, Object>) userDefinedHeaders.get(DEBUGGING_HEADER);

      // A user-defined header emits debugLevel only when the value is present, non-null and not
      // "". Otherwise no debugLevel element appears at all, unlike the default branch.
      if (userDefinedDebuggingHeader.containsKey(DEBUG_LEVEL) && userDefinedDebuggingHeader.get(DEBUG_LEVEL) != null
          && !"".equals(userDefinedDebuggingHeader.get(DEBUG_LEVEL))) {
        debuggingHeader.addChildElement(new QName(wsdlNamespace, DEBUG_LEVEL, headerQNamePrefix))
            .addTextNode(userDefinedDebuggingHeader.get(DEBUG_LEVEL).toString());
      }
      // Each map in the list becomes its own categories element. Each entry turns into a child
      // element named by the key, holding the value as text, in the map's iteration order. For
      // example, [{category: Apex_code, level: Finest}] gives
      // <categories><category>Apex_code</category><level>Finest</level></categories>.
      if (userDefinedDebuggingHeader.containsKey(CATEGORIES)) {
        List<Map<String, String>> categories = (List<Map<String, String>>) userDefinedDebuggingHeader.get(CATEGORIES);
        for (Map<String, String> category : categories) {
          SOAPElement categoriesElement = debuggingHeader.addChildElement(new QName(wsdlNamespace, CATEGORIES, headerQNamePrefix));
          for (Entry<String, String> categoryEntry : category.entrySet()) {
            categoriesElement.addChildElement(new QName(wsdlNamespace, categoryEntry.getKey(), headerQNamePrefix))
                .addTextNode(categoryEntry.getValue());
          }
        }
      }
    }
  }

  private void addPackageVersionsHeader(SOAPHeader header, String wsdlNamespace, String headerQNamePrefix) throws SOAPException {
    // With no user map, or no PackageVersionHeader key, nothing is added, so no empty element is
    // sent.
    if (userDefinedHeaders != null && userDefinedHeaders.containsKey(PACKAGE_VERSION_HEADER)) {
      Map<String, Object> userDefinedPackageVersionHeader = (Map<String, Object>) userDefinedHeaders.get(PACKAGE_VERSION_HEADER);

      if (userDefinedPackageVersionHeader.containsKey(PACKAGE_VERSIONS)) {
        List<Map<String, String>> packageVersions =
            (List<Map<String, String>>) userDefinedPackageVersionHeader.get(PACKAGE_VERSIONS);
        // Created only when packageVersions is present. An empty list still yields an empty
        // PackageVersionHeader element.
        SOAPElement packageVersionHeader =
            header.addChildElement(new QName(wsdlNamespace, PACKAGE_VERSION_HEADER, headerQNamePrefix));

        for (Map<String, String> version : packageVersions) {
          SOAPElement versionElement =
              packageVersionHeader.addChildElement(new QName(wsdlNamespace, PACKAGE_VERSIONS, headerQNamePrefix));
          for (Entry<String, String> verisionEntry : version.entrySet()) {
            // Entries form one packageVersions element per map, as categories do above.
            // String.valueOf turns a null value into the text "null" instead of failing.
            versionElement.addChildElement(new QName(wsdlNamespace, verisionEntry.getKey(), headerQNamePrefix))
                .addTextNode(String.valueOf(verisionEntry.getValue()));
          }
        }
      }
    }
  }

}
