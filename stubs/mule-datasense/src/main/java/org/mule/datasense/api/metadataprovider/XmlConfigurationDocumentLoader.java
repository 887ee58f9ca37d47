// Stand-in for outside code: org.mule.datasense.api.metadataprovider.XmlConfigurationDocumentLoader, with the members its callers use.
package org.mule.datasense.api.metadataprovider;

public class XmlConfigurationDocumentLoader {
}
