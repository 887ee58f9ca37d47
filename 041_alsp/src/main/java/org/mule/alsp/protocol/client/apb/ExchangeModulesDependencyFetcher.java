package org.mule.alsp.protocol.client.apb;

import amf.core.client.common.remote.Content;
import amf.core.client.platform.resource.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.garletia.apb.project.client.platform.environment.DependencyFetcher;

public class ExchangeModulesDependencyFetcher implements DependencyFetcher
{
	private final String baseUri;

    public ExchangeModulesDependencyFetcher(String baseUri) {
        this.baseUri = baseUri;
    }

    @Override
    public boolean accepts(String groupId, String assetId, String version) {
        return true;
    }

    @Override
    public ResourceLoader fetch(String groupId, String assetId, String version) {

        return new ResourceLoader() {
            private final String base = String.format("%s/exchange_modules/%s/%s/%s",baseUri, groupId, assetId, version);
            @Override
            public CompletableFuture<Content> fetch(String resource) {
                String r = resource.replace("file://","");
                String fullUri = base + r;

                File file = new File(fullUri);

                try {
                    // The file is read before the future is returned, and a read error becomes a
                    // failed future rather than a thrown exception.
                    return CompletableFuture.completedFuture(new Content(Files.readString(file.toPath()), fullUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    return CompletableFuture.failedFuture(e);
                }
            }

            @Override
            public boolean accepts(String resource) {
                return true;
            }
        };
    }
}
