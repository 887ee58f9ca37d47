/*
 * Races a structure request against closing the same document. One thread runs the structure
 * check, waits two seconds and runs it again, while a second thread closes the document after one
 * second. The close therefore lands before the second check, which cannot start earlier than two
 * seconds in. Both strategies share one LanguageServerProxy built on the launcher's remote proxy.
 * The class-wide TestApi is created once before the test and closed once after it.
 */
package org.mule.alsp;

import java.io.PrintWriter;
import java.net.URI;

import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.services.LanguageServer;
import org.junit.AfterClass;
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
 * Runs structure requests while the document they refer to is being closed.
 */
public class EditorUriTest {
	/**
	 * Shared by every test in the class; stays null until startup runs.
	 */
	private static TestApi api = null;

	@BeforeClass
	public static void startup() {
		api = new TestApi();
	}

	@AfterClass
	public static void cleanup() {
		// The null check covers a startup that threw before assigning the field.
		if (api != null) {
			api.close();
		}
	}

	@Test
	public void cantFindEditorForUri() {
		String root = "structure/OAS20/structure/";
		PrintWriter logWriter = new PrintWriter(System.out);
		boolean verbose = true;

		URI uri = TestUtils.resolvedURI(root + "test001/api.yml");
		URI json = TestUtils.resolvedURI(root + "test001/api-yaml-outline.json");

		// Pairs the YAML document with its expected outline JSON from the same fixture folder.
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

		// An exception thrown here ends only this thread and is not rethrown by join, so it does
		// not fail the test.
		Runnable task1 = () -> {
			structureStrategy.test(params);

			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			structureStrategy.test(params);
		};

		Runnable task2 = () -> {
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			docStrategy.closeDocument(uri);
		};

		Thread thread1 = new Thread(task1);
		Thread thread2 = new Thread(task2);

		thread1.start();
		thread2.start();

		// Waiting for both threads keeps the race inside the test, before cleanup closes the
		// shared TestApi.
		try {
			thread1.join();
			thread2.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
