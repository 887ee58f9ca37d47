// Stand-in for outside code: org.mule.datasense.api.metadataprovider.ExtensionsProvider, with the members its callers use.
package org.mule.datasense.api.metadataprovider;

public interface ExtensionsProvider {
}
