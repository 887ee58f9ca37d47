// Stand-in for outside code: org.mule.runtime.dsl.api.xml.XmlNamespaceInfo, with the members its callers use.
package org.mule.runtime.dsl.api.xml;

public interface XmlNamespaceInfo {
}
