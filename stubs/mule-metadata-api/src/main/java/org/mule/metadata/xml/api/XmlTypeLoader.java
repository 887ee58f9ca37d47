// Stand-in for outside code: org.mule.metadata.xml.api.XmlTypeLoader; its callers use only its class loader.
package org.mule.metadata.xml.api;

/** Loads metadata types from XML schemas. */
public class XmlTypeLoader {
}
