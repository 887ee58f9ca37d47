// Stand-in for outside code: the Eclipse LSP client (lsp4e), one running server and the documents it is told of.
package org.eclipse.lsp4e;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.WorkspaceClientCapabilities;
import org.eclipse.lsp4j.WorkspaceEditCapabilities;
import org.eclipse.lsp4j.WorkspaceFolder;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.lsp4e.server.StreamConnectionProvider;

/**
 * Starts a contributed server on first use: its connection provider's streams, an lsp4j launcher with the
 * contributed client, then initialize. Documents connected to it are opened on the server and sent whole
 * on every change.
 */
final class LanguageServerWrapper {

  private final IConfigurationElement element;
  private final Map<IDocument, IDocumentListener> documents = new HashMap<>();
  private StreamConnectionProvider provider;
  private LanguageServer server;

  LanguageServerWrapper(IConfigurationElement element) {
    this.element = element;
  }

  /**
   * Starts the server on the caller's thread and blocks it until initialize answers, for up to 30
   * seconds, whereas lsp4e starts servers in the background.
   */
  synchronized LanguageServer start() throws Exception {
    if (server != null) {
      return server;
    }
    provider = (StreamConnectionProvider) element.createExecutableExtension("class");
    LanguageClientImpl client = element.getAttribute("clientImpl") == null ? new LanguageClientImpl()
        : (LanguageClientImpl) element.createExecutableExtension("clientImpl");
    provider.start();
    URI root = ResourcesPlugin.getWorkspace().getRoot().getLocationURI();
    LanguageServer[] remote = new LanguageServer[1];
    Launcher<LanguageServer> launcher = new Launcher.Builder<LanguageServer>()
        .setLocalService(client)
        .setRemoteInterface(LanguageServer.class)
        .setInput(provider.getInputStream())
        .setOutput(provider.getOutputStream())
        .wrapMessages(consumer -> message -> {
          provider.handleMessage(message, remote[0], root);
          consumer.consume(message);
        })
        .create();
    remote[0] = launcher.getRemoteProxy();
    launcher.startListening();

    InitializeParams params = new InitializeParams();
    params.setProcessId((int) ProcessHandle.current().pid());
    params.setRootUri(root.toString());
    params.setWorkspaceFolders(List.of(new WorkspaceFolder(root.toString(), "workspace")));
    WorkspaceClientCapabilities workspace = new WorkspaceClientCapabilities();
    WorkspaceEditCapabilities edits = new WorkspaceEditCapabilities();
    edits.setDocumentChanges(true);
    workspace.setWorkspaceEdit(edits);
    workspace.setApplyEdit(true);
    // Announces only workspace-edit support, with none of the text-document or window capabilities
    // that lsp4e sends.
    params.setCapabilities(new ClientCapabilities(workspace, null, null));
    remote[0].initialize(params).get(30, TimeUnit.SECONDS);
    remote[0].initialized(new InitializedParams());
    server = remote[0];
    return server;
  }

  /** Opens the document on the server (once) and keeps the server told of its changes. */
  synchronized void connect(IDocument document, URI uri) throws Exception {
    LanguageServer started = start();
    if (documents.containsKey(document)) {
      return;
    }
    if (uri == null) {
      return;
    }
    String name = uri.getPath();
    String languageId = name.substring(name.lastIndexOf('.') + 1);
    started.getTextDocumentService().didOpen(
        new DidOpenTextDocumentParams(new TextDocumentItem(uri.toString(), languageId, 1, document.get())));
    IDocumentListener listener = new IDocumentListener() {
      private int version = 1;

      @Override
      public void documentAboutToBeChanged(DocumentEvent event) {
      }

      @Override
      public void documentChanged(DocumentEvent event) {
        // Always sends the full text, whatever sync kind the server declared; lsp4e follows that
        // kind and can send ranged edits.
        started.getTextDocumentService().didChange(new DidChangeTextDocumentParams(
            new VersionedTextDocumentIdentifier(uri.toString(), ++version),
            List.of(new TextDocumentContentChangeEvent(event.getDocument().get()))));
      }
    };
    document.addDocumentListener(listener);
    // Nothing here ever removes the listener or sends didClose, as lsp4e does when a document is
    // disconnected.
    documents.put(document, listener);
  }
}
