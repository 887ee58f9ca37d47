/*
 * Tests ALSPLanguageServerWrapper as a thin layer over a mocked LanguageServerImpl: each lifecycle
 * call is forwarded once to the server, and initialize also rewrites the root URI. A jar URI is
 * cut back to its archive root ending in "!/", while a plain file URI passes through unchanged.
 * The text document service the wrapper returns is an ALSPTextDocumentService rather than the
 * server's own object.
 */
package org.mule.alsp.protocol.server;

import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.alsp.protocol.ALSPTextDocumentService;
import org.garletia.als.server.lsp4j.LanguageServerImpl;
import org.garletia.als.server.lsp4j.extension.AlsInitializeParams;

@RunWith(MockitoJUnitRunner.class)
public class ALSPLanguageServerWrapperTest {
    @Mock
    LanguageServerImpl server;

    /**
     * Rebuilt in setUp for each test; the Mockito runner also gives each test a fresh mock, so
     * every times(1) check starts from zero calls.
     */
    ALSPLanguageServerWrapper wrapper = null;

    private static final String VALID_JAR = "jar:file:/localhost.jar!/a.raml";
    private static final String NON_JAR = "file:/localhost/a.raml";
    private static final String INVALID_JAR = "file:/localhost.jar!/a.raml";
    private static final String PARENT_VALID_JAR = "jar:file:/localhost.jar!/";
    private static final String PARENT_NON_JAR = "file:/localhost/";

    @Before
    public void setUp() throws Exception {
        wrapper = new ALSPLanguageServerWrapper(server);
    }

    @Test
    public void testInitialize() {
        AlsInitializeParams initializeParams = new AlsInitializeParams();

        initializeParams.setRootUri(PARENT_NON_JAR);
        wrapper.initialize(initializeParams);
        // A directory URI that is not a jar reaches the server unchanged.
        verify(server, times(1)).initialize(argThat(arg -> arg.getRootUri().equals(PARENT_NON_JAR)));

        // The same params object is reused and changed between calls, and times(n) counts every
        // recorded call whose argument satisfies the matcher, not only the latest one.
        initializeParams.setRootUri(VALID_JAR);
        wrapper.initialize(initializeParams);
        // The entry "a.raml" inside the jar is dropped, leaving "jar:file:/localhost.jar!/" as the
        // root the server sees.
        verify(server, times(2)).initialize(argThat(arg -> arg.getRootUri().equals(PARENT_VALID_JAR)));

        initializeParams.setRootUri(INVALID_JAR);
        wrapper.initialize(initializeParams);
        // Even without the "jar:" scheme, the "!/" separator is enough for the expected root to
        // match the jar root.
        verify(server, times(3)).initialize(argThat(arg -> arg.getRootUri().equals(PARENT_VALID_JAR)));
    }

    @Test
    public void testInitializedInitializedParams() {
        InitializedParams params = new InitializedParams();
        wrapper.initialized(params);
        verify(server, times(1)).initialized(params);
    }

    @Test
    public void testInitialized() {
        wrapper.initialized();
        // The no-argument overload forwards to the server with a null InitializedParams.
        verify(server, times(1)).initialized(null);
    }

    @Test
    public void testShutdown() {
        wrapper.shutdown();
        verify(server, times(1)).shutdown();
    }

    @Test
    public void testExit() {
        wrapper.exit();
        verify(server, times(1)).exit();
    }

    @Test
    public void testGetTextDocumentService() {
        TextDocumentService docService = wrapper.getTextDocumentService();
        verify(server, times(1)).getTextDocumentService();
        // The server's service is still fetched exactly once, but the caller receives it wrapped
        // in an ALSPTextDocumentService.
        assertTrue(docService instanceof ALSPTextDocumentService);
    }

    @Test
    public void testGetWorkspaceService() {
        wrapper.getWorkspaceService();
        verify(server, times(1)).getWorkspaceService();
    }
}
