// Stand-in for outside code: org.mule.runtime.config.api.dsl.xml.StaticXmlNamespaceInfoProvider, with the members its callers use.
package org.mule.runtime.config.api.dsl.xml;

import java.util.Collection;

import org.mule.runtime.dsl.api.xml.XmlNamespaceInfo;
import org.mule.runtime.dsl.api.xml.XmlNamespaceInfoProvider;

/** Gives a fixed set of namespaces. */
public class StaticXmlNamespaceInfoProvider implements XmlNamespaceInfoProvider {

  private final Collection<XmlNamespaceInfo> namespaces;

  public StaticXmlNamespaceInfoProvider(Collection<XmlNamespaceInfo> namespaces) {
    this.namespaces = namespaces;
  }

  @Override
  public Collection<XmlNamespaceInfo> getXmlNamespacesInfo() {
    return namespaces;
  }
}
