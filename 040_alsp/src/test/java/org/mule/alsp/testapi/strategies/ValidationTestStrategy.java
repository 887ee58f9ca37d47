/*
 * Runs diagnostics tests. It opens the file, waits for the server's end-of-diagnostics telemetry
 * event, and takes the diagnostics published for that URI. Each diagnostic becomes a 'line:char -
 * message' string, and the list is sorted. The strings are compared either with an expected-issues
 * file, rewritten first in rewrite mode, or with an inline list from the params. Exactly one of
 * those two sources must be set. Timing telemetry is recorded around the wait through the client
 * document service.
 */
package org.mule.alsp.testapi.strategies;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.services.LanguageServer;
import org.hamcrest.CoreMatchers;
import org.hamcrest.MatcherAssert;
import org.junit.Assert;
import org.mule.alsp.telemetry.TelemetryMessageTypes;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.TestUtils;
import org.mule.alsp.testapi.lsp.ClientTextDocumentService;
import org.mule.alsp.testapi.lsp.TestLanguageClient;
import org.mule.alsp.testapi.params.ValidationTestParams;

public class ValidationTestStrategy implements ITestStrategy<ValidationTestParams> {

  private final ManageDocumentStrategy manageDocument;
  private final ClientTextDocumentService clientTextDocumentService;
  /**
   * Matches the first line of an issue, such as '12:4 - Missing key'; lines that don't match
   * belong to the message of the issue above them.
   */
  private static final Pattern ERRORS_FILE_HEADER_PATTERN = Pattern.compile("\\d+:\\d+\\s-\\s.*");

  public ValidationTestStrategy(LanguageServer serverProxy, ClientTextDocumentService clientTextDocumentService) {
    manageDocument = new ManageDocumentStrategy(serverProxy);
    this.clientTextDocumentService = clientTextDocumentService;
  }

  @Override
  public void test(ValidationTestParams testParams) {
    try {
      // If both sources are set, or neither, the final branch throws IllegalArgumentException.
      if (testParams.getExpectedResultURI() != null && testParams.getValidationIssues() == null) {
        File errorsListFile = new File(testParams.getExpectedResultURI());
        if (testParams.isRewriteExpected()) {
          if (errorsListFile.exists()) {
            // Deleting and then recreating leaves an empty file at the same path, which the actual
            // issues then fill.
            errorsListFile.delete();
          }
          errorsListFile = new File(errorsListFile.toURI());
          errorsListFile.createNewFile();
        }
        List<String> issues = validationTest(testParams.getUri(), testParams.getName());

        if (testParams.isRewriteExpected()) {
          // Overwrites the file with the actual issues, so the comparison below reads them
          // straight back.
          FileUtils.writeLines(errorsListFile, issues, false);
        }

        List<String> expectedIssues = readFileOfExpectedIssues(errorsListFile);
        // is() compares the lists element by element, so order matters; this is why validationTest
        // sorts its output.
        MatcherAssert.assertThat(issues, CoreMatchers.is(expectedIssues));
      } else if (testParams.getExpectedResultURI() == null && testParams.getValidationIssues() != null) {
        List<String> issues = validationTest(testParams.getUri(), testParams.getName());
        MatcherAssert.assertThat(issues, CoreMatchers.is(testParams.getValidationIssues()));
      } else {
        throw new IllegalArgumentException("Should either be errorsFileURI or validationIssues");
      }
    } catch (IOException | InterruptedException | ExecutionException e) {
      e.printStackTrace();
      Assert.fail(e.getMessage());
      Thread.currentThread().interrupt();
    }
  }

  private List<String> readFileOfExpectedIssues(File errorsListFile) throws IOException {

    List<String> expectedIssues = new ArrayList<>();

    // A missing file means no issues are expected.
    if (!errorsListFile.exists()) {
      return expectedIssues;
    }

    List<String> lineList = Files.readAllLines(errorsListFile.toPath(), Charset.defaultCharset());

    for (String line : lineList) {
      if (line == null) {
        continue;
      }

      // For example, the lines '3:1 - Bad value' and 'expected string' join into one issue, '3:1 -
      // Bad value', a newline, then 'expected string'.
      if (ERRORS_FILE_HEADER_PATTERN.matcher(line).matches()) {
        expectedIssues.add(line);
      } else {
        // continuation line of a multi-line message: append to the previous issue
        int lastIndex = expectedIssues.size() - 1;
        String newLine = expectedIssues.get(lastIndex).concat("\n").concat(line);
        expectedIssues.set(lastIndex, newLine);
      }
    }

    return expectedIssues;
  }

  private List<String> validationTest(URI uri, String testName) throws IOException, InterruptedException, ExecutionException {

    // A future yielding null, used only as an argument to finishTimingAndTelemetry.
    CompletableFuture<List<String>> future = CompletableFuture.supplyAsync(() -> null);
    manageDocument.openDocument(uri);

    String uriString = TestUtils.patchUri(uri);

    // Starts timing under the patched URI string; startedAt must be handed back to
    // finishTimingAndTelemetry.
    long startedAt =
        clientTextDocumentService.startTimingAndTelemetry(uriString, TelemetryMessageTypes.BEGIN_ALSP_DIAGNOSTCS, true, true);

    // wait for end of diagnostic cycle telemetry event
    TestApi.getTelemetryManager().tryGetEvent(TestUtils.patchUri(uri), 1000L, TelemetryMessageTypes.END_DIAGNOSTIC, false);

    // Reads the diagnostics held by the test client's static handler, keyed by the same patched
    // URI that was used when opening the document.
    PublishDiagnosticsParams params = TestLanguageClient.validationHandler.tryGet(uriString);

    clientTextDocumentService.finishTimingAndTelemetry(uriString, TelemetryMessageTypes.END_ALSP_DIAGNOSTCS, startedAt,
                                                       future, true, true);

    ArrayList<String> issuesList = new ArrayList<>();

    // Messages are rewritten in place on the diagnostic objects: the patched form of the file's
    // parent directory URI is removed from each one.
    params.getDiagnostics().forEach(diagnostic -> {
      try {
        File tmpFile = new File(new URI(params.getUri()));
        URI tmpParentUri = tmpFile.getParentFile().toURI();

        diagnostic.setMessage(diagnostic.getMessage().replaceAll(TestUtils.patchUri(tmpParentUri), ""));
      } catch (URISyntaxException e) {
        e.printStackTrace();
      }

      // Uses the zero-based LSP start position of the range, giving strings such as '4:2 -
      // message'.
      issuesList.add(diagnostic.getRange().getStart().getLine() + ":" + diagnostic.getRange().getStart().getCharacter() + " - "
          + diagnostic.getMessage());
    });

    // This is a plain string sort, so '10:0 - x' comes before '9:0 - y'.
    Collections.sort(issuesList);

    return issuesList;
  }

  @Override
  public void cleanup(ValidationTestParams testParams) {
    // Releases the open taken in validationTest through the shared counter.
    manageDocument.closeDocument(testParams.getUri());
  }
}
