/*
 * Metadata service whose methods only print a line to standard output; getMetadataKeys returns
 * null instead of a result, and the evict methods change no state.
 */
package org.mule.tooling.client.mock.impl;

import org.mule.tooling.client.api.MetadataToolingService;
import org.mule.tooling.client.api.metadata.MetadataKeysContainer;
import org.mule.tooling.client.api.metadata.MetadataResult;

public class DefaultMockMetadataToolingService implements MetadataToolingService {
    @Override
    public MetadataResult<MetadataKeysContainer> getMetadataKeys(String componentPath) {
        System.out.println("Getting Metadata Keys");
        return null;
    }

    @Override
    public void evictMetadataKeysAt(String componentPath) {
        System.out.println("Called evictMetadataKeysAt");
    }

    @Override
    public void evictMetadataAt(String componentPath) {
        System.out.println("Called evictMetadataAt");
    }
}
