/*
 * Runs completion tests: it reads the test file, strips its placeholder, opens the stripped text,
 * and asks the server for completions at one or more positions. The sorted insert texts are
 * compared with the expected lists. Positions and expectations come either from a suggestion file
 * parsed by TestUtils, or from the '*' marker and the params' own list. In rewrite mode the
 * suggestion file is emptied and then refilled with one 'line:char - a;b;' line per position.
 */
package org.mule.alsp.testapi.strategies;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.InsertReplaceEdit;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.LanguageServer;
import org.junit.Assert;
import org.mule.alsp.testapi.TestUtils;
import org.mule.alsp.testapi.params.SuggestionTestParams;

public class SuggestionTestStrategy implements ITestStrategy<SuggestionTestParams> {

  private final ManageDocumentStrategy manageDocument;
  private LanguageServer serverProxy;

  public SuggestionTestStrategy(LanguageServer serverProxy) {
    this.serverProxy = serverProxy;
    manageDocument = new ManageDocumentStrategy(serverProxy);
  }

  public void test(SuggestionTestParams testParams) {

    try {
      // Stays null unless an expected-result file is given.
      Map<Position, List<String>> proposalItems = null;

      String content = TestUtils.readFile(testParams.getUri());
      String preparedContent = TestUtils.removePlaceholder(content);

      // Maps each expected list to the request that should produce it; positions whose expected
      // lists are equal share one entry, and the later put replaces the earlier one.
      Map<List<String>, CompletionParams> completionParams = new HashMap<>();
      File proposalItemsFile = null;

      if (testParams.getExpectedResultURI() != null) {
        proposalItemsFile = new File(testParams.getExpectedResultURI());
        proposalItems = TestUtils.parseSuggestionFile(testParams.getExpectedResultURI(), testParams.isRewriteExpected());
        // The file has already been parsed above before it is emptied here, so rewrite mode still
        // sees the positions it held; the lines are appended again further down.
        if (testParams.isRewriteExpected()) {
          if (!proposalItemsFile.exists()) {
            proposalItemsFile.getParentFile().mkdirs();
            proposalItemsFile.createNewFile();
          }
          PrintWriter writer = new PrintWriter(proposalItemsFile);
          writer.print("");
          writer.close();
        }

        // With no positions in the file, one request is made at 0:0 with an empty expected list.
        if (proposalItems.isEmpty()) {
          final CompletionParams params =
              new CompletionParams(new TextDocumentIdentifier(TestUtils.patchUri(testParams.getUri())),
                                   new Position(0, 0));
          completionParams.put(new ArrayList<String>(), params);

        } else {

          for (Map.Entry<Position, List<String>> entry : proposalItems.entrySet()) {
            final CompletionParams params =
                new CompletionParams(new TextDocumentIdentifier(TestUtils.patchUri(testParams.getUri())), entry.getKey());
            completionParams.put(entry.getValue(), params);
          }
        }
      } else {
        // Without a file, the position is the '*' index in the raw content mapped onto the
        // placeholder-free text; with no proposal list set, no request is made at all.
        if (testParams.getProposalItems() != null) {
          final CompletionParams params =
              new CompletionParams(new TextDocumentIdentifier(TestUtils.patchUri(testParams.getUri())),
                                   TestUtils.toPosition(content.indexOf('*'), preparedContent));
          completionParams.put(testParams.getProposalItems(), params);
        }
      }

      // Opened after the requests are built but before any is sent; the server sees the stripped
      // content, not the raw one.
      manageDocument.openDocument(testParams.getUri(), preparedContent);

      for (Map.Entry<List<String>, CompletionParams> params : completionParams.entrySet()) {

        List<String> list = suggestionsTest(params.getValue(), params.getKey(), "");

        // Both actual and expected lists are sorted with the same comparator so the index-by-index
        // comparison below lines them up.
        list.sort(TestUtils.STRING_COMPARATOR);
        String listString = String.join(";", list);

        // Appends one line per request, for example position 3:7 with results a and b writes '3:7
        // - a;b;' followed by a newline.
        if (testParams.isRewriteExpected() && proposalItemsFile != null) {
          FileUtils.write(proposalItemsFile,
                          params.getValue().getPosition().getLine() + ":" + params.getValue().getPosition().getCharacter()
                              + " - " + listString + ";\n",
                          true);
        }

        params.getKey().sort(TestUtils.STRING_COMPARATOR);

        List<String> extras = new ArrayList<>();
        List<String> necessary = new ArrayList<>();

        // extras and necessary serve only to build the message of the size assertion.
        list.forEach(item -> {
          if (!params.getKey().contains(item)) {
            extras.add(item);
          }
        });
        params.getKey().forEach(item -> {
          if (!list.contains(item)) {
            necessary.add(item);
          }
        });

        // Size is checked first so a failure lists what differs; once the sizes are equal, the
        // index loop below cannot read out of range.
        Assert.assertEquals("\nextra: " + extras + "\nnecessary: " + necessary + "\n", params.getKey().size(), list.size());

        for (int i = 0; i < list.size(); i++) {
          String expected = params.getKey().get(i);
          String actual = list.get(i);

          // Whitespace is made visible before comparing: each space becomes '.', and tab, newline
          // and carriage return become a backslash followed by t, n or r, so 'a b' plus a newline
          // is shown as 'a.b' plus backslash n.
          if (expected != null)
            expected =
                expected.replaceAll(" ", ".").replaceAll("\t", "\\\\t").replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r");
          if (actual != null)
            actual = actual.replaceAll(" ", ".").replaceAll("\t", "\\\\t").replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r");

          Assert.assertEquals(expected, actual);
        }
      }

    } catch (InterruptedException | IOException | ExecutionException e) {
      // TimeoutException is not listed here because suggestionsTest catches it itself.
      e.printStackTrace();
      Assert.fail("Can't load suggestions from LanguageServer");
      Thread.currentThread().interrupt();
    }

  }

  /**
   * Sends one completion request and waits up to 5 seconds; on timeout the stack trace is printed
   * and an empty list is returned. Only the list form of the result is read. Each item contributes
   * its insert text, or else the new text of its text edit, whether that edit is a plain edit or
   * an insert/replace edit.
   */
  private List<String> suggestionsTest(CompletionParams params, List<String> proposalItems, String testName)
      throws IOException, InterruptedException, ExecutionException {

    List<CompletionItem> items = null;
    try {
      items =
          serverProxy.getTextDocumentService().completion(params).get(5, TimeUnit.SECONDS).getLeft();
    } catch (TimeoutException e) {
      e.printStackTrace();
    }

    List<String> suggestions = new ArrayList<>();

    if (items != null) {
      for (CompletionItem item : items) {
        String text = item.getInsertText();
        // Falls back to the text edit when the item has no insert text.
        if (text == null) {
          Either<TextEdit, InsertReplaceEdit> textEditEither = item.getTextEdit();
          if (textEditEither.isLeft()) {
            text = textEditEither.getLeft().getNewText();
          } else {
            text = textEditEither.getRight().getNewText();
          }
        }
        suggestions.add(text);
      }
    }

    // Pauses 100 ms after every request, including requests that timed out.
    Thread.sleep(100);
    return suggestions;
  }

  @Override
  public void cleanup(SuggestionTestParams testParams) {
    manageDocument.closeDocument(testParams.getUri());
  }

}
