// Stand-in for outside code: resolves extension values at design time.
package org.mule.runtime.module.extension.api.runtime.config;

public interface ExtensionDesignTimeResolversFactory {
}
