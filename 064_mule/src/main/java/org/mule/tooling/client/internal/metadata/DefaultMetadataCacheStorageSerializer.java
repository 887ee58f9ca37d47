/*
 * Passes both serialize and deserialize straight to DefaultCacheStorageSerializer with no added
 * behavior, so it acts exactly like that class under a metadata-specific name.
 */
package org.mule.tooling.client.internal.metadata;

import java.io.InputStream;
import java.io.OutputStream;

import org.mule.tooling.client.internal.cache.DefaultCacheStorageSerializer;

@Deprecated
public class DefaultMetadataCacheStorageSerializer extends DefaultCacheStorageSerializer {

    @Override
    public void serialize(OutputStream outputStream, Object object) {
        super.serialize(outputStream, object);
    }

    @Override
    public <T> T deserialize(InputStream serialized) {
        return super.deserialize(serialized);
    }
}
