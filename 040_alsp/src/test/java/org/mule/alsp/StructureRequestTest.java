/*
 * Sends structure requests in two patterns and checks that they still get answered. The first test
 * starts the same close-versus-structure race as EditorUriTest but does not wait for it to finish.
 * The second sends two documentSymbol requests back to back and waits up to five seconds for each.
 * It then asserts that the second result is non-null. Each test builds its own socket connection,
 * launcher and proxy from the shared TestApi created once in startup.
 */
package org.mule.alsp;

import java.io.PrintWriter;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.alsp.connection.ALSPSocketConnectionProvider;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.TestTelemetryManager;
import org.mule.alsp.testapi.TestUtils;
import org.mule.alsp.testapi.lsp.LanguageServerProxy;
import org.mule.alsp.testapi.params.StructureTestPrams;
import org.mule.alsp.testapi.params.TestParams;
import org.mule.alsp.testapi.strategies.ManageDocumentStrategy;
import org.mule.alsp.testapi.strategies.StructureTestStrategy;

/**
 * Test to make sure we don't prematurely cancel requests.
 */
public class StructureRequestTest {
	/**
	 * Created once in startup and shared by both tests.
	 */
	private static TestApi api = null;

	@BeforeClass
	public static void startup() {
		api = new TestApi();
	}

	@Test
	public void cantFindEditorForUri() {
		String root = "structure/OAS20/structure/";
		PrintWriter logWriter = new PrintWriter(System.out);
		boolean verbose = true;

		URI uri = TestUtils.resolvedURI(root + "test001/api.yml");
		URI json = TestUtils.resolvedURI(root + "test001/api-yaml-outline.json");

		StructureTestPrams params = TestParams.createStructureTestParams(uri,
				json, "", false);

		ALSPSocketConnectionProvider streamProvider = new ALSPSocketConnectionProvider();

		Launcher<LanguageServer> launcher = api.getServerProxy(streamProvider,
				logWriter, verbose);

		TestTelemetryManager telemetryManager = new TestTelemetryManager();

		LanguageServerProxy serverProxy = new LanguageServerProxy(
				launcher.getRemoteProxy(), telemetryManager);

		ManageDocumentStrategy docStrategy = new ManageDocumentStrategy(
				serverProxy);
		StructureTestStrategy structureStrategy = new StructureTestStrategy(
				serverProxy);

		// The second check starts at least two seconds in, after the one-second close in the other
		// task.
		Runnable task1 = () -> {
			structureStrategy.test(params);

			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			structureStrategy.test(params);
		};

		Runnable task2 = () -> {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			docStrategy.closeDocument(uri);
		};

		Thread thread1 = new Thread(task1);
		Thread thread2 = new Thread(task2);

		// Neither thread is joined, so the method returns right after starting them and both tasks
		// keep running on their own.
		thread1.start();
		thread2.start();
	}

	@Test
	public void badRequestTest() {
		String root = "structure/OAS20/structure/";
		PrintWriter logWriter = new PrintWriter(System.out);
		boolean verbose = true;

		URI uri = TestUtils.resolvedURI(root + "test001/api.yml");
		URI json = TestUtils.resolvedURI(root + "test001/api-yaml-outline.json");

		StructureTestPrams params = TestParams.createStructureTestParams(uri,
				json, "", false);

		ALSPSocketConnectionProvider streamProvider = new ALSPSocketConnectionProvider();

		Launcher<LanguageServer> launcher = api.getServerProxy(streamProvider,
				logWriter, verbose);

		TestTelemetryManager telemetryManager = new TestTelemetryManager();

		LanguageServerProxy serverProxy = new LanguageServerProxy(
				launcher.getRemoteProxy(), telemetryManager);

		// Both requests reuse this one parameter object, so they target the same document.
		DocumentSymbolParams symbolParams = new DocumentSymbolParams(
				new TextDocumentIdentifier(TestUtils.patchUri(params.getUri())));

		TextDocumentService decorated = serverProxy.getTextDocumentService();

		// Both requests are sent before either is awaited, so the second is already in flight
		// while the first is pending. Returning fut2 lets the caller wait on it again.
		Callable<Future<List<Either<SymbolInformation, DocumentSymbol>>>> task1 = () -> {
			Future<List<Either<SymbolInformation, DocumentSymbol>>> fut1 = decorated
					.documentSymbol(symbolParams);

			Future<List<Either<SymbolInformation, DocumentSymbol>>> fut2 = decorated
					.documentSymbol(symbolParams);

			try {
				// A TimeoutException is not caught here; since Callable.call may throw any
				// Exception, it reaches the outer catch.
				fut1.get(5, TimeUnit.SECONDS);
				fut2.get(5, TimeUnit.SECONDS);
			} catch (InterruptedException | ExecutionException e) {
				e.printStackTrace();
			}

			return fut2;
		};

		try {
			// If the inner wait succeeded, fut2 is already complete and this get returns at once.
			List<Either<SymbolInformation, DocumentSymbol>> list = task1.call()
					.get(5, TimeUnit.SECONDS);
			// AssertionError is an Error, not an Exception, so the catch below does not swallow a
			// failed assertion.
			Assert.assertNotNull(list);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
