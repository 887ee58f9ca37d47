/*
 * Declares JSON-RPC messages added to the inherited client extensions; lsp4j maps each method to
 * its annotated name, sending notifications without awaiting a reply and requests whose futures
 * complete with the peer's response.
 */
package org.garletia.anypoint.server.client;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.garletia.als.server.client.AlsLanguageClientExtensions;
import org.garletia.anypoint.server.features.descriptor.DependencyModel;
import org.garletia.anypoint.server.features.descriptor.modify.DescriptorRequest;
import org.garletia.anypoint.server.scala.modules.configuration.notifier.ProjectConfigurationParams;

public interface AnypointAlsLanguageClientExtensions  extends AlsLanguageClientExtensions {
    /**
     * This is a notification, so no result or error comes back to the sender.
     */
    @JsonNotification("projectChanges")
    void notifyChanges(ProjectConfigurationParams params);

    /**
     * Completes with the list decoded from the reply for the given document.
     */
    @JsonRequest("getDependencyModel")
    CompletableFuture<List<DependencyModel>> getDependencyModel(TextDocumentIdentifier document);

    @JsonRequest("setDescriptor")
    CompletableFuture<WorkspaceEdit> setDescriptor(DescriptorRequest params);


    /**
     * Completes with the reply as a plain string.
     */
    @JsonRequest("getDescriptor")
    CompletableFuture<String> getDescriptor(TextDocumentIdentifier document);
}
