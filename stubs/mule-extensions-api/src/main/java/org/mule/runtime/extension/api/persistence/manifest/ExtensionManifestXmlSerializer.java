// Stand-in for outside code: org.mule.runtime.extension.api.persistence.manifest.ExtensionManifestXmlSerializer, with the members its callers use.
package org.mule.runtime.extension.api.persistence.manifest;

public class ExtensionManifestXmlSerializer {
}
