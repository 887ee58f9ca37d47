// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.metadata;

/** The namespaces an XML model's schemas declare; the studio hands an empty one and lets the schemas speak. */
public class XmlMetaDataNamespaceManager {
}
