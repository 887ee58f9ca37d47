/*
 * Checks the archive-URI helpers in LSUtils against fixed URI strings. isJarURI must recognize
 * URIs that point inside an archive, and fixURI must rewrite them into the jar:file: form.
 * getNameInArchive must pull out the entry path, and fixParams must apply the fixURI rewrite to
 * the URIs held by protocol parameter objects. Each test stands alone and uses only literal
 * inputs, so the expected strings record the exact canonical form the helpers must produce.
 */
package org.mule.alsp.helpers;

import static org.mule.alsp.helpers.LSUtils.fixParams;
import static org.mule.alsp.helpers.LSUtils.fixURI;
import static org.mule.alsp.helpers.LSUtils.getNameInArchive;
import static org.mule.alsp.helpers.LSUtils.isJarURI;

import java.net.URI;

import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.junit.Assert;
import org.junit.Test;

public class LSUtilsTest {
    /**
     * Canonical archive URI that fixURI and fixParams are expected to produce for inputs that
     * point at c.raml inside /a/b.jar.
     */
    static final String VALID_JAR_RAML = "jar:file:/a/b.jar!/c.raml";
    static final String VALID_JAR_RAML_SLASH = "jar:file:///a/b.jar!/c.raml";

    /**
     * The URI overload counts a URI as archive-based only when it has the !/ separator after an
     * archive name; the scheme alone does not decide, so jar:file:/a/b.raml is false while
     * file:/a/b.jar!/c.raml is true.
     */
    @Test
    public void testIsJarURIURI() {
        Assert.assertFalse(isJarURI(URI.create("file:/a/b.raml")));
        Assert.assertFalse(isJarURI(URI.create("jar:file:/a/b.raml")));

        Assert.assertTrue(isJarURI(URI.create("jar:file:/a/b.jar!/c.raml")));
        Assert.assertTrue(isJarURI(URI.create("file:/a/b.jar!/c.raml")));
        Assert.assertTrue(isJarURI(URI.create("jar:/a/b.jar!/c.raml")));
        // A .zip archive is accepted just like a .jar.
        Assert.assertTrue(isJarURI(URI.create("jar:/a/b.zip!/c.raml")));

        Assert.assertFalse(isJarURI(URI.create("file:///a/b.raml")));
        Assert.assertFalse(isJarURI(URI.create("jar:file:///a/b.raml")));

        Assert.assertTrue(isJarURI(URI.create("jar:file:///a/b.jar!/c.raml")));
        Assert.assertTrue(isJarURI(URI.create("file:///a/b.jar!/c.raml")));
        Assert.assertTrue(isJarURI(URI.create("jar:///a/b.jar!/c.raml")));
    }

    /**
     * Same cases as the URI overload, given as raw strings, in both the single-slash and
     * triple-slash file forms.
     */
    @Test
    public void testIsJarURIString() {
        Assert.assertFalse(isJarURI("file:/a/b.raml"));
        Assert.assertFalse(isJarURI("jar:file:/a/b.raml"));

        Assert.assertTrue(isJarURI("jar:file:/a/b.jar!/c.raml"));
        Assert.assertTrue(isJarURI("file:/a/b.jar!/c.raml"));
        Assert.assertTrue(isJarURI("jar:/a/b.jar!/c.raml"));

        Assert.assertFalse(isJarURI("file:///a/b.raml"));
        Assert.assertFalse(isJarURI("jar:file:///a/b.raml"));

        Assert.assertTrue(isJarURI("jar:file:///a/b.jar!/c.raml"));
        Assert.assertTrue(isJarURI("file:///a/b.jar!/c.raml"));
        Assert.assertTrue(isJarURI("jar:///a/b.jar!/c.raml"));
    }

