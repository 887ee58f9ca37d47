// Stand-in for outside code: keeps what its loader fetched, so a location is read once per parse.
package org.tellanor.editor.compatibility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CacheResourceLoader implements ResourceLoaderCompatibilityWrapper {

    private final ResourceLoaderCompatibilityWrapper loader;
    private final Map<String, byte[]> fetched = new HashMap<>();

    public CacheResourceLoader(ResourceLoaderCompatibilityWrapper loader) {
        this.loader = loader;
    }

    @Override
    public synchronized InputStream fetchResource(String resourceLocation) {
        byte[] content = fetched.get(resourceLocation);
        if (content == null) {
            InputStream stream = loader.fetchResource(resourceLocation);
            if (stream == null) {
                return null;
            }
            try (InputStream in = stream) {
                content = in.readAllBytes();
            } catch (IOException e) {
                return null;
            }
            fetched.put(resourceLocation, content);
        }
        return new ByteArrayInputStream(content);
    }

    /**
     * Wraps each loader of the given factory in a cache.
     */
    public static class Factory implements ResourceLoaderFactory {

        private final ResourceLoaderFactory factory;

        public Factory(ResourceLoaderFactory factory) {
            this.factory = factory;
        }

        @Override
        public ResourceLoaderCompatibilityWrapper createResourceLoader() {
            return new CacheResourceLoader(factory.createResourceLoader());
        }
    }
}
