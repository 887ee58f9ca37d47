// Stand-in for a server that can't be had: the CloudHub deployment service, answering on loopback from what it holds.
package loopback.cloudhub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Serves http://127.0.0.1:{port}/cloudhub/api/ for the bearers of the tokens it was given: "applications" (GET: the
 * bearer's, POST: creates one on a free domain), "applications/domains/{domain}" (availability),
 * "applications/{domain}" (GET, PUT), ".../deploy" (takes the archive), ".../status" (START or STOP), "account" (the
 * bearer's environments) and "mule-versions". An unknown bearer gets 401; another user's application, 403.
 */
public class CloudHubServer implements AutoCloseable {

  private final ObjectMapper mapper = new ObjectMapper();
  private final Map<String, String> users = new ConcurrentHashMap<>();
  private final Map<String, Map<String, Object>> accounts = new ConcurrentHashMap<>();
  private final Map<String, Map<String, Object>> applications = new ConcurrentHashMap<>();
  private final Map<String, String> owners = new ConcurrentHashMap<>();
  private final Map<String, byte[]> archives = new ConcurrentHashMap<>();
  private final List<String> versions = new ArrayList<>();
  private final HttpServer server;

  public CloudHubServer(String... muleVersions) throws IOException {
    versions.addAll(List.of(muleVersions));
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/cloudhub/api/", this::handle);
    server.start();
  }

  /** The service's base URL, without a trailing "/". */
  public String url() {
    return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/cloudhub";
  }

  /** Lets the bearer of this token in as that user. */
  public void grant(String token, String username) {
    users.put(token, username);
    accounts.computeIfAbsent(username, u -> new LinkedHashMap<>(Map.of("environments", new ArrayList<>())));
  }

  /** An environment of the user's account; the active one when so marked. */
  @SuppressWarnings("unchecked")
  public void addEnvironment(String username, String id, String name, boolean active) {
    Map<String, Object> account = accounts.get(username);
    ((List<Object>) account.get("environments")).add(Map.of("id", id, "name", name));
    if (active) {
      account.put("activeEnvironment", id);
    }
  }

  /** The application of that domain as it was last written, or null. */
  public Map<String, Object> application(String domain) {
    return applications.get(domain);
  }

  /** The archive last deployed to that domain, or null. */
  public byte[] archive(String domain) {
    return archives.get(domain);
  }

  @Override
  public void close() {
    server.stop(0);
  }

  @SuppressWarnings("unchecked")
  private void handle(HttpExchange exchange) throws IOException {
    try (exchange) {
      String path = URLDecoder.decode(exchange.getRequestURI().getPath().substring("/cloudhub/api/".length()),
          StandardCharsets.UTF_8);
      String method = exchange.getRequestMethod();
      String authorization = exchange.getRequestHeaders().getFirst("Authorization");
      String user = authorization != null && authorization.startsWith("Bearer ")
          ? users.get(authorization.substring("Bearer ".length())) : null;
      if (user == null) {
        send(exchange, 401, Map.of("message", "Unauthorized"));
        return;
      }
      byte[] body = exchange.getRequestBody().readAllBytes();
      String[] parts = path.split("/");
      if (path.equals("account")) {
        send(exchange, 200, accounts.get(user));
      } else if (path.equals("mule-versions")) {
        send(exchange, 200, versions);
      } else if (path.equals("applications") && method.equals("GET")) {
        List<Object> own = new ArrayList<>();
        owners.forEach((domain, owner) -> {
          if (owner.equals(user)) {
            own.add(applications.get(domain));
          }
        });
        send(exchange, 200, own);
      } else if (path.equals("applications") && method.equals("POST")) {
        Map<String, Object> application = mapper.readValue(body, Map.class);
        String domain = (String) application.get("domain");
        if (domain == null || owners.putIfAbsent(domain, user) != null) {
          send(exchange, 409, Map.of("message", "Domain " + domain + " is not available"));
          return;
        }
        application.put("status", "UNDEPLOYED");
        applications.put(domain, application);
        send(exchange, 201, application);
      } else if (parts.length == 3 && parts[0].equals("applications") && parts[1].equals("domains")) {
        send(exchange, 200, Map.of("available", !owners.containsKey(parts[2])));
      } else if (parts.length >= 2 && parts[0].equals("applications")) {
        String domain = parts[1];
        if (!owners.containsKey(domain)) {
          send(exchange, 404, Map.of("message", "No application " + domain));
        } else if (!owners.get(domain).equals(user)) {
          send(exchange, 403, Map.of("message", "Application " + domain + " belongs to another account"));
        } else {
          Map<String, Object> application = applications.get(domain);
          String action = parts.length == 3 ? parts[2] : "";
          if (action.isEmpty() && method.equals("GET")) {
            send(exchange, 200, application);
          } else if (action.isEmpty() && method.equals("PUT")) {
            application.putAll(mapper.readValue(body, Map.class));
            send(exchange, 200, application);
          } else if (action.equals("deploy") && method.equals("POST")) {
            archives.put(domain, body);
            application.put("status", "DEPLOYED");
            send(exchange, 200, application);
          } else if (action.equals("status") && method.equals("POST")) {
            Object status = mapper.readValue(body, Map.class).get("status");
            if ("START".equals(status) && archives.containsKey(domain)) {
              application.put("status", "STARTED");
            } else if ("STOP".equals(status)) {
              application.put("status", "UNDEPLOYED");
            } else {
              send(exchange, 400, Map.of("message", "Cannot " + status + " " + domain));
              return;
            }
            send(exchange, 200, application);
          } else {
            send(exchange, 404, Map.of("message", "Not found"));
          }
        }
      } else {
        send(exchange, 404, Map.of("message", "Not found"));
      }
    }
  }

  private void send(HttpExchange exchange, int status, Object answer) throws IOException {
    byte[] bytes = mapper.writeValueAsBytes(answer);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
