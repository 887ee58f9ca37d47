// Stand-in for outside code: org.mule.runtime.metadata.api.locator.ComponentLocator, with the members its callers use.
package org.mule.runtime.metadata.api.locator;

public interface ComponentLocator {
}
