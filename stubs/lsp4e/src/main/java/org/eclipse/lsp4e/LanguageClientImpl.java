// Stand-in for outside code: the Eclipse LSP client (lsp4e), the client side of a server connection.
package org.eclipse.lsp4e;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.RegistrationParams;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.services.LanguageClient;

/** Shows what the server publishes: diagnostics as problem markers of workspace files, messages in the log. */
public class LanguageClientImpl implements LanguageClient {

  /**
   * Diagnostics become plain problem markers, told apart only by their source id, not markers of
   * lsp4e's own diagnostic type.
   */
  private static final String DIAGNOSTIC_MARKER = IMarker.PROBLEM;
  private static final String SOURCE = "org.eclipse.lsp4e";

  @Override
  public void telemetryEvent(Object object) {
  }

  /** Replaces the file's markers from the server with one per diagnostic. */
  @Override
  public void publishDiagnostics(PublishDiagnosticsParams params) {
    IFile file = LSPEclipseUtils.findResourceFor(params.getUri());
    if (file == null || !file.exists()) {
      return;
    }
    try {
      file.getWorkspace().run(monitor -> {
        for (IMarker marker : file.findMarkers(DIAGNOSTIC_MARKER, false, IResource.DEPTH_ZERO)) {
          if (SOURCE.equals(marker.getAttribute(IMarker.SOURCE_ID, null))) {
            marker.delete();
          }
        }
        for (Diagnostic diagnostic : params.getDiagnostics()) {
          IMarker marker = file.createMarker(DIAGNOSTIC_MARKER);
          marker.setAttribute(IMarker.SOURCE_ID, SOURCE);
          marker.setAttribute(IMarker.MESSAGE, diagnostic.getMessage());
          marker.setAttribute(IMarker.LINE_NUMBER, diagnostic.getRange().getStart().getLine() + 1);
          // Only the line and severity are kept; the character range that lsp4e also puts on its
          // markers is dropped.
          marker.setAttribute(IMarker.SEVERITY, diagnostic.getSeverity() == DiagnosticSeverity.Error ? IMarker.SEVERITY_ERROR
              : diagnostic.getSeverity() == DiagnosticSeverity.Warning ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_INFO);
        }
      }, file, 0, null);
    } catch (CoreException e) {
      log(IStatus.ERROR, "Could not show the diagnostics of " + params.getUri());
    }
  }

  @Override
  public void showMessage(MessageParams params) {
    logMessage(params);
  }

  @Override
  public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams params) {
    // No dialog is shown: the request is only logged and answered at once with no chosen action,
    // whereas lsp4e asks the user.
    logMessage(params);
    return CompletableFuture.completedFuture(null);
  }

  @Override
  public void logMessage(MessageParams params) {
    log(params.getType() == MessageType.Error ? IStatus.ERROR : params.getType() == MessageType.Warning ? IStatus.WARNING
        : IStatus.INFO, params.getMessage());
  }

  /** Capabilities the server registers are taken as they come: this client asks nothing of them. */
  @Override
  public CompletableFuture<Void> registerCapability(RegistrationParams params) {
    return CompletableFuture.completedFuture(null);
  }

  private static void log(int severity, String message) {
    if (Platform.isRunning()) {
      Platform.getLog(LanguageClientImpl.class).log(new Status(severity, SOURCE, message));
    }
  }
}
