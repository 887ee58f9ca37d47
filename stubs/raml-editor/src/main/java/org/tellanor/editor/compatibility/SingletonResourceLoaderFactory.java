// Stand-in for outside code: hands out the one loader it was given.
package org.tellanor.editor.compatibility;

public class SingletonResourceLoaderFactory implements ResourceLoaderFactory {

    private final ResourceLoaderCompatibilityWrapper loader;

    public SingletonResourceLoaderFactory(ResourceLoaderCompatibilityWrapper loader) {
        this.loader = loader;
    }

    @Override
    public ResourceLoaderCompatibilityWrapper createResourceLoader() {
        return loader;
    }
}
