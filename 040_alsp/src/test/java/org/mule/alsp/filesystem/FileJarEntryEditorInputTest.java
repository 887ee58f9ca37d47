/*
 * Checks that FileJarEntryEditorInput wraps a JarEntryEditorInput and exposes a URI inside the
 * jar. setUp writes a real jar at target/output.jar containing b.raml with a fixed RAML body. It
 * then wraps a spied JarEntryEditorInput for that entry, so tests can count calls delegated to it.
 * The adapter tests resolve the entry to a jar: URI, read it back and compare it byte for byte
 * with the body. The remaining tests confirm that name, storage, persistable, exists and hashCode
 * come from the wrapped input.
 */
package org.mule.alsp.filesystem;

import static org.hamcrest.CoreMatchers.instanceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Paths;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.internal.core.JarEntryFile;
import org.eclipse.jdt.internal.ui.javaeditor.JarEntryEditorInput;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.alsp.helpers.LSUtils;
import org.mule.alsp.testapi.JarUtils;
import org.mule.alsp.testapi.TestApi;
import org.mule.alsp.testapi.TestUtils;

@RunWith(MockitoJUnitRunner.class)
public class FileJarEntryEditorInputTest {

	FileJarEntryEditorInput editorInput = null;
	JarEntryEditorInput input = null;
	@Mock
	IFile file;
	@Mock
	JarEntryFile storage;
	URI uri;

	/**
	 * The CRLF line breaks are part of the expected body, and the read-back text must match them
	 * exactly.
	 */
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
		// Rebuilds the jar before each test and keeps the returned URI for the structure check in
		// testGetAdapter.
		uri = JarUtils.create(JAR_FILE, FILE_IN_JAR, EXPECTED_BODY);
		// Spied so that verify can count calls the wrapper forwards to it.
		input = spy(new JarEntryEditorInput(JarUtils.createJarEntry(JAR_FILE, FILE_IN_JAR)));
		editorInput = new FileJarEntryEditorInput(input);
	}

	@After
	public void tearDown() throws Exception {

	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void testGetAdapter() throws IOException {

		// A null type and an unrelated class both give no adapter; only JarLocationProvider is
		// expected to resolve.
		Object result = editorInput.getAdapter(null);
		assertNull(result);
		result = editorInput.getAdapter(file.getClass());
		assertNull(result);
		result = editorInput.getAdapter(FileJarEntryEditorInput.JarLocationProvider.class);
		assertNotNull(result);
		assertThat(result, instanceOf(FileJarEntryEditorInput.JarLocationProvider.class));
		// The expected URI is the working directory's file URI with "file:" removed, then jar path
		// and entry appended; for example file:/w/ gives jar:/w/target/output.jar!/b.raml.
		assertEquals(URI.create("jar:" + new File("").toURI().toString().replaceAll("file:", "")
				+ JAR_FILE + "!/" + FILE_IN_JAR), ((FileJarEntryEditorInput.JarLocationProvider)result).getURI(null));
		URI expectedURI = LSUtils.fixURI(((FileJarEntryEditorInput.JarLocationProvider)result).getURI(null));
		// Reads the entry through the adjusted URI in the default charset and must reproduce the
		// body written in setUp.
		String body = IOUtils.toString(expectedURI, Charset.defaultCharset().displayName());
		assertEquals(EXPECTED_BODY, body);

		String base = "jar/";
		TestApi api = new TestApi();
		api.structureTest(uri,
				TestUtils.resolvedURI(base + "outline.json"),
				"", false);
	}

	@Test
	public void testGetToolTipText() {
		Object result = editorInput.getAdapter(FileJarEntryEditorInput.JarLocationProvider.class);
		assertNotNull(result);
		assertThat(result, instanceOf(FileJarEntryEditorInput.JarLocationProvider.class));
		// The tooltip joins the absolute jar path and the entry name, e.g.
		// /w/target/output.jar/b.raml on a Unix path.
		assertEquals(Paths.get(new File(JAR_FILE).getAbsolutePath(), FILE_IN_JAR).toString(), editorInput.getToolTipText());
	}

	@Test
	public void testGetStorage() throws CoreException {
		IStorage stg = editorInput.getStorage();
		assertNotNull(stg);
		assertThat(stg, instanceOf(JarEntryFile.class));
		// Storage comes from exactly one call on the wrapped input.
		verify(input, times(1)).getStorage();
	}

	@Test
	public void testGetName() throws CoreException {
		String actual = editorInput.getName();
		assertEquals(FILE_IN_JAR, actual);
		verify(input, times(1)).getName();
	}

	@Test
	public void testEquals() {
		// Makes no assertion; the test passes as long as equals(null) throws nothing.
		editorInput.equals(null);
	}

	@Test
	public void testHashCode() {
		int hash = editorInput.hashCode();
		// The wrapper's hash equals the wrapped input's hash.
		assertEquals(input.hashCode(), hash);
	}

	@Test
	public void testGetPersistable() {
		editorInput.getPersistable();
		verify(input, times(1)).getPersistable();
	}

	@Test
	public void testExists() {
		boolean result = editorInput.exists();
		verify(input, times(1)).exists();
		// True because setUp has just written the jar holding the entry.
		assertTrue(result);
	}

	@Test
	public void testToString() {
		String result = editorInput.toString();
		assertNotNull(result);
	}
}
