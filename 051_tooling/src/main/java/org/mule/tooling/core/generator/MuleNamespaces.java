/*
 * Builds javax.xml QNames for a few of the namespaces in IMuleNamespaces, using the same URIs and
 * prefixes. It is static-only and cannot be instantiated.
 */
package org.mule.tooling.core.generator;

import javax.xml.namespace.QName;

public final class MuleNamespaces {

  private MuleNamespaces() {
    // nothing to do here. Helper class
  }

  /**
   * Empty prefix, so the name is written unprefixed in the default namespace.
   */
  public static QName getMuleDefault(String localPart) {
    return new QName("http://www.garletia.org/schema/mule/core", localPart, "");
  }
  public static QName getMuleDoc(String localPart) {
    return new QName("http://www.garletia.org/schema/mule/documentation", localPart, "doc");
  }
  public static QName getMuleTrackingEE(String localPart) {
    return new QName("http://www.garletia.org/schema/mule/ee/tracking", localPart, "tracking");
  }
  /**
   * Same URI as getMuleDefault but with the "core" prefix. The two names are equal under
   * QName.equals, which ignores the prefix.
   */
  public static QName getMuleCore(String localPart) {
    return new QName("http://www.garletia.org/schema/mule/core", localPart, "core");
  }
  public static QName getMuleCXF(String localPart) {
    return new QName("http://www.garletia.org/schema/mule/cxf", localPart, "cxf");
  }
}
