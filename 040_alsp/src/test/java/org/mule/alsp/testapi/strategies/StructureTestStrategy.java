/*
 * Runs an outline test: it opens the file, asks the server for its document symbols, converts them
 * to JSON through TestUtils, and compares that JSON with an expected-result file. In rewrite mode
 * it first overwrites that file with the fresh output. The open taken here is counted by
 * ManageDocumentStrategy, so cleanup must follow test to release it.
 */
package org.mule.alsp.testapi.strategies;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.LanguageServer;
import org.json.JSONObject;
import org.junit.Assert;
import org.mule.alsp.testapi.TestUtils;
import org.mule.alsp.testapi.params.StructureTestPrams;

public class StructureTestStrategy implements ITestStrategy<StructureTestPrams> {

  private final ManageDocumentStrategy manageDocument;
  private LanguageServer serverProxy;

  public StructureTestStrategy(LanguageServer serverProxy) {
    this.serverProxy = serverProxy;
    manageDocument = new ManageDocumentStrategy(serverProxy);
  }

  public void test(StructureTestPrams testParams) {
    try {
      manageDocument.openDocument(testParams.getUri());

      final DocumentSymbolParams params =
          new DocumentSymbolParams(new TextDocumentIdentifier(TestUtils.patchUri(testParams.getUri())));

      // Short pause before the symbol request; the request itself waits at most 5 seconds and then
      // throws TimeoutException, which fails the test below.
      Thread.sleep(50);
      List<Either<SymbolInformation, DocumentSymbol>> list =
          serverProxy.getTextDocumentService().documentSymbol(params).get(5, TimeUnit.SECONDS);


      JSONObject obj = TestUtils.dumpStructureToJSON(TestUtils.buildStructureTree(list, testParams.getUri()),
                                                     params.getTextDocument());

      // Fails with the test name when the tree serialises to null or to an empty object.
      Assert.assertTrue(testParams.getName(), obj != null && obj.length() > 0);


      File jsonFile = new File(testParams.getExpectedResultURI());

      // In rewrite mode the fresh output is written first, so the comparison below reads back what
      // was just written.
      if (testParams.isRewriteExpected()) {
        FileUtils.writeStringToFile(jsonFile, TestUtils.asString(obj));
      } else {
        // Outside rewrite mode, a missing expected file raises an argument error rather than an
        // assertion failure.
        if (!jsonFile.exists())
          throw new IllegalArgumentException(testParams.getName() + " : Outline json file does not exist");
      }

      JSONObject expected = new JSONObject(TestUtils.readFile(testParams.getExpectedResultURI()));

      TestUtils.compareStructureRoot(expected, obj, testParams.getName());

    } catch (IOException | InterruptedException | ExecutionException | TimeoutException e) {
      // Any I/O, interrupt, execution or timeout failure becomes a test failure carrying the
      // exception message.
      e.printStackTrace();
      Assert.fail(e.getMessage());
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public void cleanup(StructureTestPrams testParams) {
    // Releases the open counted in test; the server sees didClose only when no other strategy
    // still holds the URI.
    manageDocument.closeDocument(testParams.getUri());
  }

}
