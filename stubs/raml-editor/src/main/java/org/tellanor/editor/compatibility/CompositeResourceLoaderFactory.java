// Stand-in for outside code: a loader that asks the loaders of its factories in order; the first content wins.
package org.tellanor.editor.compatibility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CompositeResourceLoaderFactory implements ResourceLoaderFactory {

    private final ResourceLoaderFactory[] factories;

    public CompositeResourceLoaderFactory(ResourceLoaderFactory... factories) {
        this.factories = factories;
    }

    @Override
    public ResourceLoaderCompatibilityWrapper createResourceLoader() {
        final List<ResourceLoaderCompatibilityWrapper> loaders = new ArrayList<>();
        for (ResourceLoaderFactory factory : factories) {
            loaders.add(factory.createResourceLoader());
        }
        return new ResourceLoaderCompatibilityWrapper() {
            @Override
            public InputStream fetchResource(String resourceLocation) {
                for (ResourceLoaderCompatibilityWrapper loader : loaders) {
                    InputStream content = loader.fetchResource(resourceLocation);
                    if (content != null) {
                        return content;
                    }
                }
                return null;
            }
        };
    }
}
