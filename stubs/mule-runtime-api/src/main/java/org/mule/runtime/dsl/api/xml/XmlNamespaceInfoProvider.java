// Stand-in for outside code: org.mule.runtime.dsl.api.xml.XmlNamespaceInfoProvider, with the members its callers use.
package org.mule.runtime.dsl.api.xml;

import java.util.Collection;

/** Gives namespaces of the DSL (a module of the runtime, or the extensions of an artifact). */
public interface XmlNamespaceInfoProvider {

  Collection<XmlNamespaceInfo> getXmlNamespacesInfo();
}
