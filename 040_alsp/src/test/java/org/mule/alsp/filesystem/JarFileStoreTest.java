/*
 * Tests JarFileStore, which is built from a jar: URI whose part after "!/" names the entry. Name,
 * stream, local file and file info are checked for a jar that is never created, for a jar written
 * by JarUtils, and for a null URI. An unreadable or null location gives null results rather than
 * exceptions.
 */
package org.mule.alsp.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.runtime.CoreException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mule.alsp.testapi.JarUtils;

public class JarFileStoreTest {

	JarFileStore store;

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
		// The test never creates /localhost/a.jar, so this store points at an entry that cannot be
		// read.
		store = new JarFileStore(URI.create("jar:file:/localhost/a.jar!/b.raml"));
	}

	@After
	public void tearDown() throws Exception {

	}

	@Test
	public void testGetName() {
		// The name is the entry after "!/", here b.raml.
		assertEquals(FILE_IN_JAR, store.getName());
		// A null URI gives a null name, not an exception.
		store = new JarFileStore(null);
		assertNull(store.getName());
	}

	@Test
	public void testOpenInputStream() throws IOException {
		// Opening the entry of the missing jar yields null instead of throwing.
		InputStream is = store.openInputStream(0, null);
		assertNull(is);

		// Writes a real jar, so the store built from the returned URI can stream the entry.
		URI uri = JarUtils.create(JAR_FILE, FILE_IN_JAR, EXPECTED_BODY);

		store = new JarFileStore(uri);
		is = store.openInputStream(0, null);
		// The stream's text must equal the written body, including its CRLF breaks.
		assertNotNull(is);
		String resultBody = IOUtils.toString(is, Charset.defaultCharset());
		assertEquals(EXPECTED_BODY, resultBody);

		// A null URI also gives a null stream.
		store = new JarFileStore(null);
		is = store.openInputStream(0, null);
		assertNull(is);
	}

	@Test
	public void testToLocalFile() throws CoreException {
		// Returns null, so no local file is offered for a jar entry.
		assertNull(store.toLocalFile(0, null));
	}

	@Test
	public void testFetchInfo() {
		// Info comes from the store built from the URI of the missing jar in setUp.
		IFileInfo info = store.fetchInfo();

		assertNotNull(info);
		assertEquals(FILE_IN_JAR, info.getName());
		// Exists is expected to be true even though that jar was never written.
		assertEquals(Boolean.valueOf(true), Boolean.valueOf(info.exists()));
		assertEquals(Boolean.valueOf(false), Boolean.valueOf(info.isDirectory()));
		// Entries are reported as read-only.
		assertEquals(Boolean.valueOf(true), Boolean.valueOf(info.getAttribute(EFS.ATTRIBUTE_READ_ONLY)));
	}
}
