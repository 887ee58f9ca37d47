/*
 * Wraps another LanguageClient and passes most calls straight through while adjusting three of
 * them. Telemetry messages are rebuilt with a normalized URI. Diagnostics for jar URIs are
 * published with an empty URI. Messages that have no type are dropped.
 */
package org.mule.alsp.protocol.client;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Logger;

import org.eclipse.lsp4j.ConfigurationParams;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.RegistrationParams;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.UnregistrationParams;
import org.eclipse.lsp4j.WorkspaceFolder;
import org.eclipse.lsp4j.services.LanguageClient;
import org.mule.alsp.helpers.LSUtils;
import org.garletia.lsp.feature.telemetry.TelemetryMessage;

public class ALSPLanguageClientDecorator implements LanguageClient {

  private static final Logger LOG = Logger.getLogger(ALSPLanguageClientDecorator.class.getName());
  private LanguageClient client;

  public ALSPLanguageClientDecorator(LanguageClient client) {
    this.client = client;
  }

  @Override
  public CompletableFuture<List<Object>> configuration(ConfigurationParams configurationParams) {
    return client.configuration(configurationParams);
  }

  @Override
  public CompletableFuture<Void> registerCapability(RegistrationParams params) {
    return this.client.registerCapability(params);
  }

  @Override
  public CompletableFuture<List<WorkspaceFolder>> workspaceFolders() {
    return client.workspaceFolders();
  }

  @Override
  public CompletableFuture<Void> unregisterCapability(UnregistrationParams params) {
    return client.unregisterCapability(params);
  }

  @Override
  public void telemetryEvent(Object object) {
    // Objects that are not TelemetryMessage instances are dropped without being forwarded.
    if(!(object instanceof TelemetryMessage)){
      return;
    }
    final TelemetryMessage orig  = (TelemetryMessage)object;
    // The message is copied with every field kept except the URI, which is replaced by the result
    // of LSUtils.fixURI.
    final String uri = LSUtils.fixURI(orig.uri());
      TelemetryMessage telMsg = orig.copy(orig.event(), orig.messageType(), orig.message(), uri,
          orig.time(), orig.uuid());
      client.telemetryEvent(telMsg);  }

  @Override
  public void publishDiagnostics(PublishDiagnosticsParams diagnostics) {
    // Diagnostics for a URI that LSUtils treats as a jar URI are still published, but with an
    // empty URI.
    if(LSUtils.isJarURI(diagnostics.getUri())){
      diagnostics.setUri("");
    }
    client.publishDiagnostics(diagnostics);
  }

  @Override
  public void showMessage(MessageParams messageParams) {
    // Null parameters or a null message type mean the message is neither logged nor forwarded.
    if (messageParams != null && messageParams.getType() != null) {
      // The supplier form defers building the string until FINE logging is actually enabled.
      LOG.fine(
          () -> String.format("ALSPLanguageClientDecorator - showMessage - %s", messageParams.getType().name()));
      client.showMessage(messageParams);
    }
  }

  @Override
  public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams requestParams) {
    return client.showMessageRequest(requestParams);
  }

  @Override
  public void logMessage(MessageParams message) {
    client.logMessage(message);
  }

}
