/*
 * Counts open and close requests per document URI, so the language server gets one didOpen on the
 * first open and one didClose only when the last opener closes. The count lives in a static map
 * shared by every instance, even instances built on different server proxies. Every read and write
 * of that map is synchronized on the map itself.
 */
package org.mule.alsp.testapi.strategies;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.services.LanguageServer;
import org.mule.alsp.testapi.TestUtils;

public class ManageDocumentStrategy {

  private LanguageServer serverProxy;
  /**
   * Keyed by the patched URI string; the value is the number of outstanding opens, and an entry
   * exists only while that number is positive.
   */
  private static final Map<String, Long> concurrentActivitiesForFile = new HashMap<>();

  public ManageDocumentStrategy(LanguageServer serverProxy) {
    this.serverProxy = serverProxy;
  }

  /**
   * Reads the whole resource, opens it, and returns the index of the first '*' in the raw content,
   * or -1 if there is none.
   */
  public int openDocument(URI uri) throws IOException {
    String content = IOUtils.toString(uri);
    openDocument(uri, content);
    return content.indexOf('*');
  }

  public void openDocument(URI uri, String content) {
    TextDocumentItem textDocument = new TextDocumentItem(TestUtils.patchUri(uri), "RAML", 0, content);
    DidOpenTextDocumentParams params = new DidOpenTextDocumentParams(textDocument);

    String uriString = params.getTextDocument().getUri();

    synchronized (concurrentActivitiesForFile) {
      // Only the first opener notifies the server; later calls just raise the count, so the
      // content passed on those calls is never sent.
      if (!concurrentActivitiesForFile.containsKey(uriString)) {
        concurrentActivitiesForFile.put(uriString, 1L);
        serverProxy.getTextDocumentService().didOpen(params);
      } else {
        Long val = concurrentActivitiesForFile.get(uriString) + 1;
        concurrentActivitiesForFile.put(uriString, val);
      }
    }
  }

  public void closeDocument(URI uri) {
    DidCloseTextDocumentParams params =
        new DidCloseTextDocumentParams(new TextDocumentIdentifier(TestUtils.patchUri(uri)));
    String uriString = params.getTextDocument().getUri();

    synchronized (concurrentActivitiesForFile) {
      // Closing a URI that was never opened is ignored.
      if (concurrentActivitiesForFile.containsKey(uriString)) {
        Long val = concurrentActivitiesForFile.get(uriString) - 1;
        // For example, a count of 2 drops to 1 and the document stays open; a count of 1 drops to
        // 0, the entry is removed and didClose is sent.
        if (val <= 0) {
          concurrentActivitiesForFile.remove(uriString);
          serverProxy.getTextDocumentService().didClose(params);
        } else {
          concurrentActivitiesForFile.put(uriString, val);
        }
      }
    }
  }

  /**
   * Returns the live shared map rather than a copy, so callers must synchronize on it as well.
   */
  public static Map<String, Long> getConcurrentactivitiesforfile() {
    return concurrentActivitiesForFile;
  }
}
