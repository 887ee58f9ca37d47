// Stand-in for outside code: org.mule.runtime.config.api.dsl.xml.StaticXmlNamespaceInfo, with the members its callers use.
package org.mule.runtime.config.api.dsl.xml;

import org.mule.runtime.dsl.api.xml.XmlNamespaceInfo;

/** A namespace given by its URI and prefix. */
public class StaticXmlNamespaceInfo implements XmlNamespaceInfo {

  private final String namespace;
  private final String prefix;

  public StaticXmlNamespaceInfo(String namespace, String prefix) {
    this.namespace = namespace;
    this.prefix = prefix;
  }

  @Override
  public String getNamespaceUriPrefix() {
    return namespace;
  }

  @Override
  public String getNamespace() {
    return prefix;
  }
}
