// Stand-in for outside code: org.mule.runtime.core.internal.config.DefaultResourceLocator, with the members its callers use.
package org.mule.runtime.core.internal.config;

public interface DefaultResourceLocator {
}
