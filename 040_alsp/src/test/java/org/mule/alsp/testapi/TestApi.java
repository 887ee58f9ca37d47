/*
 * Runs language-server tests from the client side. A static block starts the plugin once against a
 * BundleContext whose methods return null or false or do nothing. Each instance then starts a
 * connection provider, builds an LSP client launcher over its streams, sends initialize, and wraps
 * the remote proxy in a LanguageServerProxy shared by the strategies. Each test method builds a
 * TestParams, picks a strategy by the params' exact class, records the params in a per-thread list
 * and runs it. Telemetry and timing switches go to one shared TestTelemetryManager.
 */
package org.mule.alsp.testapi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4e.server.StreamConnectionProvider;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.launch.LSPLauncher;
import org.eclipse.lsp4j.services.LanguageServer;
import org.mule.alsp.ALSPlugin;
import org.mule.alsp.connection.ALSPAsyncSocketConnectionProvider;
import org.mule.alsp.connection.ALSPSocketConnectionProvider;
import org.mule.alsp.testapi.lsp.LanguageServerProxy;
import org.mule.alsp.testapi.lsp.TestLanguageClient;
import org.mule.alsp.testapi.params.StructureTestPrams;
import org.mule.alsp.testapi.params.SuggestionTestParams;
import org.mule.alsp.testapi.params.TestParams;
import org.mule.alsp.testapi.params.ValidationTestParams;
import org.mule.alsp.testapi.strategies.ITestStrategy;
import org.mule.alsp.testapi.strategies.ManageDocumentStrategy;
import org.mule.alsp.testapi.strategies.StructureTestStrategy;
import org.mule.alsp.testapi.strategies.SuggestionTestStrategy;
import org.mule.alsp.testapi.strategies.ValidationTestStrategy;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.BundleListener;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceObjects;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

public class TestApi {
    /**
     * Relative to the working directory; warmup resolves its sample file against it.
     */
    public static final String ROOT_DIR = "src/test/resources/";

    /**
     * One instance shared by every TestApi and every thread; it is handed to each
     * LanguageServerProxy and TestLanguageClient, so all of them report into the same event
     * queues.
     */
    private static final TestTelemetryManager telemetryManager = new TestTelemetryManager();

    /**
     * Per-thread list of recorded params, created lazily by the first addInvocation on a thread,
     * so takeInvocations returns null on a thread that has recorded nothing.
     */
    private static final ThreadLocal<List<TestParams>> currentInocationParams = new ThreadLocal<>();

    /**
     * Static, so whichever instance ran getSilentMode last decides it for all instances;
     * TestTelemetryManager reads it to decide whether to print each event.
     */
    private static boolean verbose = true;

