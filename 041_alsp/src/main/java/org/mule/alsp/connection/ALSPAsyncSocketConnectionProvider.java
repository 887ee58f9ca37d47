/*
 * Runs the language server in the same process and joins it to LSP4E through a loopback pair of
 * asynchronous NIO channels. The constructor binds a listening channel to a free loopback port,
 * starts a ClientAsync channel connecting to it, and blocks until the accept completes. start()
 * then turns the accepted channel into the streams an lsp4j Launcher serves the wrapped Anypoint
 * server on, and turns the connecting channel into the streams LSP4E reads and writes. stop() or
 * close() clears the plugin's ALS-initialized flag and closes those streams and the accepted
 * channel.
 */
package org.mule.alsp.connection;

import amf.core.client.platform.resource.ClientResourceLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.lsp4e.LanguageServerPlugin;
import org.eclipse.lsp4e.LoggingStreamConnectionProviderProxy;
import org.eclipse.lsp4e.server.StreamConnectionProvider;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.messages.Message;
import org.eclipse.lsp4j.jsonrpc.messages.NotificationMessage;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import org.mule.alsp.ALSPlugin;
import org.mule.alsp.extensions.directoryresolver.ComposableDirectoryResolver;
import org.mule.alsp.extensions.directoryresolver.DirectoryResolverManager;
import org.mule.alsp.extensions.resourcefinder.ResourceFinderManager;
import org.mule.alsp.extensions.resourcefinder.ResourceFinderWrapper;
import org.mule.alsp.helpers.LSUtils;
import org.mule.alsp.protocol.client.ALSNotificationsClient;
import org.mule.alsp.protocol.client.ALSPLanguageClientDecorator;
import org.mule.alsp.protocol.client.apb.ExchangeModulesDependencyFetcher;
import org.mule.alsp.protocol.server.ALSPLanguageServerWrapper;
import org.garletia.als.logger.EmptyLogger;
import org.garletia.als.logger.PrintLnLogger;
import org.garletia.als.server.JvmSerializationProps;
import org.garletia.als.server.lsp4j.LanguageClientWrapper;
import org.garletia.als.server.lsp4j.LanguageServerImpl;
import org.garletia.als.server.lsp4j.extension.ExtendedLanguageServer;
import org.garletia.als.server.lsp4j.internal.GsonConsumerBuilder;
import org.garletia.als.server.modules.diagnostic.DiagnosticNotificationsKind;
import org.garletia.anypoint.server.AnypointLanguageServerImpl;
import org.garletia.anypoint.server.platform.AnypointClientConnection;
import org.garletia.anypoint.server.platform.AnypointLanguageServerFactory;

public class ALSPAsyncSocketConnectionProvider implements StreamConnectionProvider, AutoCloseable {

	private static final Logger LOG = Logger.getLogger(ALSPAsyncSocketConnectionProvider.class.getName());

	/**
	 * Client ends of the pair, returned to LSP4E; they are built from clientSocketChannel in
	 * initializeLS and stay null until start() has run.
	 */
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Holds only a fixed UTF-8 message, so a reader gets those bytes and then end of stream.
	 */
	private InputStream errorStream;

	/**
	 * Ends of the accepted channel, which the Launcher reads requests from and writes replies to.
	 */
	private InputStream serverInputStream;
	private OutputStream serverOutputStream;

	private WorkspaceService workspace;
	private TextDocumentService textDocumentService;

	private Launcher<LanguageClient> launcher;
	private ExtendedLanguageServer server;
	private LanguageClient client;
	
	/**
	 * Explicit override set by setVerbose; null means isVerbose falls back to the LSP4E
	 * preference.
	 */
	private Boolean verbose = null;
	/**
	 * Channel produced by the accept; stop() closes it after the streams built on it.
	 */
	private AsynchronousSocketChannel openedSocket = null;

	/**
	 * clientSocketChannel is the connecting end, futureAsyncServer the pending accept and
	 * asyncServer the listener bound in the constructor.
	 */
	private AsynchronousSocketChannel clientSocketChannel;
	private Future<AsynchronousSocketChannel> futureAsyncServer;
	private AsynchronousServerSocketChannel asyncServer;
	
