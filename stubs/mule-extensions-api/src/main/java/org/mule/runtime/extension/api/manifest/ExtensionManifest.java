// Stand-in for outside code: org.mule.runtime.extension.api.manifest.ExtensionManifest, with the members its callers use.
package org.mule.runtime.extension.api.manifest;

public interface ExtensionManifest {
}
