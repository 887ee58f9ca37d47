// Stand-in for outside code: org.mule.runtime.config.api.XmlConfigurationDocumentLoader, with the members its callers use.
package org.mule.runtime.config.api;

public class XmlConfigurationDocumentLoader {
}
