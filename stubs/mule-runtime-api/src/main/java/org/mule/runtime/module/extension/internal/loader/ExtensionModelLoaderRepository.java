// Stand-in for outside code: org.mule.runtime.module.extension.internal.loader.ExtensionModelLoaderRepository, with the members its callers use.
package org.mule.runtime.module.extension.internal.loader;

public interface ExtensionModelLoaderRepository {
}
