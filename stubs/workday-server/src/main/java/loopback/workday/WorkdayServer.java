// Stand-in for a server that can't be had: Workday's SOAP web services, answering on loopback from what it stores.
package loopback.workday;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serves https://127.0.0.1:{port}/ccx/service/{tenant}/{service}/{version}. A request must carry a
 * WS-Security UsernameToken of a known user@tenant with its password or with an XML signature made by the
 * key of the user's certificate, or a Bearer access token issued here; a Get_X request answers the X
 * records stored for that service (those with the requested WIDs when it names some), one page of Count
 * records. Any other request is kept and answered with the WID of the event it made.
 */
public class WorkdayServer implements AutoCloseable {

  private static final String WD = "urn:com.workday/bsvc";
  private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

  private final String tenant;
  private final Map<String, String> passwords = new ConcurrentHashMap<>();
  private final Map<String, Certificate> certificates = new ConcurrentHashMap<>();
  private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
  private final Map<String, List<String>> records = new ConcurrentHashMap<>();
  private final Map<String, List<String>> received = new ConcurrentHashMap<>();
  private final HttpsServer server;

  public WorkdayServer(String tenant, Path keyStore, String password) throws Exception {
    this.tenant = tenant;
    KeyStore store = KeyStore.getInstance("JKS");
    try (InputStream in = Files.newInputStream(keyStore)) {
      store.load(in, password.toCharArray());
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(store, password.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(keys.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/ccx/service/", this::handle);
    server.start();
  }

  /** host:port to put in the connector's host name setting. */
  public String getHostAndPort() {
    return "127.0.0.1:" + server.getAddress().getPort();
  }

  public void addUser(String user, String password) {
    passwords.put(user + "@" + tenant, password);
  }

  /** Lets the user sign requests with the key of this certificate instead of sending a password. */
  public void addCertificate(String user, Certificate certificate) {
    certificates.put(user + "@" + tenant, certificate);
  }

  /** Issues an access token for the user, as the authorization-code grant would. */
  public String issueAccessToken(String user) {
    String token = UUID.randomUUID().toString();
    accessTokens.put(token, user + "@" + tenant);
    return token;
  }

  /** The requests other than Get_X received for the given service and operation, in order. */
  public List<String> getReceived(String service, String operation) {
    return received.getOrDefault(service + "/" + operation, List.of());
  }

  /** Stores one record (an element in the urn:com.workday/bsvc namespace) answered by the given Get operation. */
  public void addRecord(String service, String getOperation, String recordXml) {
    records.computeIfAbsent(service + "/" + getOperation, k -> new CopyOnWriteArrayList<>()).add(recordXml);
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String[] path = exchange.getRequestURI().getPath().split("/");
      // ["", "ccx", "service", tenant, service, version]
      if (path.length != 6 || !tenant.equals(path[3]) || !"POST".equals(exchange.getRequestMethod())) {
        send(exchange, 404, "");
        return;
      }
      Document envelope = parse(exchange.getRequestBody().readAllBytes());
      if (!authenticated(exchange, envelope)) {
        send(exchange, 500, fault("SOAP-ENV:Client.authenticationError", "invalid username or password"));
        return;
      }
      Element body = first(envelope.getDocumentElement(), "Body");
      Element request = null;
      for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element) {
          request = (Element) n;
          break;
        }
      }
      String name = request == null ? "" : request.getLocalName();
      String operation = name.endsWith("_Request") ? name.substring(0, name.length() - "_Request".length()) : name;
      if (!operation.startsWith("Get_")) {
        // Every request other than Get_X is kept without checking its content and gets a fresh
        // random WID, whereas Workday validates the request and answers invalid ones with a
        // validation fault.
        received.computeIfAbsent(path[4] + "/" + operation, k -> new CopyOnWriteArrayList<>()).add(serialize(request));
        send(exchange, 200, "<wd:" + operation + "_Response xmlns:wd=\"" + WD + "\" wd:version=\"" + path[5] + "\">"
            + "<wd:Event_Reference><wd:ID wd:type=\"WID\">" + UUID.randomUUID().toString().replace("-", "")
            + "</wd:ID></wd:Event_Reference></wd:" + operation + "_Response>");
        return;
      }
      List<String> stored = records.get(path[4] + "/" + operation);
      if (stored == null) {
        send(exchange, 500, fault("SOAP-ENV:Client.validationError", "Invalid request: " + operation + " of " + path[4]));
        return;
      }
      send(exchange, 200, answer(request, operation, stored, path[5]));
    } catch (Exception e) {
      send(exchange, 500, fault("SOAP-ENV:Server", String.valueOf(e.getMessage())));
    }
  }

