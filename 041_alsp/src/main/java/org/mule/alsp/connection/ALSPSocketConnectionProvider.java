/*
 * Runs the language server in the same process and connects it to LSP4E through two plain TCP
 * sockets on localhost, managed with the plugin's shared socket server launcher. The constructor
 * starts that launcher. start() asks it for a future socket, opens a client socket to its port,
 * waits up to five seconds for the future and then builds an lsp4j Launcher over the future
 * socket's streams. The client socket's streams are the ones LSP4E uses through getInputStream and
 * getOutputStream. Every stream is buffered and wrapped in an ALSP socket stream, and stop() or
 * close() closes the streams before the sockets.
 */
package org.mule.alsp.connection;

import amf.core.client.platform.resource.ClientResourceLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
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

public class ALSPSocketConnectionProvider implements StreamConnectionProvider, AutoCloseable {

	private static final Logger LOG = Logger.getLogger(ALSPSocketConnectionProvider.class.getName());

	private InputStream inputStream;
	private OutputStream outputStream;
	private InputStream errorStream;

	private InputStream serverInputStream;
	private OutputStream serverOutputStream;

	private WorkspaceService workspace;
	private TextDocumentService textDocumentService;

	private Launcher<LanguageClient> launcher;
	private ExtendedLanguageServer server;
	private LanguageClient client;
	
	private Boolean verbose = null;
	/**
	 * socketClient is the end opened in start(), whose streams go to LSP4E; openedSocket comes
	 * from the launcher's future and carries the Launcher's traffic.
	 */
	private Socket socketClient = null;
	private Socket openedSocket = null;

	public ALSPSocketConnectionProvider() {
		LOG.info("Initializing ALSPSocketConnectionProvider");
		// start() later reads this launcher's port and asks it for the socket, so it is started
		// before any connection attempt.
		ALSPlugin.getSocketServerLauncher().start();
	}
	
	public void start() throws IOException{
		LOG.info("ALSPSocketConnectionProvider - prepare to connect");
		// The future is obtained before the client socket is opened and only awaited after that
		// socket exists.
		CompletableFuture<Socket> serverSocketComplete = ALSPlugin.getSocketServerLauncher().connect();
		try {
			LOG.info("ALSPSocketConnectionProvider - attempting to connect");
			// Opens the client end to the launcher's port; a refused connection throws IOException
			// into the catch below.
			socketClient = new Socket("localhost", ALSPlugin.getSocketServerLauncher().getServerPort());
			
			LOG.fine("ALSPSocketConnectionProvider - waiting to accept");
			// Waits at most 5 seconds; on timeout a TimeoutException goes to the catch and
			// initializeLS does not run.
			openedSocket = serverSocketComplete.get(5,TimeUnit.SECONDS);	
			initializeLS(serverSocketComplete);
		} catch (IOException | InterruptedException | ExecutionException | TimeoutException e) {
			// Each caught failure sets the current thread's interrupt flag, logs the error and
			// cancels the future, and start() returns without rethrowing, so the streams can
			// remain null.
			Thread.currentThread().interrupt();
			ALSPlugin.logError(e);
			serverSocketComplete.cancel(true);
		} 
	}

