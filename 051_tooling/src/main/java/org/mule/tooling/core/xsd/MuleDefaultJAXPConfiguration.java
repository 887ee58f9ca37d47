/*
 * Plugs the XmlFactoryUtils document builder into the XSD library's JAXP setup, so schemas load
 * through it.
 */
package org.mule.tooling.core.xsd;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.xsd.util.DefaultJAXPConfiguration;
import org.mule.tooling.core.xml.XmlFactoryUtils;
import org.xml.sax.ErrorHandler;

/**
 * Parses schemas with the studio's protected document builder (no external entities) instead of the JAXP default.
 */
public class MuleDefaultJAXPConfiguration extends DefaultJAXPConfiguration {

  /**
   * Namespace awareness is switched on through the configurer, after the protections, because
   * schema elements are matched by namespace; the caller's error handler receives the parse
   * errors.
   */
  @Override
  public DocumentBuilder createDocumentBuilder(ErrorHandler errorHandler) throws ParserConfigurationException {
    DocumentBuilderFactory factory = XmlFactoryUtils.createSecureDocumentBuilderFactory(f -> f.setNamespaceAware(true));
    DocumentBuilder builder = factory.newDocumentBuilder();
    builder.setErrorHandler(errorHandler);
    return builder;
  }
}