  private boolean authenticated(HttpExchange exchange, Document envelope) throws Exception {
    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    if (authorization != null && authorization.startsWith("Bearer ")) {
      // A token issued here stays valid until the server closes, unlike Workday's OAuth access
      // tokens, which expire.
      return accessTokens.containsKey(authorization.substring(7));
    }
    Element token = first(envelope.getDocumentElement(), "UsernameToken");
    String user = token != null ? text(first(token, "Username")) : null;
    String password = token != null ? text(first(token, "Password")) : null;
    if (user != null && password != null) {
      return password.equals(passwords.get(user));
    }
    NodeList signatures = envelope.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
    if (user == null || !certificates.containsKey(user) || signatures.getLength() == 0) {
      return false;
    }
    DOMValidateContext context = new DOMValidateContext(certificates.get(user).getPublicKey(), signatures.item(0));
    return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context);
  }

  private String answer(Element request, String operation, List<String> stored, String version) throws Exception {
    List<String> wanted = new ArrayList<>();
    Element references = first(request, "Request_References");
    if (references != null) {
      NodeList ids = references.getElementsByTagNameNS(WD, "ID");
      for (int i = 0; i < ids.getLength(); i++) {
        wanted.add(ids.item(i).getTextContent().trim());
      }
    }
    List<String> matching = new ArrayList<>();
    for (String record : stored) {
      // Any element text equal to a requested ID selects the record whatever its wd:type, whereas
      // Workday resolves each reference by its ID type.
      if (wanted.isEmpty() || wanted.stream().anyMatch(id -> record.contains(">" + id + "<"))) {
        matching.add(record);
      }
    }
    Element filter = first(request, "Response_Filter");
    int count = filter != null && first(filter, "Count") != null ? Integer.parseInt(text(first(filter, "Count"))) : 100;
    int page = filter != null && first(filter, "Page") != null ? Integer.parseInt(text(first(filter, "Page"))) : 1;
    int pages = Math.max(1, (matching.size() + count - 1) / count);
    StringBuilder data = new StringBuilder();
    matching.stream().skip((long) (page - 1) * count).limit(count).forEach(data::append);
    return "<wd:" + operation + "_Response xmlns:wd=\"" + WD + "\" wd:version=\"" + version + "\">"
        + "<wd:Response_Results><wd:Total_Results>" + matching.size() + "</wd:Total_Results><wd:Total_Pages>" + pages
        + "</wd:Total_Pages><wd:Page_Results>" + Math.min(count, Math.max(0, matching.size() - (page - 1) * count))
        + "</wd:Page_Results><wd:Page>" + page + "</wd:Page></wd:Response_Results>"
        + "<wd:Response_Data>" + data + "</wd:Response_Data></wd:" + operation + "_Response>";
  }

  private static String fault(String code, String message) {
    return "<SOAP-ENV:Fault xmlns:SOAP-ENV=\"" + SOAP + "\"><faultcode>" + code + "</faultcode><faultstring>"
        + message.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></SOAP-ENV:Fault>";
  }

  private static void send(HttpExchange exchange, int status, String bodyContent) throws IOException {
    byte[] bytes = bodyContent.isEmpty() ? new byte[0]
        : ("<soapenv:Envelope xmlns:soapenv=\"" + SOAP + "\"><soapenv:Body>" + bodyContent
            + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    }
    exchange.close();
  }

  private static Document parse(byte[] bytes) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
  }

  private static String serialize(Node node) throws Exception {
    StringWriter out = new StringWriter();
    javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    transformer.transform(new DOMSource(node), new StreamResult(out));
    return out.toString();
  }

  private static Element first(Element parent, String localName) {
    NodeList found = parent.getElementsByTagNameNS("*", localName);
    return found.getLength() > 0 ? (Element) found.item(0) : null;
  }

  private static String text(Element element) {
    return element == null ? null : element.getTextContent().trim();
  }
}