	/**
	 * The future is passed in only so it can be cancelled if getting a socket stream throws.
	 */
	private void initializeLS(CompletableFuture<Socket> serverSocketComplete) {
		try {
			LOG.fine("ALSPSocketConnectionProvider - getting streams");
			// Server streams for the Launcher; the output wrapper ignores a SocketException whose
			// message is exactly "Socket closed".
			serverInputStream = new ALSPSocketInputStream(new BufferedInputStream(openedSocket.getInputStream()));
			serverOutputStream = new ALSPSocketOutputStream(new BufferedOutputStream(openedSocket.getOutputStream()));
			
			// Client streams handed to LSP4E; output is buffered, so bytes reach the socket only
			// on flush or when the buffer fills.
			inputStream = new ALSPSocketInputStream(new BufferedInputStream(socketClient.getInputStream()));
			outputStream = new ALSPSocketOutputStream(new BufferedOutputStream(socketClient.getOutputStream()));
			
			errorStream = new ByteArrayInputStream("Error output on console".getBytes(StandardCharsets.UTF_8));
					
			org.garletia.als.logger.Logger logger = isVerbose() ? PrintLnLogger.withSettings(null) : EmptyLogger.withSettings(null);

			AnypointClientConnection<StringWriter> clientConnection = new AnypointClientConnection<>();
			ExchangeModulesDependencyFetcher dependencyFetcher = new ExchangeModulesDependencyFetcher("");
			
			// Builds the Anypoint server with diagnostics sent all together, directories resolved
			// through the registered resolvers, registered resource finders as extra loaders and
			// governance mode off.
			LanguageServerImpl alsserver = new AnypointLanguageServerImpl(
					new AnypointLanguageServerFactory(clientConnection, dependencyFetcher)
							.withLogger(logger)
							.withSerializationProps(new JvmSerializationProps(clientConnection))
							.withNotificationKind(DiagnosticNotificationsKind.allTogether())
							.withDirectoryResolver(new ComposableDirectoryResolver(DirectoryResolverManager.instance()))
							.withAdditionalResourceLoaders(buildResourceLoaders()).withGovernanceMode(false).build());

			server = new ALSPLanguageServerWrapper(alsserver);

			Launcher.Builder<LanguageClient> builder = new Launcher.Builder<LanguageClient>()
					.configureGson(new GsonConsumerBuilder()).setLocalService(server)
					.setRemoteInterface(LanguageClient.class)
					.setInput(serverInputStream).setOutput(serverOutputStream);

			if (isVerbose()) {
				builder = builder.traceMessages(new PrintWriter(System.out));
			}

			launcher = builder.create();
			// The remote proxy sends calls over serverOutputStream and is decorated before being
			// wrapped and connected to clientConnection along with an ALSNotificationsClient.
			client = new ALSPLanguageClientDecorator(launcher.getRemoteProxy());
			LanguageClientWrapper clientWrapper = new LanguageClientWrapper(client);
			clientConnection.connect(clientWrapper);
			clientConnection.connectAls(new ALSNotificationsClient());

			textDocumentService = server.getTextDocumentService();
			workspace = server.getWorkspaceService();
			// Reading begins only after clientConnection and the service fields are set.
			launcher.startListening();
			
			LOG.info("ALSPSocketConnectionProvider - Listening");
		} catch (IOException exc) {
			Thread.currentThread().interrupt();
			ALSPlugin.logError(exc);
			serverSocketComplete.cancel(true);
		} 
	}

	private static List<ClientResourceLoader> buildResourceLoaders() {
		List<ClientResourceLoader> clientResourceLoaders = ResourceFinderManager.instance().getResourceFinders()
				.stream().map(ResourceFinderWrapper::new).collect(Collectors.toList());
		return clientResourceLoaders;
	}

	@Override
	public void handleMessage(Message message, LanguageServer languageServer, URI rootURI) {

		// Notification params are passed to LSUtils.fixParams before the default handling; all
		// other messages pass through unchanged.
		if (message instanceof NotificationMessage) {
			NotificationMessage notifyMsg = (NotificationMessage) message;
			Object params = notifyMsg.getParams();
			LSUtils.fixParams(params);
		}

		StreamConnectionProvider.super.handleMessage(message, languageServer, rootURI);
	}

	
	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	@Override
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

			if (socketClient != null) {
				socketClient.close();
				socketClient = null;
			}

			if (openedSocket != null) {
				openedSocket.close();
				openedSocket = null;
			}
		} catch (IOException ex) {
			ALSPlugin.logError(ex);
		}

	}

	@Override
	public @Nullable InputStream getErrorStream() {
		return errorStream;
	}

	public TextDocumentService getTextDocumentService() {
		return textDocumentService;
	}

	/**
	 * Equal only when both stream fields match; an instance with a null inputStream equals nothing
	 * but itself.
	 */
	@Override
	public boolean equals(Object object) {

		if (this == object)
			return true;
		if (object == null || getClass() != object.getClass())
			return false;

		ALSPSocketConnectionProvider that = (ALSPSocketConnectionProvider) object;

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
	 * Mixes Object's identity hash with the current fields, which stop() and initializeLS
	 * reassign.
	 */
	@Override
	public int hashCode() {

		return Objects.hash(super.hashCode(), inputStream, outputStream, errorStream, serverInputStream,
				serverOutputStream, workspace, textDocumentService, launcher, server, client);
	}

	/**
	 * Lets try-with-resources shut the connection down through stop().
	 */
	@Override
	public void close() {
		stop();
	}

	/**
	 * setVerbose's value comes first, then the LSP4E console-logging preference for this plugin's
	 * server id; no LSP4E plugin or no store means false.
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