    @Test
    public void testFixURIString() {
        Assert.assertEquals("file:/a/b.raml", fixURI("file:/a/b.raml"));
        Assert.assertEquals("jar:file:/a/b.raml", fixURI("jar:file:/a/b.raml"));

        Assert.assertEquals("jar:file:/a/b.jar!/c.raml", fixURI("jar:file:/a/b.jar!/c.raml"));
        Assert.assertEquals("jar:file:/a/b.jar!/c.raml", fixURI("file:/a/b.jar!/c.raml"));
        Assert.assertEquals("jar:file:/a/b.jar!/c.raml", fixURI("jar:/a/b.jar!/c.raml"));

        Assert.assertEquals("file:///a/b.raml", fixURI("file:///a/b.raml"));
        Assert.assertEquals("jar:file:///a/b.raml", fixURI("jar:file:///a/b.raml"));

        Assert.assertEquals("jar:file:///a/b.jar!/c.raml", fixURI("jar:file:///a/b.jar!/c.raml"));
        Assert.assertEquals("jar:file:///a/b.jar!/c.raml", fixURI("file:///a/b.jar!/c.raml"));
        Assert.assertEquals("jar:file:///a/b.jar!/c.raml", fixURI("jar:///a/b.jar!/c.raml"));

        // When a full jar:file: URI is embedded after some other prefix, only the embedded URI
        // survives: file:/a/jar:file:/a/b.jar!/c.raml reduces to jar:file:/a/b.jar!/c.raml.
        Assert.assertEquals("jar:file:/a/b.jar!/c.raml", fixURI("file:/a/jar:file:/a/b.jar!/c.raml"));
        Assert.assertEquals("jar:file:/a/b.jar!/c.raml", fixURI("jar:file:/a/jar:file:/a/b.jar!/c.raml"));
        Assert.assertEquals("jar:file:/a/b.jar!/c.raml", fixURI("file:/jar:file:/a/b.jar!/c.raml"));

        // The result follows the embedded URI's slash style, not the outer prefix's: a
        // triple-slash prefix around a single-slash jar URI yields the single-slash form, and the
        // next group shows the reverse.
        Assert.assertEquals("jar:file:/a/b.jar!/c.raml", fixURI("file:///a/jar:file:/a/b.jar!/c.raml"));
        Assert.assertEquals("jar:file:/a/b.jar!/c.raml", fixURI("jar:file:///a/jar:file:/a/b.jar!/c.raml"));
        Assert.assertEquals("jar:file:/a/b.jar!/c.raml", fixURI("file:///jar:file:/a/b.jar!/c.raml"));

        Assert.assertEquals("jar:file:///a/b.jar!/c.raml", fixURI("file:///a/jar:file:///a/b.jar!/c.raml"));
        Assert.assertEquals("jar:file:///a/b.jar!/c.raml", fixURI("jar:file:///a/jar:file:///a/b.jar!/c.raml"));
        Assert.assertEquals("jar:file:///a/b.jar!/c.raml", fixURI("file:///jar:file:///a/b.jar!/c.raml"));
    }

    /**
     * Both overloads return the entry path after !/ (c.raml here) and return null for a URI with
     * no archive part or for a null argument.
     */
    @Test
    public void testGetNameInArchive() {
        Assert.assertEquals("c.raml", getNameInArchive("jar:file:/a/b.jar!/c.raml"));
        Assert.assertNull(getNameInArchive("file:/c.raml"));
        Assert.assertNull(getNameInArchive((String) null));

        Assert.assertEquals("c.raml", getNameInArchive(URI.create("jar:file:/a/b.jar!/c.raml")));
        Assert.assertNull(getNameInArchive(URI.create("file:/c.raml")));
        Assert.assertNull(getNameInArchive((URI) null));
    }

    /**
     * fixParams rewrites the document URI inside the parameter object in place: an already
     * canonical URI is left as it is, and file:/a/b.jar!/c.raml, set afterwards, becomes
     * VALID_JAR_RAML on the next call.
     */
    @Test
    public void testFixParamsObject() {
        final DidOpenTextDocumentParams didOpenParams =
                new DidOpenTextDocumentParams(new TextDocumentItem(VALID_JAR_RAML, "", 0, ""));
        final DocumentSymbolParams symbolParams = new DocumentSymbolParams(new TextDocumentIdentifier(VALID_JAR_RAML));
        fixParams(didOpenParams);
        fixParams(symbolParams);
        Assert.assertEquals(VALID_JAR_RAML, didOpenParams.getTextDocument().getUri());
        Assert.assertEquals(VALID_JAR_RAML, symbolParams.getTextDocument().getUri());
        didOpenParams.getTextDocument().setUri("file:/a/b.jar!/c.raml");
        symbolParams.getTextDocument().setUri("file:/a/b.jar!/c.raml");
        fixParams(didOpenParams);
        fixParams(symbolParams);
        Assert.assertEquals(VALID_JAR_RAML, didOpenParams.getTextDocument().getUri());
        Assert.assertEquals(VALID_JAR_RAML, symbolParams.getTextDocument().getUri());
    }

    /**
     * PublishDiagnosticsParams holds its URI directly rather than in a text document identifier,
     * and fixParams is expected to rewrite that field in the same way.
     */
    @Test
    public void testFixParamsPublishDiagnosticsParams() {
        final PublishDiagnosticsParams params = new PublishDiagnosticsParams();
        params.setUri(VALID_JAR_RAML);
        fixParams(params);
        Assert.assertEquals(VALID_JAR_RAML, params.getUri());
        params.setUri("file:/a/b.jar!/c.raml");
        fixParams(params);
        Assert.assertEquals(VALID_JAR_RAML, params.getUri());
    }
}
