// Stand-in for outside code: the Eclipse LSP client (lsp4e), connecting new documents to their servers.
package org.eclipse.lsp4e;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.core.filebuffers.IDocumentSetupParticipantExtension;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.IDocument;

/**
 * Connects a document to the servers of its content types, off the caller's thread: a document whose buffer is
 * being created is known by its location, any other by its buffer.
 */
public class ConnectDocumentToLanguageServerSetupParticipant implements IDocumentSetupParticipant, IDocumentSetupParticipantExtension {

  @Override
  public void setup(IDocument document) {
    CompletableFuture.runAsync(() -> connect(document, LSPEclipseUtils.toUri(document), LSPEclipseUtils.getDocumentContentTypes(document)));
  }

  @Override
  public void setup(IDocument document, IPath location, LocationKind locationKind) {
    URI uri = locationKind == LocationKind.IFILE ? ResourcesPlugin.getWorkspace().getRoot().getFile(location).getLocationURI()
        : location.toFile().toURI();
    List<IContentType> types = List.of(Platform.getContentTypeManager().findContentTypesFor(location.lastSegment()));
    CompletableFuture.runAsync(() -> connect(document, uri, types));
  }

  private static void connect(IDocument document, URI uri, List<IContentType> types) {
    for (LanguageServerWrapper wrapper : LanguageServersRegistry.wrappersFor(types)) {
      try {
        wrapper.connect(document, uri);
      } catch (Exception e) {
        Platform.getLog(ConnectDocumentToLanguageServerSetupParticipant.class)
            .log(new Status(IStatus.ERROR, "org.eclipse.lsp4e", "Could not connect the document to its language server", e));
      }
    }
  }
}
