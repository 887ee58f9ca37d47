/*
 * Adapts one IResourceFinder to ClientResourceLoader. accepts passes straight through, and fetch
 * runs find synchronously, wrapping its text together with the resource name as Content.
 */
package org.mule.alsp.extensions.resourcefinder;

import java.util.concurrent.CompletableFuture;

import amf.core.client.common.remote.Content;
import amf.core.client.platform.resource.ClientResourceLoader;

/**
 * A contributed resource finder as the language server's resource loader.
 */
public class ResourceFinderWrapper implements ClientResourceLoader {

    private final IResourceFinder finder;

    public ResourceFinderWrapper(IResourceFinder finder) {
        this.finder = finder;
    }

    @Override
    public CompletableFuture<Content> fetch(String resource) {
        try {
            return CompletableFuture.completedFuture(new Content(finder.find(resource), resource));
        } catch (Exception e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    @Override
    public boolean accepts(String resource) {
        return finder.accepts(resource);
    }
}
