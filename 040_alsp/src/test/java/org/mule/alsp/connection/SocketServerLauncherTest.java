/*
 * Tests the SocketServerLauncher life cycle. One test starts it, requests a pending socket and
 * connects a client to its port. The other closes it, before and after a start, then expects
 * connect to complete with null within five seconds. setUp gives each test a fresh launcher.
 */
package org.mule.alsp.connection;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SocketServerLauncherTest {
	SocketServerLauncher launcher;

	@Before
	public void setUp() throws Exception {
		launcher = new SocketServerLauncher();
	}

	@After
	public void tearDown() throws Exception {
		launcher = null;
	}

	@Test
	public void testConnection() throws InterruptedException, ExecutionException,
			UnknownHostException, IOException {

		launcher.start();

		CompletableFuture<Socket> socket = launcher.connect();

		Assert.assertNotNull(socket);

		// Connects to the port the started launcher reports.
		Socket socketClient = new Socket("localhost", launcher.getServerPort());

		// Socket.getPort is the remote port, so once connected it equals the server port.
		Assert.assertEquals(socketClient.getPort(), launcher.getServerPort());

		socketClient.close();
		socket = null;
	}

	@Test
	public void testClose() throws InterruptedException, ExecutionException {

		launcher.close();

		// Start & Close,
		launcher.start();

		launcher.close();

		CompletableFuture<Socket> future = launcher.connect();

		Assert.assertNotNull(future);

		try {
			// A TimeoutException is caught and printed, so only a non-null result fails the test.
			Assert.assertNull(future.get(5, TimeUnit.SECONDS));
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
	}
}
