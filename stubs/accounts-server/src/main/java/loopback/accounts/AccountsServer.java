// Stand-in for a server that can't be had: the platform's accounts (sign-in) service, answering on loopback from what it holds.
package loopback.accounts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Serves http://127.0.0.1:{port}/accounts/: "oauth2/token" exchanges an authorization code it was told about, for its
 * client, into an access token, and an access token into a persistent one of the asked maxAge; "api/profile" and
 * "api/me" answer the bearer's profile and organizations; DELETE "api/access_tokens/{token}" revokes a token.
 */
public class AccountsServer implements AutoCloseable {

  private static final long ACCESS_TOKEN_SECONDS = 3600;

  private final String clientId;
  private final String clientSecret;
  private final Map<String, Account> accounts = new ConcurrentHashMap<>();
  private final Map<String, String> codes = new ConcurrentHashMap<>();
  private final Map<String, Token> tokens = new ConcurrentHashMap<>();
  private final HttpServer server;

  public AccountsServer(String clientId, String clientSecret) throws IOException {
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/accounts/", this::handle);
    server.start();
  }

  /** The platform's base URL, ending with "/". */
  public String url() {
    return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
  }

  public void addUser(String username, String id, String email, String orgId, String orgName) {
    Account account = new Account(id, email, orgId, orgName);
    account.organizations.add(new String[] {orgId, orgName});
    accounts.put(username, account);
  }

  /** Another organization (business group) the user is a member of. */
  public void addOrganization(String username, String id, String name) {
    accounts.get(username).organizations.add(new String[] {id, name});
  }

  /** An environment of the user's organization. */
  public void addEnvironment(String username, String id, String name, String type, boolean production) {
    accounts.get(username).environments.add("{\"id\":" + str(id) + ",\"name\":" + str(name) + ",\"type\":" + str(type)
        + ",\"isProduction\":" + production + "}");
  }

  /** A code the sign-in page handed to the user, good for one exchange. */
  public void authorize(String code, String username) {
    codes.put(code, username);
  }

  /** The lifetime in seconds the token was issued with; -1 when it is unknown or revoked. */
  public long maxAge(String token) {
    Token issued = tokens.get(token);
    return issued == null ? -1 : issued.maxAge;
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try (exchange) {
      String path = exchange.getRequestURI().getPath().substring("/accounts/".length());
      String method = exchange.getRequestMethod();
      if (path.equals("oauth2/token") && method.equals("POST")) {
        token(exchange, form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        return;
      }
      String bearer = bearer(exchange);
      if (path.startsWith("api/access_tokens/") && method.equals("DELETE")) {
        send(exchange, tokens.remove(path.substring("api/access_tokens/".length())) != null ? 200 : 404, "");
      } else if (bearer == null && (path.equals("api/profile") || path.equals("api/me"))) {
        send(exchange, 401, "{\"message\":\"Unauthorized\"}");
      } else if (path.equals("api/profile") && method.equals("GET")) {
        send(exchange, 200, profile(bearer, accounts.get(bearer)));
      } else if (path.equals("api/me") && method.equals("GET")) {
        Account account = accounts.get(bearer);
        String organizations = account.organizations.stream()
            .map(o -> "{\"id\":" + str(o[0]) + ",\"name\":" + str(o[1]) + "}").collect(Collectors.joining(","));
        String user = profile(bearer, account);
        send(exchange, 200, "{\"user\":" + user.substring(0, user.length() - 1) + ",\"memberOfOrganizations\":["
            + organizations + "]}}");
      } else {
        send(exchange, 404, "");
      }
    }
  }

  private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
    if (!clientId.equals(form.get("client_id")) || !clientSecret.equals(form.get("client_secret"))) {
      send(exchange, 401, "{\"error\":\"invalid_client\"}");
      return;
    }
    String username;
    long seconds;
    if ("authorization_code".equals(form.get("grant_type"))) {
      username = form.get("code") == null ? null : codes.remove(form.get("code"));
      seconds = ACCESS_TOKEN_SECONDS;
    } else if ("urn:ietf:params:oauth:grant-type:persistent_token".equals(form.get("grant_type"))) {
      username = valid(form.get("token"));
      seconds = Long.parseLong(form.getOrDefault("maxAge", String.valueOf(ACCESS_TOKEN_SECONDS)));
    } else {
      send(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
      return;
    }
    if (username == null) {
      send(exchange, 400, "{\"error\":\"invalid_grant\"}");
      return;
    }
    String token = UUID.randomUUID().toString();
    tokens.put(token, new Token(username, seconds));
    send(exchange, 200, "{\"access_token\":" + str(token) + ",\"token_type\":\"bearer\",\"expires_in\":" + seconds + "}");
  }

  /** The bearer's user name, when the request carries a token issued here that has not expired. */
  private String bearer(HttpExchange exchange) {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    return authorization != null && authorization.startsWith("Bearer ")
        ? valid(authorization.substring("Bearer ".length())) : null;
  }

  private String valid(String token) {
    Token issued = token == null ? null : tokens.get(token);
    return issued != null && System.currentTimeMillis() < issued.expires ? issued.username : null;
  }

  private static String profile(String username, Account account) {
    return "{\"id\":" + str(account.id) + ",\"username\":" + str(username) + ",\"email\":" + str(account.email)
        + ",\"organization\":{\"id\":" + str(account.orgId) + ",\"name\":" + str(account.orgName) + ",\"environments\":["
        + String.join(",", account.environments) + "]}}";
  }

  private static Map<String, String> form(String body) {
    Map<String, String> form = new HashMap<>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return form;
  }

  private static void send(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    }
  }

  private static String str(String value) {
    return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private static final class Account {
    final String id;
    final String email;
    final String orgId;
    final String orgName;
    final List<String[]> organizations = new ArrayList<>();
    final List<String> environments = new ArrayList<>();

    Account(String id, String email, String orgId, String orgName) {
      this.id = id;
      this.email = email;
      this.orgId = orgId;
      this.orgName = orgName;
    }
  }

  private static final class Token {
    final String username;
    final long maxAge;
    final long expires;

    Token(String username, long maxAge) {
      this.username = username;
      this.maxAge = maxAge;
      this.expires = System.currentTimeMillis() + maxAge * 1000;
    }
  }
}
