package org.mule.alsp.extensions.directoryresolver;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.garletia.als.configuration.ClientDirectoryResolver;

/**
 * Allow to compose several {@link IDirectoryResolver} into a single object (which can be plugged into a {@link ClientDirectoryResolver} property for example)
 * Consumes the {@link IDirectoryResolver} instances of a manager and exposes the {@link ClientDirectoryResolver} interface for them.
 */
public class ComposableDirectoryResolver implements ClientDirectoryResolver {
    private IDirectoryResolverManager directoryResolverManager;

    public ComposableDirectoryResolver(IDirectoryResolverManager directoryResolverManager) {
        this.directoryResolverManager = directoryResolverManager;
    }

    @Override
    public CompletableFuture<Object> exists(String path){
        // A path counts as existing if any resolver says so, and with no resolvers the answer is
        // false. The work runs before the already-completed future is returned.
        return CompletableFuture.completedFuture(this.directoryResolverManager.getDirectoryResolvers().stream().anyMatch(directoryResolver -> directoryResolver.exists(path)));
    }

    @Override
    public CompletableFuture<Object> isDirectory(String path) {
        return CompletableFuture.completedFuture(this.directoryResolverManager.getDirectoryResolvers().stream().anyMatch(directoryResolver -> directoryResolver.isDirectory(path)));
    }

    @Override
    public CompletableFuture<List<String>> readDir(String path) {
        // Entries from every resolver are merged with duplicates dropped, keeping first-seen
        // order. For example, [a, b] and [b, c] give [a, b, c]. With no resolvers the result is an
        // empty list.
        return CompletableFuture.completedFuture(this.directoryResolverManager.getDirectoryResolvers().stream().map(directoryResolver -> directoryResolver.readDir(path)).flatMap(Collection::stream).distinct().collect(Collectors.toList()));
    }
}
