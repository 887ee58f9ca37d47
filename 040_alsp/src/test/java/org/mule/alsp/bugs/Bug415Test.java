/*
 * Checks the exact completion snippet the server offers for a "contact" entry in JSON documents.
 * Each test opens a fixture through the shared TestApi and requests completion at a fixed
 * position. It then picks the item labelled "contact" and compares its filter text character for
 * character. One test checks that the snippet follows the file's line separator, CRLF or LF. The
 * other checks that the tab depth follows the cursor column. The API and its proxy are built once
 * over a socket connection and shared by both tests.
 */
package org.mule.alsp.bugs;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.alsp.connection.ALSPSocketConnectionProvider;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.TestUtils;
import org.mule.alsp.testapi.lsp.LanguageServerProxy;
import org.mule.alsp.testapi.params.SuggestionTestParams;
import org.mule.alsp.testapi.params.TestParams;

/**
 * Checks the line separators and indentation of the completion text offered
 * for JSON documents.
 */

public class Bug415Test {
	private static TestApi api = null;
	private static LanguageServerProxy proxy = null;

	@BeforeClass
	public static void startup() {
		api = new TestApi(new ALSPSocketConnectionProvider());
		// The proxy is taken from the same TestApi that opens the documents, so completion
		// requests see the opened content.
		proxy = api.getLanguageServerProxy();
	}

	/**
	 * Resolves the path against the working directory, reads the file and sends it to the server
	 * as open. The returned params carry only the URI.
	 */
	private TestParams openDocument(String path) {
		SuggestionTestParams testParams = new SuggestionTestParams();
		File jsonAPI;

		// Printing the working directory shows where the relative fixture paths below are
		// resolved.
		System.out.println(new File("").getAbsolutePath());

		jsonAPI = new File(path);

		testParams.setUri(jsonAPI.toURI());

		String content = TestUtils.readFile(testParams.getUri());

		api.openDocument(testParams.getUri(), content);

		return testParams;
	}

	@Test
	public void testJSONIdentation()
			throws InterruptedException, ExecutionException {
		TestParams testParams = openDocument(
				"src/test/resources/bugs/415/rootCRLF.json");

		CompletionParams params = new CompletionParams(
				new TextDocumentIdentifier(TestUtils.patchUri(testParams.getUri())),
				new Position(5, 2));
		// Expects the list side of the Either; if the server answered with the other side, getLeft
		// is null and the stream call throws.
		List<CompletionItem> items = (List<CompletionItem>) proxy
				.getTextDocumentService().completion(params).get().getLeft();
		CompletionItem item = items.stream()
				.filter(i -> "contact".equals(i.getLabel())).findFirst()
				.orElse(null);

		Assert.assertNotNull(item);
		// With the cursor at column 2, the closing brace gets two tabs and the inner value three,
		// and every break is CRLF.
		Assert.assertEquals("\"contact\": {\r\n\t\t\t\"$1\"\r\n\t\t}\r\n",
				item.getFilterText());

		// Repeat with LF line separator
		testParams = openDocument("src/test/resources/bugs/415/root.json");
		params = new CompletionParams(
				new TextDocumentIdentifier(TestUtils.patchUri(testParams.getUri())),
				new Position(5, 2));
		items = (List<CompletionItem>) proxy.getTextDocumentService()
				.completion(params).get().getLeft();
		item = items.stream().filter(i -> "contact".equals(i.getLabel()))
				.findFirst().orElse(null);

		Assert.assertNotNull(item);
		Assert.assertEquals("\"contact\": {\n\t\t\t\"$1\"\n\t\t}\n",
				item.getFilterText());
	}

	@Test
	public void testJSONIdentationLevels()
			throws InterruptedException, ExecutionException {
		TestParams testParams = openDocument(
				"src/test/resources/bugs/415/root-4tab-parent.json");

		CompletionParams params = new CompletionParams(
				new TextDocumentIdentifier(TestUtils.patchUri(testParams.getUri())),
				new Position(5, 4));
		List<CompletionItem> items = (List<CompletionItem>) proxy
				.getTextDocumentService().completion(params).get().getLeft();
		CompletionItem item = items.stream()
				.filter(i -> "contact".equals(i.getLabel())).findFirst()
				.orElse(null);

		Assert.assertNotNull(item);
		Assert.assertEquals("\"contact\": {\n\t\t\t\t\t\"$1\"\n\t\t\t\t}\n",
				item.getFilterText());

		// Repeat with a lower level in parents
		testParams = openDocument(
				"src/test/resources/bugs/415/root-4tab-parent.json");

		params = new CompletionParams(
				new TextDocumentIdentifier(TestUtils.patchUri(testParams.getUri())),
				new Position(5, 2));
		items = (List<CompletionItem>) proxy.getTextDocumentService()
				.completion(params).get().getLeft();
		item = items.stream().filter(i -> "contact".equals(i.getLabel()))
				.findFirst().orElse(null);

		Assert.assertNotNull(item);
		Assert.assertEquals("\"contact\": {\n\t\t\t\"$1\"\n\t\t}\n",
				item.getFilterText());

	}

}
