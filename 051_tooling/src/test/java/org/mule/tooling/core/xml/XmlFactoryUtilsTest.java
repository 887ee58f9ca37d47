/*
 * Checks the document builders that XmlFactoryUtils creates. A plain document parses to its root
 * element, a document whose DOCTYPE declares an external entity fails with a SAXParseException,
 * and a caller's configurer leaves its setting on the factory that comes back.
 */
package org.mule.tooling.core.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXParseException;

class XmlFactoryUtilsTest {

  private static ByteArrayInputStream xml(String text) {
    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  void plainDocumentsParse() throws Exception {
    assertEquals("mule", XmlFactoryUtils.createSecureDocumentBuilder().parse(xml("<mule><flow/></mule>")).getDocumentElement()
        .getNodeName());
  }

  @Test
  void aDoctypeWithAnExternalEntityIsRefused() {
    // A SYSTEM entity is declared and then referenced in the body; the parse has to fail instead
    // of resolving it.
    String attack = "<?xml version=\"1.0\"?><!DOCTYPE m [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><m>&x;</m>";
    assertThrows(SAXParseException.class, () -> XmlFactoryUtils.createSecureDocumentBuilder().parse(xml(attack)));
  }

  @Test
  void theConfigurerRunsAfterTheProtections() {
    // Namespace awareness set inside the configurer is still on when the factory is returned.
    assertEquals(true, XmlFactoryUtils.createSecureDocumentBuilderFactory(f -> f.setNamespaceAware(true)).isNamespaceAware());
  }
}
