/*
 * Tests JarDocumentProvider.createFileInfo with null input and with an input built from an entry
 * in a freshly written jar.
 */
package org.mule.alsp.filesystem;

import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.spy;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.internal.core.JarEntryFile;
import org.eclipse.jdt.internal.ui.javaeditor.JarEntryEditorInput;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.alsp.testapi.JarUtils;

@RunWith(MockitoJUnitRunner.class)
public class JarDocumentProviderTest {

	JarDocumentProvider documentProvider;
	JarEntryEditorInput input = null;
	@Mock
	JarEntryFile storage;

	final static String EXPECTED_BODY = "#%RAML 1.0\r\n"
			+ "\r\n"
			+ "title: test API\r\n"
			+ "\r\n"
			+ "/uri:\r\n"
			+ "  get:\r\n"
			+ "    responses:\r\n"
			+ "      200:\r\n"
			+ "        body:\r\n"
			+ "          application/json:\r\n"
			+ "            type: object";

	final static String FILE_IN_JAR = "b.raml";
	final static String JAR_FILE = "target/output.jar";

	@Before
	public void setUp() throws Exception {

	}

	@After
	public void tearDown() throws Exception {

	}

	@Test
	public void testCreateFileInfoObject() throws CoreException, IOException {
		documentProvider = new JarDocumentProvider();
		// Null input gives null file info and no exception.
		assertNull(documentProvider.createFileInfo(null));
		// The jar must exist on disk before the entry input is built from it.
		JarUtils.create(JAR_FILE, FILE_IN_JAR, EXPECTED_BODY);
		input = spy(new JarEntryEditorInput(JarUtils.createJarEntry(JAR_FILE, FILE_IN_JAR)));
		// The result is not asserted, so this call only has to complete without throwing.
		documentProvider.createFileInfo(input);
	}
}
