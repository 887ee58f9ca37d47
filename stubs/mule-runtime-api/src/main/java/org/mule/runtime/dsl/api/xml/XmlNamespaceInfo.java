// Stand-in for outside code: org.mule.runtime.dsl.api.xml.XmlNamespaceInfo, with the members its callers use.
package org.mule.runtime.dsl.api.xml;

/** A namespace of the DSL: its URI and the prefix its elements are known by. */
public interface XmlNamespaceInfo {

  String getNamespaceUriPrefix();

  String getNamespace();
}
