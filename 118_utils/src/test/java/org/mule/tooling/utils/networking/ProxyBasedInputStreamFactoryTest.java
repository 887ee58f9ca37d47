/*
 * Tests ProxyBasedInputStreamFactory.openStream against a local HttpServer that echoes the request
 * target and the X-Token header, so each test reads back what the server received. The
 * IProxyService and IProxyData objects are built with java.lang.reflect.Proxy. With no proxies the
 * request goes straight to the server. With an HTTP proxy, the same server plays the proxy and
 * receives the absolute URL. Error statuses are expected to surface as IOExceptions with fixed
 * messages.
 */
package org.mule.tooling.utils.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class ProxyBasedInputStreamFactoryTest {

    private HttpServer server;
    private String base;

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, and backlog 0 uses the
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            // The path suffix picks the status: "/missing" gives 404, "/auth" gives 407, and any
            // other path gives 200.
            int status = path.endsWith("/missing") ? 404 : path.endsWith("/auth") ? 407 : 200;
            // When a request has no X-Token header, getFirst returns null and the body reads
            // "token=null".
            byte[] body = ("seen " + path + " token=" + exchange.getRequestHeaders().getFirst("X-Token"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The host and port are read back from the bound server because port 0 was requested.
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void readsTheBodyDirectlyWhenNoProxyApplies() throws IOException {
        // With no proxies, select returns an empty array and isProxiesEnabled is false, so the
        // request goes directly to the server with the extra header.
        try (InputStream in = ProxyBasedInputStreamFactory.openStream(base + "/file", new NullProgressMonitor(),
                proxyService(), Map.of("X-Token", "t1"))) {
            assertEquals("seen /file token=t1", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void goesThroughTheHttpProxyOfTheService() throws IOException {
        // The test server itself serves as the HTTP proxy.
        IProxyData httpProxy = proxyData("HTTP", server.getAddress().getHostString(), server.getAddress().getPort());
        // the request names a host that is never resolved: the proxy gets the whole URL
        try (InputStream in = ProxyBasedInputStreamFactory.openStream("http://update.site.invalid/repo",
                new NullProgressMonitor(), proxyService(httpProxy), Map.of())) {
            // The server saw the absolute URL as the request target, which is how an HTTP proxy
            // receives requests. The token is null because the header map is empty.
            assertEquals("seen http://update.site.invalid/repo token=null",
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void errorStatusesBecomeIOExceptions() {
        IOException missing = assertThrows(IOException.class, () -> ProxyBasedInputStreamFactory
                .openStream(base + "/missing", new NullProgressMonitor(), proxyService(), Map.of()));
        // A 404 becomes an IOException whose message carries the status code.
        assertEquals("HTTP error : 404", missing.getMessage());
        IOException auth = assertThrows(IOException.class, () -> ProxyBasedInputStreamFactory
                .openStream(base + "/auth", new NullProgressMonitor(), proxyService(), Map.of()));
        // Status 407 gets its own message instead of the generic HTTP error message.
        assertEquals("Proxy Authentication required", auth.getMessage());
    }

    /**
     * A dynamic IProxyService: select returns the given proxies, and isProxiesEnabled reports
     * whether any were given. Every other method returns null.
     */
    private static IProxyService proxyService(IProxyData... proxies) {
        return (IProxyService) Proxy.newProxyInstance(IProxyService.class.getClassLoader(),
                new Class<?>[] { IProxyService.class }, (p, method, args) -> {
                    switch (method.getName()) {
                    case "select":
                        return proxies;
                    case "isProxiesEnabled":
                        return proxies.length > 0;
                    default:
                        return null;
                    }
                });
    }

    /**
     * A dynamic IProxyData that reports the given type, host and port and needs no authentication;
     * every other method returns null.
     */
    private static IProxyData proxyData(String type, String host, int port) {
        return (IProxyData) Proxy.newProxyInstance(IProxyData.class.getClassLoader(),
                new Class<?>[] { IProxyData.class }, (p, method, args) -> {
                    switch (method.getName()) {
                    case "getType":
                        return type;
                    case "getHost":
                        return host;
                    case "getPort":
                        // The handler returns the int boxed, and the proxy unboxes it for getPort.
                        return port;
                    case "isRequiresAuthentication":
                        return false;
                    default:
                        return null;
                    }
                });
    }
}
