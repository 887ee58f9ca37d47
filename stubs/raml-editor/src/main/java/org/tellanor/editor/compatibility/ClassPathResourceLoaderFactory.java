// Stand-in for outside code: loads resources from the class path (the thread's context class loader, else this one).
package org.tellanor.editor.compatibility;

import java.io.InputStream;

public class ClassPathResourceLoaderFactory implements ResourceLoaderFactory {

    @Override
    public ResourceLoaderCompatibilityWrapper createResourceLoader() {
        return new ResourceLoaderCompatibilityWrapper() {
            @Override
            public InputStream fetchResource(String resourceLocation) {
                String name = resourceLocation.startsWith("/") ? resourceLocation.substring(1) : resourceLocation;
                ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
                InputStream content = contextLoader != null ? contextLoader.getResourceAsStream(name) : null;
                return content != null ? content : ClassPathResourceLoaderFactory.class.getClassLoader().getResourceAsStream(name);
            }
        };
    }
}
