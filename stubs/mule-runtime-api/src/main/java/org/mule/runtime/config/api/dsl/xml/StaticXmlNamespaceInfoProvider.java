// Stand-in for outside code: org.mule.runtime.config.api.dsl.xml.StaticXmlNamespaceInfoProvider, with the members its callers use.
package org.mule.runtime.config.api.dsl.xml;

public class StaticXmlNamespaceInfoProvider {
}
