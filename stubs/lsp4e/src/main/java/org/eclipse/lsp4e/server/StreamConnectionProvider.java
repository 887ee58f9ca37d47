// Stand-in for outside code: the Eclipse LSP client (lsp4e), StreamConnectionProvider.
package org.eclipse.lsp4e.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.eclipse.lsp4j.jsonrpc.messages.Message;
import org.eclipse.lsp4j.services.LanguageServer;

/** The streams a language server is reached through; the client reads its input and writes its output. */
public interface StreamConnectionProvider {

  void start() throws IOException;

  InputStream getInputStream();

  OutputStream getOutputStream();

  InputStream getErrorStream();

  void stop();

  /** Called with every message the server sends, before the client handles it. */
  default void handleMessage(Message message, LanguageServer languageServer, URI rootURI) {
  }
}
