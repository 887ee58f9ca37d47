// Stand-in for outside code: the Eclipse LSP client (lsp4e), running requests on the servers of a document.
package org.eclipse.lsp4e;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.services.LanguageServer;

public final class LanguageServers {

  private LanguageServers() {
  }

  public static LanguageServerDocumentExecutor forDocument(IDocument document) {
    return new LanguageServerDocumentExecutor(document);
  }

  /** Runs a request on every server of the document's content types, connecting the document first. */
  public static final class LanguageServerDocumentExecutor {

    private final IDocument document;

    LanguageServerDocumentExecutor(IDocument document) {
      this.document = document;
    }

    @SuppressWarnings("unchecked")
    public <T> CompletableFuture<List<T>> collectAll(Function<LanguageServer, ? extends CompletableFuture<? extends T>> fn) {
      List<CompletableFuture<T>> results = new ArrayList<>();
      // Every mapped server gets the request, with no capability filter like the one lsp4e's
      // executors offer.
      for (LanguageServerWrapper wrapper : LanguageServersRegistry.wrappersFor(LSPEclipseUtils.getDocumentContentTypes(document))) {
        results.add(CompletableFuture.supplyAsync(() -> {
          try {
            wrapper.connect(document, LSPEclipseUtils.toUri(document));
            return wrapper.start();
          } catch (Exception e) {
            throw new IllegalStateException(e);
          }
        }).thenCompose(server -> fn.apply(server).thenApply(result -> (T) result)));
      }
      return CompletableFuture.allOf(results.toArray(new CompletableFuture[0]))
          .thenApply(v -> results.stream().map(CompletableFuture::join).collect(java.util.stream.Collectors.toList()));
    }
  }
}