    static {
        // Runs once when the class loads, before any constructor; an exception from start is
        // printed and not rethrown, so loading still completes.
        try {
            // Start the plugin with a no-op bundle context
            new ALSPlugin().start(new BundleContext() {

                @Override
                public String getProperty(String key) {
                    return null;
                }

                @Override
                public Bundle getBundle() {
                    return null;
                }

                @Override
                public Bundle installBundle(String location, InputStream input) throws BundleException {
                    return null;
                }

                @Override
                public Bundle installBundle(String location) throws BundleException {
                    return null;
                }

                @Override
                public Bundle getBundle(long id) {
                    return null;
                }

                @Override
                public Bundle[] getBundles() {
                    return null;
                }

                @Override
                public void addServiceListener(ServiceListener listener, String filter) throws InvalidSyntaxException {
                }

                @Override
                public void addServiceListener(ServiceListener listener) {
                }

                @Override
                public void removeServiceListener(ServiceListener listener) {
                }

                @Override
                public void addBundleListener(BundleListener listener) {
                }

                @Override
                public void removeBundleListener(BundleListener listener) {
                }

                @Override
                public void addFrameworkListener(FrameworkListener listener) {
                }

                @Override
                public void removeFrameworkListener(FrameworkListener listener) {
                }

                @Override
                public ServiceRegistration<?> registerService(String[] clazzes, Object service,
                        Dictionary<String, ?> properties) {
                    return null;
                }

                @Override
                public ServiceRegistration<?> registerService(String clazz, Object service,
                        Dictionary<String, ?> properties) {
                    return null;
                }

                @Override
                public <S> ServiceRegistration<S> registerService(Class<S> clazz, S service,
                        Dictionary<String, ?> properties) {
                    return null;
                }

                @Override
                public <S> ServiceRegistration<S> registerService(Class<S> clazz, ServiceFactory<S> factory,
                        Dictionary<String, ?> properties) {
                    return null;
                }

                @Override
                public <S> ServiceReference<S> getServiceReference(Class<S> clazz) {
                    return null;
                }

                @Override
                public ServiceReference<?> getServiceReference(String clazz) {
                    return null;
                }

                @Override
                public <S> Collection<ServiceReference<S>> getServiceReferences(Class<S> clazz, String filter)
                        throws InvalidSyntaxException {
                    return null;
                }

                @Override
                public ServiceReference<?>[] getServiceReferences(String clazz, String filter)
                        throws InvalidSyntaxException {
                    return null;
                }

                @Override
                public ServiceReference<?>[] getAllServiceReferences(String clazz, String filter)
                        throws InvalidSyntaxException {
                    return null;
                }

                @Override
                public <S> S getService(ServiceReference<S> reference) {
                    return null;
                }

                @Override
                public boolean ungetService(ServiceReference<?> reference) {
                    return false;
                }

                @Override
                public <S> ServiceObjects<S> getServiceObjects(ServiceReference<S> reference) {
                    return null;
                }

                @Override
                public File getDataFile(String filename) {
                    return null;
                }

                @Override
                public Filter createFilter(String filter) throws InvalidSyntaxException {
                    return null;
                }

                @Override
                public Bundle getBundle(String location) {
                    return null;
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @return a TestTelemetryManager that manages and keeps list of TelemetryEvents
     *         for asynchronous testing
     */
    public static TestTelemetryManager getTelemetryManager() {
        return telemetryManager;
    }

    public static boolean isVerbose() {
        return verbose;
    }

    /**
     * Params without a URI are skipped and never recorded; the first recorded params on a thread
     * creates that thread's list.
     */
    public static void addInvocation(TestParams params) {
        if (params.getUri() == null) {
            return;
        }
        if (currentInocationParams.get() == null) {
            currentInocationParams.set(new ArrayList<>());
        }
        currentInocationParams.get().add(params);
    }

    /**
     * Returns the live per-thread list itself, not a copy, or null when this thread has recorded
     * nothing.
     */
    public static List<TestParams> takeInvocations() {
        return currentInocationParams.get();
    }

    /**
     * Drops this thread's list, so the next addInvocation on it starts a new one.
     */
    public static void incorrectCleanup() {
        currentInocationParams.remove();
    }

    /**
     * Delegates to the shared manager, whose flag is held per thread: a value set on one thread is
     * not seen here from another, and an unset thread reads false.
     */
    public static boolean isTelemetryEnabled() {
        return getTelemetryManager().isTelemetryEnabled();
    }

    public static void setTelemetryEnabled(boolean telemetryEnabled) {
        getTelemetryManager().setTelemetryEnabled(telemetryEnabled);
    }

    public static boolean isTimingsEnabled() {
        return getTelemetryManager().isTimingsEnabled();
    }

    public static void setTimingsEnabled(boolean timingsEnabled) {
        getTelemetryManager().setTimingsEnabled(timingsEnabled);
    }

    /**
     * Variables for Test API
     */
    private final LanguageServerProxy serverProxy;
    /**
     * Keyed by the exact runtime class of the params; test(T) looks up params.getClass(), so a
     * subclass of a registered params type finds no entry and gets null.
     */
    private final Map<Class<? extends TestParams>, ITestStrategy<? extends TestParams>> strategies = new HashMap<>();
    /**
     * Set by initializeStreamProvider before the provider starts, so close can still reach it.
     */
    private StreamConnectionProvider streamProvider = null;

    private ManageDocumentStrategy manageDocument;

    /**
     * Set by getSilentMode before getServerProxy reads it; null in silent mode, so the launcher
     * then gets no trace writer.
     */
    private PrintWriter logWriter;

    public TestApi() {
        // Connection, initialize and the strategies are all done by the delegated constructor; the
        // logger level below is raised only afterwards.
        this(new ALSPAsyncSocketConnectionProvider());
        Logger.getGlobal().setLevel(Level.FINE);
        ALSPlugin.isALSTelemetryEnabled();
        ALSPlugin.isTelemetryEnabled();
    }

    /**
     * Initialize the Language Server Client
     * 
     * @param streamProvider A connection to the Server
     */
    public TestApi(ALSPSocketConnectionProvider streamProvider) {
        // Must run first: it sets logWriter, which the launcher call two lines down reads.
        getSilentMode();
        ALSPlugin.getDefault().setAlsInitialized(true);

        // The verbose argument is false here, so a socket provider is set non-verbose whatever the
        // silent mode; the static flag only affects logWriter and telemetry printing.
        Launcher<LanguageServer> launcher = getServerProxy(streamProvider, logWriter, false);
        this.serverProxy = new LanguageServerProxy(launcher.getRemoteProxy(), telemetryManager);
        // Needs serverProxy from the line above, since every strategy is built around it.
        initliazeStrategies();

        try {
            // Short pause after initialize before the instance is used; an interruption is printed
            // and the thread's interrupt flag is restored.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Initialize the Language Server Client
     * 
     * @param streamProvider A connection to the Server
     */
    public TestApi(ALSPAsyncSocketConnectionProvider streamProvider) {
        // Same sequence as the socket-provider constructor: silent mode, launcher with initialize,
        // proxy, then strategies.
        getSilentMode();
        ALSPlugin.getDefault().setAlsInitialized(true);

        Launcher<LanguageServer> launcher = getServerProxy(streamProvider, logWriter, false);
        this.serverProxy = new LanguageServerProxy(launcher.getRemoteProxy(), telemetryManager);
        initliazeStrategies();

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Generates a Launcher for the streamProvider
     * 
     * @param streamProvider A connection to the Server
     * @param logWriter      A writer that can be logged to
     * @param verbose        If the client should log information to the
     *                       logwriter
     * @return the started and initialized launcher
     */
    public Launcher<LanguageServer> getServerProxy(ALSPSocketConnectionProvider streamProvider, PrintWriter logWriter,
            boolean verbose) {

        // Starts the provider before the launcher is built, since the launcher reads its input and
        // output streams.
        TestLanguageClient clientImpl = initializeStreamProvider(streamProvider, verbose);

        // The false argument turns off message validation; logWriter, when not null, receives the
        // JSON-RPC trace.
        Launcher<LanguageServer> launcher = LSPLauncher.createClientLauncher(clientImpl,
                streamProvider.getInputStream(), streamProvider.getOutputStream(), false, logWriter);

        // Listening must start before initialize is sent, or the response would never be read and
        // the 5-second wait would time out.
        launcher.startListening();

        // Sends initialize and blocks up to 5 seconds for the answer.
        getLauncher(launcher);

        return launcher;
    }

    /**
     * Private twin of the public overload for the async provider; only the no-argument path
     * reaches it through its constructor.
     */
    private Launcher<LanguageServer> getServerProxy(ALSPAsyncSocketConnectionProvider streamProvider,
            PrintWriter logWriter, boolean verbose) {

        TestLanguageClient clientImpl = initializeStreamProvider(streamProvider, verbose);

        Launcher<LanguageServer> launcher = LSPLauncher.createClientLauncher(clientImpl,
                streamProvider.getInputStream(), streamProvider.getOutputStream(), false, logWriter);

        launcher.startListening();

        getLauncher(launcher);

        return launcher;
    }

    /**
     * Shuts down the Language Server Connection and Client
     */
    public void close() {
        // Empties the static per-file activity map so a later TestApi does not see entries left by
        // this one.
        ManageDocumentStrategy.getConcurrentactivitiesforfile().clear();
        // The server is shut down before its streams are closed.
        serverProxy.shutdown();
        // Only a provider that implements AutoCloseable is closed; an exception on close is
        // printed and not rethrown.
        if (streamProvider instanceof AutoCloseable) {
            try {
                ((AutoCloseable) streamProvider).close();
                ((AutoCloseable) streamProvider).close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 
     * @param uri     The file path to open
     * @param content The content
     */
    public void openDocument(URI uri, String content) {
        // Uses the strategy built in initliazeStrategies unless setManageDocument replaced it.
        this.manageDocument.openDocument(uri, content);
    }

    /**
     * a generic test method base on parameters
     * 
     * @param <T>
     * @param params
     */
    @SuppressWarnings("unchecked")
    public <T extends TestParams> void test(T params) {
        // Example: a SuggestionTestParams finds SuggestionTestStrategy; a params class with no
        // entry gives null, and strategy.test then throws NullPointerException.
        ITestStrategy<T> stategy = (ITestStrategy<T>) this.strategies.get(params.getClass());
        test(stategy, params);
    }

    /**
     * Runs the test given the parameters
     * 
     * @param <T>      The type of this parameters
     * @param strategy The strategy to use with the given parameters to run our test
     * @param params   The parameters for this test
     */
    public <T extends TestParams> void test(ITestStrategy<T> strategy, T params) {
        // The strategy is attached before the params are recorded, so every recorded params
        // carries the strategy that ran it; params without a URI still run but are not recorded.
        params.setTestStrategy(strategy);
        addInvocation(params);
        strategy.test(params);
    }

    /**
     * Null params are ignored; otherwise uses the same exact-class lookup as test.
     */
    public <T extends TestParams> void cleanup(T params) {
        if (params != null) {
            @SuppressWarnings("unchecked")
            ITestStrategy<T> strategy = (ITestStrategy<T>) this.strategies.get(params.getClass());
            strategy.cleanup(params);
        }
    }

    /**
     * Runs a test on the uri and the expectedJSON contains an expected structure of
     * the uri
     * 
     * @param uri          The file uri
     * @param jsonUri      The expected uri's structure in json
     * @param testName     The name of the test
     */
    public void structureTest(URI uri, URI jsonUri, String testName, boolean rewriteExpected) {
        // The rewrite argument can be overridden by the environment or a system property, see
        // checkForGlobalRewrite.
        final StructureTestPrams params = TestParams.createStructureTestParams(uri, jsonUri, testName,
                checkForGlobalRewrite(rewriteExpected));
        test(params);
    }

    /**
     * 
     * @param uri             The uri to get suggestions on
     * @param proposalsFileURI The name of the expected proposals file
     * @param proposalItems   the list of expected proposal items strings
     * @param testName        The name of the test
     */
    public void suggestionsTest(URI uri, URI proposalsFileURI, List<String> proposalItems, String testName,
            boolean rewriteExpected) {

        final SuggestionTestParams params = TestParams.createSuggestionTestParams(uri, proposalsFileURI, proposalItems,
                testName, checkForGlobalRewrite(rewriteExpected));
        test(params);
    }

    /**
     * 
     * @param uri              The uri of the file to test
     * @param errorsFileURI    The name of the file containing the errors
     * @param validationIssues a list of validation errors
     * @param testName         The name of the test
     */
    public void validationTest(URI uri, URI errorsFileURI, List<String> validationIssues, String testName,
            boolean rewriteExpected) {

        final ValidationTestParams params = TestParams.createValidationTestParams(uri, errorsFileURI, validationIssues,
                testName,
                checkForGlobalRewrite(rewriteExpected));
        test(params);
    }

    // Utility Methods

    private void getSilentMode() {
        // Only the SILENT_ALS system property decides; the match ignores case, so "TRUE" also
        // silences, and a missing property means not silent.
        String silent = System.getenv("SILENT_ALS");
        silent = System.getProperty("SILENT_ALS");

        if (silent != null && "true".equalsIgnoreCase(silent)) {
            System.out.println("\n\n\n************************ SILENT *************\n\n\n");
            verbose = false;
            logWriter = null;
        } else {
            logWriter = new PrintWriter(System.out);
            System.out.println("\n\n\n************************ NOT SILENT *************\n\n\n");
            verbose = true;
        }
    }

    private TestLanguageClient initializeStreamProvider(StreamConnectionProvider streamProvider, boolean verbose) {

        // A new client per connection, reporting into the shared telemetry manager.
        TestLanguageClient clientImpl = new TestLanguageClient(telemetryManager);

        try {
            this.streamProvider = streamProvider;
            this.streamProvider.getErrorStream();
            streamProvider.equals(streamProvider);
            streamProvider.equals(this.streamProvider);
            streamProvider.equals(null);
            // Only a socket provider receives the verbose setting; an async provider gets none.
            if (streamProvider instanceof ALSPSocketConnectionProvider) {
                ((ALSPSocketConnectionProvider) streamProvider).getTextDocumentService();
                ((ALSPSocketConnectionProvider) streamProvider).setVerbose(verbose);
            }
            // An IOException from start is printed and the client is still returned, so the
            // launcher is then built over that provider's streams anyway.
            streamProvider.start();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return clientImpl;
    }

    private void getLauncher(Launcher<LanguageServer> launcher) {
        // Sent empty: no root URI or client capabilities are set.
        final InitializeParams initParams = new InitializeParams();
        try {
            // On timeout or failure the exception is printed and the current thread is marked
            // interrupted, so the constructor's following Thread.sleep(100) throws at once and is
            // caught there.
            launcher.getRemoteProxy()
                    .initialize(initParams)
                    .get(5L, TimeUnit.SECONDS);
            Thread.sleep(100);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    private void initliazeStrategies() {
        // One document strategy and three test strategies, all holding the same serverProxy.
        this.manageDocument = new ManageDocumentStrategy(serverProxy);
        strategies.put(SuggestionTestParams.class, new SuggestionTestStrategy(serverProxy));
        strategies.put(StructureTestPrams.class, new StructureTestStrategy(serverProxy));
        // The validation strategy also gets the text document service from the proxy.
        strategies.put(ValidationTestParams.class,
                new ValidationTestStrategy(serverProxy, serverProxy.getTextDocumentService()));
    }

    public void warmup() {
        try {
            // Fixed sample under ROOT_DIR; warmup runs one suggestions test on it with no expected
            // file and no rewrite unless the global override forces one.
            File temp = new File(ROOT_DIR + "suggestions/test_00.raml");
            boolean enabled = TestApi.isTelemetryEnabled();
            boolean timingEnabled = TestApi.isTimingsEnabled();
            // Telemetry and timings are off only for this thread while warming up; if the test
            // throws, the restore lines are skipped and both stay false on this thread.
            TestApi.setTelemetryEnabled(false);
            TestApi.setTimingsEnabled(false);
            suggestionsTest(temp.toURI(), null, new ArrayList<>(), "", false);
            TestApi.setTelemetryEnabled(enabled);
            TestApi.setTimingsEnabled(timingEnabled);
        } catch (Throwable e) {
            // warmup failures are ignored
        }
        try {
            // The one-second pause runs even when the warmup test failed.
            Thread.sleep(1000);
            System.out.println("\n\n##############\n\nFinished Warmup\n\n##############\n\n");
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

    }

    public ManageDocumentStrategy getManageDocument() {
        return manageDocument;
    }

    public void setManageDocument(ManageDocumentStrategy manageDocument) {
        this.manageDocument = manageDocument;
    }

    /**
     * Precedence: APIEDITOR_REWRITE_TESTS, then apieditor.rewrite.tests, then the argument;
     * Boolean.valueOf makes any non-blank value other than "true" in any case false, so an
     * environment value of "yes" forces false even when the argument is true.
     */
    private Boolean checkForGlobalRewrite(boolean defaultRewrite) {
        final String envRewrite = System.getenv("APIEDITOR_REWRITE_TESTS");
        if (StringUtils.isNotBlank(envRewrite)) {
            return Boolean.valueOf(envRewrite);
        }

        final String propertyRewrite = System.getProperty("apieditor.rewrite.tests");
        if (StringUtils.isNotBlank(propertyRewrite)) {
            return Boolean.valueOf(propertyRewrite);
        }

        return defaultRewrite;
    }

    public LanguageServerProxy getLanguageServerProxy() {
        return serverProxy;
    }
}
