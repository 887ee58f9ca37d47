// Stand-in for outside code: org.mule.runtime.extension.api.loader.ExtensionModelLoader, with the members its callers use.
package org.mule.runtime.extension.api.loader;

public interface ExtensionModelLoader {
}
