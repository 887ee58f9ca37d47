/*
 * Opens an asynchronous client channel and starts connecting it to the given address when
 * constructed; run, once started as a thread, only cancels that attempt if it is still pending.
 */
package org.mule.alsp.connection;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.concurrent.Future;
import java.util.logging.Logger;

class ClientAsync extends Thread {
	private static final Logger LOG = Logger.getLogger(ClientAsync.class.getName());
	
	private AsynchronousSocketChannel client;
	private Future<Void> connectFuture;

	public ClientAsync(SocketAddress server) throws IOException {
		LOG.info("Open client channel");
		client = AsynchronousSocketChannel.open();
		LOG.info("Connect to server");
		// connect returns at once, so the caller can take the channel through getClientChannel
		// while the attempt completes.
		connectFuture = client.connect(server);
	}

	public void run() {
		if (!connectFuture.isDone()) {
			connectFuture.cancel(true);
		}
	}

	public void close() throws IOException {
		client.close();
	}

	public AsynchronousSocketChannel getClientChannel() {
		return client;
	}
}