	public ALSPAsyncSocketConnectionProvider() {
		try {
			LOG.info("Initializing ALSPAsyncSocketConnectionProvider");
			LOG.info("Open server channel");
			asyncServer = AsynchronousServerSocketChannel.open();
			// Port 0 lets the system choose a free port; the chosen address is read back with
			// getLocalAddress and passed to ClientAsync.
			asyncServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(),0));
			
			LOG.info("Initiate accept");
			// The accept is started here but only awaited after ClientAsync has begun connecting,
			// because get() blocks until a peer connects and that peer is created by this same
			// thread.
			futureAsyncServer = asyncServer.accept();
			
			ClientAsync clientAsync = new ClientAsync(asyncServer.getLocalAddress());
			clientSocketChannel = clientAsync.getClientChannel();	
			// Blocks with no timeout; a failure before this assignment is logged by the catch and
			// leaves openedSocket null.
			openedSocket = futureAsyncServer.get();
			LOG.info("Accept completed");
			// The thread's run only cancels the connect future if it has not finished yet.
			clientAsync.start();
		} catch (Exception ex) {
			ALSPlugin.logError(ex);
		}
	}
	
	/**
	 * Needs the constructor to have completed the connection, since initializeLS builds streams
	 * from openedSocket and clientSocketChannel.
	 */
	public void start() throws IOException{
		initializeLS();
	}

	private void initializeLS() {
		LOG.fine("ALSPSocketConnectionProvider - getting streams");
		serverInputStream = Channels.newInputStream(openedSocket);
		serverOutputStream = Channels.newOutputStream(openedSocket);
		
		inputStream = Channels.newInputStream(clientSocketChannel);
		outputStream = Channels.newOutputStream(clientSocketChannel);
		
		errorStream = new ByteArrayInputStream("Error output on console".getBytes(StandardCharsets.UTF_8));
				
		// The ALS logger is chosen once from isVerbose, printing when verbose and silent
		// otherwise, with null settings.
		org.garletia.als.logger.Logger logger = isVerbose() ? PrintLnLogger.withSettings(null) : EmptyLogger.withSettings(null);

		// The same clientConnection goes to the factory and to JvmSerializationProps, and is later
		// connected to the decorated lsp4j client and to an ALSNotificationsClient.
		AnypointClientConnection<StringWriter> clientConnection = new AnypointClientConnection<>();
		ExchangeModulesDependencyFetcher dependencyFetcher = new ExchangeModulesDependencyFetcher("");
		
		LanguageServerImpl alsserver = new AnypointLanguageServerImpl(
				new AnypointLanguageServerFactory(clientConnection, dependencyFetcher)
						.withLogger(logger)
						.withNotificationKind(DiagnosticNotificationsKind.allTogether())
						.withSerializationProps(new JvmSerializationProps(clientConnection))
						.withDirectoryResolver(new ComposableDirectoryResolver(DirectoryResolverManager.instance()))
						.withAdditionalResourceLoaders(buildResourceLoaders()).withGovernanceMode(false).build());

		server = new ALSPLanguageServerWrapper(alsserver);

		// The Launcher reads JSON-RPC from serverInputStream and writes to serverOutputStream,
		// dispatching calls to the wrapped server, with Gson configured by GsonConsumerBuilder.
		Launcher.Builder<LanguageClient> builder = new Launcher.Builder<LanguageClient>()
				.configureGson(new GsonConsumerBuilder()).setLocalService(server)
				.setRemoteInterface(LanguageClient.class)
				.setInput(serverInputStream).setOutput(serverOutputStream);

		if (isVerbose()) {
			// When verbose, messages are traced to standard output.
			builder = builder.traceMessages(new PrintWriter(System.out));
		}

		launcher = builder.create();
		// getRemoteProxy gives a LanguageClient whose calls are sent over serverOutputStream; it
		// is decorated before the server side receives it.
		client = new ALSPLanguageClientDecorator(launcher.getRemoteProxy());

		LanguageClientWrapper clientWrapper = new LanguageClientWrapper(client);
		clientConnection.connect(clientWrapper);
		clientConnection.connectAls(new ALSNotificationsClient());

		textDocumentService = server.getTextDocumentService();
		workspace = server.getWorkspaceService();
		// startListening comes last so the client connections and the service fields are set
		// before incoming messages are read.
		launcher.startListening();
		
		LOG.info("ALSPSocketConnectionProvider - Listening");
	}

	/**
	 * Wraps each registered resource finder as an AMF ClientResourceLoader, keeping the manager's
	 * order; an empty registry gives an empty list.
	 */
	private static List<ClientResourceLoader> buildResourceLoaders() {
		List<ClientResourceLoader> clientResourceLoaders = ResourceFinderManager.instance().getResourceFinders()
				.stream().map(ResourceFinderWrapper::new).collect(Collectors.toList());
		return clientResourceLoaders;
	}
	
	@Override
	public void handleMessage(Message message, LanguageServer languageServer, URI rootURI) {

		// Only notifications have their params passed to LSUtils.fixParams; requests and responses
		// reach the default handling unchanged.
		if (message instanceof NotificationMessage) {
			NotificationMessage notifyMsg = (NotificationMessage) message;
			Object params = notifyMsg.getParams();
			LSUtils.fixParams(params);
		}

		StreamConnectionProvider.super.handleMessage(message, languageServer, rootURI);
	}

	@Override
	public void close() {
		stop();
	}

	/**
	 * Clears the flag first, then closes client streams, server streams and the accepted channel,
	 * nulling each so a second call skips it. A single catch covers every close, so an IOException
	 * ends the sequence at that step and is logged.
	 */
	public void stop() {
		LOG.info("Stopping ALSPSocketConnectionProvider");
		ALSPlugin.getDefault().setAlsInitialized(false);

		try {

			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}

			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}

			if (serverInputStream != null) {
				serverInputStream.close();
				serverInputStream = null;
			}

			if (serverOutputStream != null) {
				serverOutputStream.close();
				serverOutputStream = null;
			}

			if (openedSocket != null) {
				openedSocket.close();
				openedSocket = null;
			}
		} catch (IOException ex) {
			ALSPlugin.logError(ex);
		}

	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	@Override
	public @Nullable InputStream getErrorStream() {
		return errorStream;
	}

	public TextDocumentService getTextDocumentService() {
		return textDocumentService;
	}

	/**
	 * Two providers match only when both their input and output streams are equal; one whose
	 * inputStream is still null matches nothing but itself.
	 */
	@Override
	public boolean equals(Object object) {

		if (this == object)
			return true;
		if (object == null || getClass() != object.getClass())
			return false;

		ALSPAsyncSocketConnectionProvider that = (ALSPAsyncSocketConnectionProvider) object;

		if (inputStream != null) {
			if (inputStream.equals(that.inputStream) && outputStream.equals(that.outputStream))
				return true;
			else
				return false;
		} else {
			return false;
		}

	}

	/**
	 * Combines Object's identity hash with the current field values, so the result changes when
	 * start() or stop() reassigns these fields.
	 */
	@Override
	public int hashCode() {

		return Objects.hash(super.hashCode(), inputStream, outputStream, errorStream, serverInputStream,
				serverOutputStream, workspace, textDocumentService, launcher, server, client);
	}

	/**
	 * The value set by setVerbose wins; otherwise the LSP4E console-logging preference for this
	 * plugin's server id is read, and a missing LSP4E plugin or preference store gives false.
	 */
	public boolean isVerbose() {
		if (verbose != null) {
			return verbose;
		}

		if (LanguageServerPlugin.getDefault() == null) {
			return false;
		}

		IPreferenceStore store = LanguageServerPlugin.getDefault().getPreferenceStore();
		if (store == null) {
			return false;
		}

		return store.getBoolean(LoggingStreamConnectionProviderProxy.lsToConsoleLoggingId(ALSPlugin.getDefault().getServerId()));
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

}
