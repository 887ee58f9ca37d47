// Stand-in for outside code: org.mule.runtime.dsl.api.xml.XmlNamespaceInfoProvider, with the members its callers use.
package org.mule.runtime.dsl.api.xml;

public interface XmlNamespaceInfoProvider {
}
