// Stand-in for outside code: org.mule.runtime.apikit.metadata.api.MetadataService, with the members its callers use.
package org.mule.runtime.apikit.metadata.api;

/** The API kit's metadata of an application's API flows, a service of the runtime. */
public interface MetadataService {
}
