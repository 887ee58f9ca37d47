// Stand-in for outside code: the Eclipse LSP client (lsp4e), conversions between the platform and lsp4j.
package org.eclipse.lsp4e;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Position;
import org.eclipse.ui.texteditor.ITextEditor;

public final class LSPEclipseUtils {

  private LSPEclipseUtils() {
  }

  public static IDocument getDocument(ITextEditor editor) {
    return editor.getDocumentProvider() == null ? null : editor.getDocumentProvider().getDocument(editor.getEditorInput());
  }

  /** The document of a workspace file, from its open buffer or by reading the file. */
  public static IDocument getDocument(IResource resource) {
    if (!(resource instanceof IFile)) {
      return null;
    }
    IPath path = resource.getFullPath();
    ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(path, LocationKind.IFILE);
    if (buffer != null) {
      return buffer.getDocument();
    }
    try {
      FileBuffers.getTextFileBufferManager().connect(path, LocationKind.IFILE, null);
      try {
        return FileBuffers.getTextFileBufferManager().getTextFileBuffer(path, LocationKind.IFILE).getDocument();
      } finally {
        FileBuffers.getTextFileBufferManager().disconnect(path, LocationKind.IFILE, null);
      }
    } catch (CoreException e) {
      return null;
    }
  }

  /** The workspace file at a file URI, or null. */
  public static IFile findResourceFor(String uri) {
    if (uri == null || !uri.startsWith("file:")) {
      return null;
    }
    IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(URI.create(uri));
    return files.length == 0 ? null : files[0];
  }

  /** The content types of a document's buffer, else those its name suggests. */
  public static List<IContentType> getDocumentContentTypes(IDocument document) {
    List<IContentType> types = new ArrayList<>();
    ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(document);
    if (buffer == null) {
      return types;
    }
    try {
      if (buffer.getContentType() != null) {
        types.add(buffer.getContentType());
      }
    } catch (CoreException e) {
      // no content type from the buffer: fall back on the name
    }
    if (types.isEmpty()) {
      for (IContentType type : Platform.getContentTypeManager().findContentTypesFor(buffer.getLocation().lastSegment())) {
        types.add(type);
      }
    }
    return types;
  }

  /** The URI a document is known to servers by: its buffer's file, or its buffer's location for a virtual one. */
  public static URI toUri(IDocument document) {
    ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(document);
    if (buffer == null) {
      return null;
    }
    if (buffer.getFileStore() != null) {
      return buffer.getFileStore().toURI();
    }
    IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(buffer.getLocation());
    return file.getLocationURI();
  }

  public static Position toPosition(int offset, IDocument document) throws BadLocationException {
    int line = document.getLineOfOffset(offset);
    return new Position(line, offset - document.getLineOffset(line));
  }
}
