// Stand-in for a server that can't be had: Salesforce's SOAP partner API, answering on loopback from what it stores.
package loopback.salesforce;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A small Salesforce organization on 127.0.0.1. It speaks the SOAP partner API: login (one user), create, update,
 * upsert, delete, merge, query and queryAll (SELECT fields FROM type [WHERE field = 'value' or field > date-time
 * [AND ...]] [LIMIT n]), search (FIND {text} [IN ... FIELDS] RETURNING Type[(fields)], ...), retrieve, getUpdated,
 * getDeleted, describeSObject(s), describeGlobal, getServerTimestamp and getUserInfo; the Metadata API's
 * upsertMetadata and updateMetadata (components kept by type and full name); the OAuth token endpoint (password, JWT
 * and SAML bearer grants) for connected apps the test registers; Bulk API 2.0 ingest jobs (insert, update, upsert,
 * delete), applied to the records when their upload completes, and query jobs, whose results page through CSV; Bulk
 * API jobs, whose batches are applied as they come; the streaming API, where push topics (PushTopic records) deliver
 * the changes of the records their query selects, streaming channels (StreamingChannel records) the events pushed to
 * them, and /event/{type} the platform events (types ending in __e) created; and one Apex web service class (see
 * apex). Records live in memory, stamped with CreatedDate and SystemModstamp; a type is known once a record of it was
 * created, and its fields are the fields its records were given.
 */
public class SalesforceServer implements AutoCloseable {

  public static final String API_VERSION = "66.0";

  private static final String SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";
  private static final String PARTNER = "urn:partner.soap.sforce.com";
  private static final String SOBJECT = "urn:sobject.partner.soap.sforce.com";
  private static final String FAULT = "urn:fault.partner.soap.sforce.com";
  private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
  private static final String METADATA = "http://soap.sforce.com/2006/04/metadata";
  private static final String USER_ID = "005000000000001AAA";
  private static final String ORG_ID = "00D000000000001AAA";
  private static final Pattern SOQL = Pattern.compile(
      "(?is)\\s*select\\s+(.+?)\\s+from\\s+(\\w+)(?:\\s+where\\s+(.+?))?(?:\\s+order\\s+by\\s+.+?)?(?:\\s+limit\\s+(\\d+))?\\s*");
  private static final Pattern DATE_CONDITION =
      Pattern.compile("(?i)\\s*(\\w+)\\s*(>=|<=|>|<)\\s*(\\d{4}-\\d\\d-\\d\\dT[\\d:.]+(?:Z|[+-]\\d\\d:?\\d\\d))\\s*");
  private static final DateTimeFormatter TIMESTAMP =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
  private static final Pattern CONDITION = Pattern.compile("(?i)\\s*(\\w+)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*");

  private static final String DATALOAD = "http://www.force.com/2009/06/asyncapi/dataload";
  private static final Pattern ASYNC = Pattern.compile("/services/async/[\\d.]+/job/?([^/]*)(?:/batch/?([^/]*)(/result)?)?");
  private static final List<String> JOB_FIELDS = List.of("id", "operation", "object", "createdById", "createdDate",
      "systemModstamp", "state", "externalIdFieldName", "concurrencyMode", "contentType", "numberBatchesQueued",
      "numberBatchesInProgress", "numberBatchesCompleted", "numberBatchesFailed", "numberBatchesTotal",
      "numberRecordsProcessed", "numberRetries", "apiVersion", "numberRecordsFailed", "totalProcessingTime",
      "apiActiveProcessingTime", "apexProcessingTime");
  private static final List<String> BATCH_FIELDS = List.of("id", "jobId", "state", "createdDate", "systemModstamp",
      "numberRecordsProcessed", "numberRecordsFailed", "totalProcessingTime", "apiActiveProcessingTime",
      "apexProcessingTime");
  private static final Pattern QUERY_JOB = Pattern.compile("/services/data/v[\\d.]+/jobs/query/?([^/]*)(/results)?");
  private static final Pattern PUSH = Pattern.compile("/services/data/v[\\d.]+/sobjects/StreamingChannel/(\\w+)/push");
  private static final Pattern INGEST = Pattern.compile("/services/data/v[\\d.]+/jobs/ingest/?([^/]*)(?:/(\\w+)/?)?");
  private static final Map<String, String> DELIMITERS =
      Map.of("COMMA", ",", "TAB", "\t", "PIPE", "|", "SEMICOLON", ";", "CARET", "^", "BACKQUOTE", "`");
  private static final Pattern SOSL =
      Pattern.compile("(?is)\\s*find\\s+\\{(.+?)\\}(?:\\s+in\\s+\\w+\\s+fields)?\\s+returning\\s+(.+?)\\s*");
  private static final Pattern RETURNING = Pattern.compile("(\\w+)\\s*(?:\\(([^)]*)\\))?");

  private final String username;
  private final String password;
  private final HttpServer server;
  private final Map<String, Map<String, Map<String, String>>> records = new LinkedHashMap<>();
  private final Map<String, List<String>> fieldsByType = new LinkedHashMap<>();
  private final Map<String, String> sessions = new LinkedHashMap<>();
  private final AtomicInteger sequence = new AtomicInteger();
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private final Map<String, List<Map<String, Object>>> channelEvents = new LinkedHashMap<>();
  private final Map<String, StreamingClient> streamingClients = new LinkedHashMap<>();
  private final Map<String, Map<String, String>> deleted = new LinkedHashMap<>();
  private final Map<String, List<String>> metadata = new LinkedHashMap<>();
  private final Map<String, IngestJob> queryJobs = new LinkedHashMap<>();
  private final Map<String, IngestJob> asyncJobs = new LinkedHashMap<>();
  private final Map<String, IngestJob> ingestJobs = new LinkedHashMap<>();
  private final Map<String, String> appSecrets = new LinkedHashMap<>();
  private final Map<String, PublicKey> appCertificates = new LinkedHashMap<>();

  /**
   * Starts the organization of one user; the password is the one a login must give (with the security token
   * appended, as the connector sends it).
   */
  public SalesforceServer(String username, String password) throws IOException {
    this.username = username;
    this.password = password;
    this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/services/Soap/u/", this::handle);
    server.createContext("/services/Soap/m/", this::handle);
    server.createContext("/services/Soap/class/", this::handle);
    server.createContext("/services/oauth2/token", this::token);
    server.createContext("/services/data/", this::rest);
    server.createContext("/cometd/", this::cometd);
    server.createContext("/services/async/", this::async);
    // long polls wait on their own threads
    server.setExecutor(executor);
    records.put("PushTopic", new LinkedHashMap<>());
    server.start();
  }

  /** The login endpoint, as the connector's URL parameter takes it. */
  public String getLoginUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/services/Soap/u/" + API_VERSION;
  }

  /** The OAuth token endpoint (password, JWT bearer and SAML bearer grants). */
  public String getTokenUrl() {
    return getBaseUrl() + "/services/oauth2/token";
  }

  /** The organization's own address, as its instance URL. */
  public String getBaseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  /**
   * Registers a connected app: its consumer secret (password grant) and the public key of its certificate (JWT and
   * SAML bearer grants; may be null).
   */
  public synchronized void addConnectedApp(String consumerKey, String consumerSecret, PublicKey certificateKey) {
    appSecrets.put(consumerKey, consumerSecret);
    if (certificateKey != null) {
      appCertificates.put(consumerKey, certificateKey);
    }
  }

  /** The full names of the metadata components of a type, as stored. */
  public synchronized List<String> getMetadata(String type) {
    return new ArrayList<>(metadata.getOrDefault(type, new ArrayList<>()));
  }

  /** The records of a type as stored, by id. */
  public synchronized Map<String, Map<String, String>> getRecords(String type) {
    return new LinkedHashMap<>(records.getOrDefault(type, new LinkedHashMap<>()));
  }

  /** Whether some streaming client is subscribed to the channel. */
  public synchronized boolean isSubscribed(String channel) {
    return streamingClients.values().stream().anyMatch(client -> client.channels.contains(channel));
  }

  @Override
  public void close() {
    server.stop(0);
    executor.shutdownNow();
  }

  private void handle(HttpExchange exchange) throws IOException {
    String response;
    int status = 200;
    try (InputStream in = exchange.getRequestBody()) {
      byte[] body = in.readAllBytes();
      String path = exchange.getRequestURI().getPath();
      response = path.startsWith("/services/Soap/class/")
          ? apex(path.substring("/services/Soap/class/".length()), parse(body)) : answer(parse(body));
    } catch (SoapFault fault) {
      status = 500;
      response = envelope("<soapenv:Fault><faultcode>sf:" + fault.code + "</faultcode><faultstring>" + fault.code + ": "
          + escape(fault.getMessage()) + "</faultstring><detail><sf:" + fault.type + " xmlns:sf=\"" + FAULT
          + "\" xsi:type=\"sf:" + fault.type + "\"><sf:exceptionCode>" + fault.code + "</sf:exceptionCode><sf:exceptionMessage>"
          + escape(fault.getMessage()) + "</sf:exceptionMessage></sf:" + fault.type + "></detail></soapenv:Fault>");
    } catch (Exception e) {
      status = 500;
      response = envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(String.valueOf(e))
          + "</faultstring></soapenv:Fault>");
    }
    byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private void token(HttpExchange exchange) throws IOException {
    Map<String, String> form = new LinkedHashMap<>();
    try (InputStream in = exchange.getRequestBody()) {
      for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                   URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
    }
    String error = grant(form);
    String response;
    if (error == null) {
      String sessionId = ORG_ID + "!" + UUID.randomUUID().toString().replace("-", "");
      synchronized (this) {
        sessions.put(sessionId, username);
      }
      response = "{\"access_token\":\"" + sessionId + "\",\"instance_url\":\"" + getBaseUrl() + "\",\"id\":\"" + getBaseUrl()
          + "/id/" + ORG_ID + "/" + USER_ID + "\",\"token_type\":\"Bearer\",\"issued_at\":\"" + System.currentTimeMillis()
          + "\",\"signature\":\"" + Base64.getEncoder().encodeToString(sessionId.getBytes(StandardCharsets.UTF_8)) + "\"}";
    } else {
      response = "{\"error\":\"invalid_grant\",\"error_description\":\"" + error + "\"}";
    }
    byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
    exchange.sendResponseHeaders(error == null ? 200 : 400, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /**
   * The REST API, for a session given as a bearer token: Bulk API 2.0 ingest and query jobs, and generic events pushed
   * to a streaming channel (a StreamingChannel record, its name the channel).
   */
  private void rest(HttpExchange exchange) throws IOException {
    int status;
    String response;
    String type = "application/json;charset=UTF-8";
    try (InputStream in = exchange.getRequestBody()) {
      String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
      Matcher path = INGEST.matcher(exchange.getRequestURI().getPath());
      Matcher push = PUSH.matcher(exchange.getRequestURI().getPath());
      Matcher queryJob = QUERY_JOB.matcher(exchange.getRequestURI().getPath());
      synchronized (this) {
        IngestJob job = path.matches() ? ingestJobs.get(path.group(1)) : null;
        if (!sessions.containsKey(auth.replaceFirst("^(?i)(Bearer|OAuth) ", ""))) {
          status = 401;
          response = "[{\"message\":\"Session expired or invalid\",\"errorCode\":\"INVALID_SESSION_ID\"}]";
        } else if (queryJob.matches()) {
          IngestJob queried = queryJobs.get(queryJob.group(1));
          if (queryJob.group(1).isEmpty() && "POST".equals(exchange.getRequestMethod())) {
            queried = new IngestJob("750" + newId("Query").substring(3), body);
            queried.info.put("query", String.valueOf(((Map<?, ?>) Json.parse(body)).get("query")));
            queried.info.put("jobType", "V2Query");
            runQueryJob(queried);
            queryJobs.put(queried.info.get("id"), queried);
          }
          status = queried == null ? 404 : 200;
          if (queried != null && queryJob.group(2) != null) {
            type = "text/csv";
            response = resultsPage(queried, exchange.getRequestURI().getRawQuery(), exchange);
          } else {
            response = queried == null
                ? "[{\"message\":\"The requested resource does not exist\",\"errorCode\":\"NOT_FOUND\"}]" : queried.toJson();
          }
        } else if (push.matches() && "POST".equals(exchange.getRequestMethod())) {
          Map<String, String> streamingChannel = records.getOrDefault("StreamingChannel", new LinkedHashMap<>())
              .get(push.group(1));
          status = streamingChannel == null ? 404 : 200;
          List<Object> results = new ArrayList<>();
          if (streamingChannel != null) {
            for (Object pushed : (List<?>) ((Map<?, ?>) Json.parse(body)).get("pushEvents")) {
              int fanout = deliver(streamingChannel.get("Name"), Map.of(), "payload", ((Map<?, ?>) pushed).get("payload"));
              results.add(Map.of("fanoutCount", fanout, "userOnlineStatus", Map.of()));
            }
          }
          response = streamingChannel == null
              ? "[{\"message\":\"The requested resource does not exist\",\"errorCode\":\"NOT_FOUND\"}]"
              : Json.write(results);
        } else if (path.matches() && path.group(1).isEmpty() && "POST".equals(exchange.getRequestMethod())) {
          job = new IngestJob("750" + newId("Job").substring(3), body);
          ingestJobs.put(job.info.get("id"), job);
          status = 200;
          response = job.toJson();
        } else if (job == null) {
          status = 404;
          response = "[{\"message\":\"The requested resource does not exist\",\"errorCode\":\"NOT_FOUND\"}]";
        } else if (path.group(2) == null) {
          status = 200;
          if ("PATCH".equals(exchange.getRequestMethod())) {
            String state = claim(body, "state");
            if ("UploadComplete".equals(state)) {
              process(job);
              state = "JobComplete";
            }
            job.info.put("state", state);
          } else if ("DELETE".equals(exchange.getRequestMethod())) {
            ingestJobs.remove(job.info.get("id"));
            status = 204;
          }
          response = status == 204 ? "" : job.toJson();
        } else if ("batches".equals(path.group(2))) {
          job.csv.append(body);
          status = 201;
          response = "";
        } else {
          status = 200;
          type = "text/csv";
          response = "successfulResults".equals(path.group(2)) ? job.successful.toString()
              : "failedResults".equals(path.group(2)) ? job.failed.toString() : "";
        }
      }
    }
    byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", type);
    exchange.sendResponseHeaders(status, status == 204 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /**
   * The Bulk API (async; XML or CSV jobs): create, close and read a job; add a batch (applied at once), read a batch
   * or the job's batches, and read a batch's results.
   */
  private void async(HttpExchange exchange) throws IOException {
    int status = 200;
    String response;
    String type = "application/xml";
    try (InputStream in = exchange.getRequestBody()) {
      byte[] body = in.readAllBytes();
      Matcher path = ASYNC.matcher(exchange.getRequestURI().getPath());
      synchronized (this) {
        IngestJob job = path.matches() ? asyncJobs.get(path.group(1)) : null;
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (!sessions.containsKey(String.valueOf(exchange.getRequestHeaders().getFirst("X-SFDC-Session")))) {
          status = 400;
          response = asyncError("InvalidSessionId", "Invalid session id");
        } else if (path.matches() && path.group(1).isEmpty() && post) {
          Element request = parse(body).getDocumentElement();
          job = new IngestJob("750" + newId("Job").substring(3), "{}");
          for (String field : List.of("operation", "object", "externalIdFieldName", "contentType", "concurrencyMode")) {
            if (child(request, field) != null) {
              job.info.put(field, text(child(request, field)));
            }
          }
          job.info.putIfAbsent("contentType", "XML");
          job.info.put("createdDate", Instant.now().toString());
          job.info.put("systemModstamp", job.info.get("createdDate"));
          asyncJobs.put(job.info.get("id"), job);
          status = 201;
          response = xml("jobInfo", job.info, JOB_FIELDS);
        } else if (job == null) {
          status = 400;
          response = asyncError("InvalidJob", "Unable to find job");
        } else if (path.group(2) == null) {
          if (post) {
            job.info.put("state", text(child(parse(body).getDocumentElement(), "state")));
          }
          response = xml("jobInfo", job.info, JOB_FIELDS);
        } else if (path.group(2).isEmpty() && post) {
          if (!"Open".equals(job.info.get("state"))) {
            status = 400;
            response = asyncError("InvalidJobState", "Job is not open");
          } else {
            status = 201;
            response = xml("batchInfo", batch(job, body), BATCH_FIELDS);
          }
        } else if (path.group(2).isEmpty()) {
          StringBuilder list = new StringBuilder("<batchInfoList xmlns=\"" + DATALOAD + "\">");
          job.batches.values().forEach(batch -> list.append(xml("batchInfo", batch, BATCH_FIELDS)
              .replaceFirst("^<\\?xml[^>]*>", "").replace(" xmlns=\"" + DATALOAD + "\"", "")));
          response = list.append("</batchInfoList>").toString();
        } else if (!job.batches.containsKey(path.group(2))) {
          status = 400;
          response = asyncError("InvalidBatch", "Unable to find batch");
        } else if (path.group(3) == null) {
          response = xml("batchInfo", job.batches.get(path.group(2)), BATCH_FIELDS);
        } else {
          type = "CSV".equals(job.info.get("contentType")) ? "text/csv" : type;
          response = job.batches.get(path.group(2)).get("results");
        }
      }
    } catch (Exception e) {
      status = 400;
      response = asyncError("ClientInputError", String.valueOf(e));
    }
    byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", type);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /**
   * Applies a batch of a Bulk API job (CSV rows, or XML sObjects); the batch keeps its results (id, success, created,
   * error per record) in the job's content type.
   */
  private Map<String, String> batch(IngestJob job, byte[] body) throws Exception {
    List<Map<String, String>> rows = new ArrayList<>();
    boolean csv = "CSV".equals(job.info.get("contentType"));
    if (csv) {
      List<List<String>> lines = csv(new String(body, StandardCharsets.UTF_8), ',');
      List<String> header = lines.isEmpty() ? new ArrayList<>() : lines.remove(0);
      for (List<String> line : lines) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (int i = 0; i < header.size() && i < line.size(); i++) {
          fields.put(header.get(i), line.get(i));
        }
        rows.add(fields);
      }
    } else {
      for (Element sObject : children(parse(body).getDocumentElement(), "sObject")) {
        rows.add(fieldsOf(sObject));
      }
    }
    StringBuilder results = new StringBuilder(csv ? "\"Id\",\"Success\",\"Created\",\"Error\"\n"
        : "<?xml version=\"1.0\" encoding=\"UTF-8\"?><results xmlns=\"" + DATALOAD + "\">");
    int failed = 0;
    for (Map<String, String> fields : rows) {
      String[] outcome = apply(job.info.get("object"), job.info.get("operation"),
                               job.info.getOrDefault("externalIdFieldName", "Id"), fields);
      boolean success = outcome[2] == null;
      failed += success ? 0 : 1;
      if (csv) {
        results.append(quote(success ? outcome[0] : "")).append(',').append(quote(String.valueOf(success))).append(',')
            .append(quote(outcome[1])).append(',').append(quote(success ? "" : outcome[2])).append('\n');
      } else {
        results.append("<result>").append(success ? "" : "<errors><message>" + escape(outcome[2])
            + "</message><statusCode>ENTITY_IS_DELETED</statusCode></errors>").append(success ? "<id>" + outcome[0] + "</id>"
            : "<id xsi:nil=\"true\" xmlns:xsi=\"" + XSI + "\"/>").append("<success>").append(success)
            .append("</success><created>").append(outcome[1]).append("</created></result>");
      }
    }
    Map<String, String> batch = new LinkedHashMap<>();
    batch.put("id", "751" + newId("Batch").substring(3));
    batch.put("jobId", job.info.get("id"));
    batch.put("state", "Completed");
    batch.put("createdDate", Instant.now().toString());
    batch.put("systemModstamp", batch.get("createdDate"));
    batch.put("numberRecordsProcessed", String.valueOf(rows.size()));
    batch.put("numberRecordsFailed", String.valueOf(failed));
    batch.put("results", results.append(csv ? "" : "</results>").toString());
    job.batches.put(batch.get("id"), batch);
    for (String number : List.of("numberBatchesCompleted", "numberBatchesTotal")) {
      job.info.merge(number, "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
    }
    job.info.merge("numberRecordsProcessed", String.valueOf(rows.size()),
                   (a, b) -> String.valueOf(Integer.parseInt(a) + Integer.parseInt(b)));
    job.info.merge("numberRecordsFailed", String.valueOf(failed),
                   (a, b) -> String.valueOf(Integer.parseInt(a) + Integer.parseInt(b)));
    return batch;
  }

  /** A Bulk API document: the given values in the schema's order. */
  private static String xml(String element, Map<String, String> values, List<String> order) {
    StringBuilder xml =
        new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + element + " xmlns=\"" + DATALOAD + "\">");
    for (String field : order) {
      if (values.get(field) != null) {
        xml.append('<').append(field).append('>').append(escape(values.get(field))).append("</").append(field).append('>');
      }
    }
    return xml.append("</").append(element).append('>').toString();
  }

  private static String asyncError(String code, String message) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error xmlns=\"" + DATALOAD + "\"><exceptionCode>" + code
        + "</exceptionCode><exceptionMessage>" + escape(message) + "</exceptionMessage></error>";
  }

  /** Runs a query job's query at once: its rows become the job's results (one CSV line each, after the header). */
  private void runQueryJob(IngestJob job) {
    String delimiter = DELIMITERS.getOrDefault(job.info.get("columnDelimiter"), ",");
    String lineEnding = "CRLF".equals(job.info.get("lineEnding")) ? "\r\n" : "\n";
    List<String> fields = new ArrayList<>();
    try {
      List<Map<String, String>> selected = select(job.info.get("query"), fields);
      job.successful.append(fields.stream().map(SalesforceServer::quote).collect(Collectors.joining(delimiter)));
      for (Map<String, String> record : selected) {
        job.successful.append(lineEnding).append(fields.stream().map(field -> quote(record.getOrDefault(field, "")))
            .collect(Collectors.joining(delimiter)));
      }
      job.info.put("state", "JobComplete");
      job.info.put("numberRecordsProcessed", String.valueOf(selected.size()));
    } catch (SoapFault fault) {
      job.info.put("state", "Failed");
      job.info.put("errorMessage", fault.getMessage());
    }
  }

  /** A page of a query job's results: maxRecords rows from the locator on; the next locator (or "null") goes along. */
  private String resultsPage(IngestJob job, String query, HttpExchange exchange) {
    Map<String, String> parameters = new LinkedHashMap<>();
    for (String pair : String.valueOf(query).split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        parameters.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    String lineEnding = "CRLF".equals(job.info.get("lineEnding")) ? "\r\n" : "\n";
    List<String> lines = new ArrayList<>(List.of(job.successful.toString().split(lineEnding)));
    String header = lines.remove(0);
    int from = Integer.parseInt(parameters.getOrDefault("locator", "0"));
    int to = Math.min(lines.size(), from + Integer.parseInt(parameters.getOrDefault("maxRecords", "2000")));
    exchange.getResponseHeaders().add("Sforce-Locator", to < lines.size() ? String.valueOf(to) : "null");
    exchange.getResponseHeaders().add("Sforce-NumberOfRecords", String.valueOf(to - from));
    return header + lineEnding + String.join(lineEnding, lines.subList(from, to)) + lineEnding;
  }

  /** Applies an ingest job's rows to the records, and keeps each row's outcome as the job's results. */
  private void process(IngestJob job) {
    String delimiter = DELIMITERS.getOrDefault(job.info.get("columnDelimiter"), ",");
    List<List<String>> rows = csv(job.csv.toString(), delimiter.charAt(0));
    List<String> header = rows.isEmpty() ? new ArrayList<>() : rows.remove(0);
    String columns = header.stream().map(SalesforceServer::quote).reduce("", (a, b) -> a + delimiter + b);
    job.successful.append(quote("sf__Id")).append(delimiter).append(quote("sf__Created")).append(columns).append('\n');
    job.failed.append(quote("sf__Id")).append(delimiter).append(quote("sf__Error")).append(columns).append('\n');
    String type = job.info.get("object");
    String externalId = job.info.getOrDefault("externalIdFieldName", "Id");
    for (List<String> row : rows) {
      Map<String, String> fields = new LinkedHashMap<>();
      for (int i = 0; i < header.size() && i < row.size(); i++) {
        fields.put(header.get(i), row.get(i));
      }
      String values = row.stream().map(SalesforceServer::quote).reduce("", (a, b) -> a + delimiter + b);
      String[] outcome = apply(type, job.info.get("operation"), externalId, fields);
      if (outcome[2] != null) {
        job.failed.append(quote(outcome[0])).append(delimiter).append(quote(outcome[2])).append(values).append('\n');
        job.count("numberRecordsFailed");
      } else {
        job.successful.append(quote(outcome[0])).append(delimiter).append(quote(outcome[1])).append(values).append('\n');
      }
    }
    job.info.put("numberRecordsProcessed", String.valueOf(rows.size()));
  }

  /** Applies one bulk row to the records: its id, whether it was created, and the error when it failed. */
  private String[] apply(String type, String operation, String externalId, Map<String, String> fields) {
    Map<String, Map<String, String>> byId = records.computeIfAbsent(type, t -> new LinkedHashMap<>());
    String key = "upsert".equals(operation) ? externalId : "Id";
    Map<String, String> stored = null;
    for (Map<String, String> record : byId.values()) {
      if (fields.get(key) != null && fields.get(key).equals(record.get(key))) {
        stored = record;
      }
    }
    boolean created = stored == null && ("insert".equals(operation) || "upsert".equals(operation));
    if (created) {
      stored = new LinkedHashMap<>();
      stored.put("Id", newId(type));
      byId.put(stored.get("Id"), stored);
      addField(type, "Id");
    }
    if (stored == null) {
      return new String[] {fields.getOrDefault("Id", ""), "false", "ENTITY_IS_DELETED:entity is deleted:--"};
    }
    if (operation.endsWith("elete")) {
      byId.remove(stored.get("Id"));
      deleted.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(stored.get("Id"), TIMESTAMP.format(Instant.now()));
    } else {
      fields.remove("Id");
      stored.putAll(fields);
      stamp(stored, created);
      fields.keySet().forEach(field -> addField(type, field));
    }
    return new String[] {stored.get("Id"), String.valueOf(created), null};
  }

  private static List<List<String>> csv(String text, char delimiter) {
    List<List<String>> rows = new ArrayList<>();
    List<String> row = new ArrayList<>();
    StringBuilder cell = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (quoted) {
        if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
          cell.append(c);
          i++;
        } else if (c == '"') {
          quoted = false;
        } else {
          cell.append(c);
        }
      } else if (c == '"') {
        quoted = true;
      } else if (c == delimiter) {
        row.add(cell.toString());
        cell.setLength(0);
      } else if (c == '\n') {
        row.add(cell.toString());
        cell.setLength(0);
        rows.add(row);
        row = new ArrayList<>();
      } else if (c != '\r') {
        cell.append(c);
      }
    }
    if (cell.length() > 0 || !row.isEmpty()) {
      row.add(cell.toString());
      rows.add(row);
    }
    return rows;
  }

  private static String quote(String value) {
    return '"' + value.replace("\"", "\"\"") + '"';
  }

  /**
   * The streaming API (Bayeux over long polling): handshake, subscribe (with the replay extension: -1 new events only,
   * -2 all kept events, else those after the given replay id), connect, unsubscribe and disconnect.
   */
  private void cometd(HttpExchange exchange) throws IOException {
    String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
    List<Object> replies = new ArrayList<>();
    int status = 200;
    try (InputStream in = exchange.getRequestBody()) {
      Object request = Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      synchronized (this) {
        if (!sessions.containsKey(auth.replaceFirst("^(?i)(Bearer|OAuth) ", ""))) {
          status = 401;
        } else {
          for (Object item : request instanceof List ? (List<?>) request : List.of(request)) {
            replies.addAll(bayeux((Map<?, ?>) item));
          }
        }
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    byte[] bytes = Json.write(replies).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private List<Object> bayeux(Map<?, ?> message) throws InterruptedException {
    String channel = String.valueOf(message.get("channel"));
    Map<String, Object> reply = new LinkedHashMap<>();
    reply.put("id", message.get("id"));
    reply.put("channel", channel);
    List<Object> replies = new ArrayList<>();
    StreamingClient client = streamingClients.get(String.valueOf(message.get("clientId")));
    if ("/meta/handshake".equals(channel)) {
      client = new StreamingClient();
      streamingClients.put(client.id, client);
      reply.put("version", "1.0");
      reply.put("supportedConnectionTypes", List.of("long-polling"));
      reply.put("clientId", client.id);
      reply.put("successful", true);
      reply.put("advice", Map.of("reconnect", "retry", "interval", 0, "timeout", StreamingClient.POLL_MILLIS));
      reply.put("ext", Map.of("replay", true));
    } else if (client == null) {
      reply.put("successful", false);
      reply.put("error", "403::Unknown client");
      reply.put("advice", Map.of("reconnect", "handshake", "interval", 0));
    } else if ("/meta/subscribe".equals(channel) || "/meta/unsubscribe".equals(channel)) {
      String subscription = String.valueOf(message.get("subscription"));
      reply.put("subscription", subscription);
      reply.put("clientId", client.id);
      reply.put("successful", true);
      if ("/meta/unsubscribe".equals(channel)) {
        client.channels.remove(subscription);
      } else {
        Object ext = message.get("ext") instanceof Map ? ((Map<?, ?>) message.get("ext")).get("replay") : null;
        Object from = ext instanceof Map ? ((Map<?, ?>) ext).get(subscription) : null;
        long replayFrom = from == null ? -1 : Long.parseLong(String.valueOf(from));
        client.channels.add(subscription);
        for (Map<String, Object> event : channelEvents.getOrDefault(subscription, new ArrayList<>())) {
          if (replayFrom == -2 || replayFrom >= 0 && replayIdOf(event) > replayFrom) {
            client.queue.add(event);
          }
        }
      }
    } else if ("/meta/connect".equals(channel)) {
      Object advice = message.get("advice") instanceof Map ? ((Map<?, ?>) message.get("advice")).get("timeout") : null;
      long until = System.currentTimeMillis() + (advice == null ? StreamingClient.POLL_MILLIS
          : Math.min(StreamingClient.POLL_MILLIS, Long.parseLong(String.valueOf(advice))));
      while (client.queue.isEmpty() && streamingClients.containsKey(client.id) && System.currentTimeMillis() < until) {
        wait(Math.max(1, until - System.currentTimeMillis()));
      }
      replies.addAll(client.queue);
      client.queue.clear();
      reply.put("clientId", client.id);
      reply.put("successful", true);
      reply.put("advice", Map.of("reconnect", "retry", "interval", 0, "timeout", StreamingClient.POLL_MILLIS));
    } else if ("/meta/disconnect".equals(channel)) {
      streamingClients.remove(client.id);
      reply.put("clientId", client.id);
      reply.put("successful", true);
      notifyAll();
    } else {
      reply.put("successful", false);
      reply.put("error", "403::Publishing is not supported");
    }
    replies.add(reply);
    return replies;
  }

  private static long replayIdOf(Map<String, Object> event) {
    return (Long) ((Map<?, ?>) ((Map<?, ?>) event.get("data")).get("event")).get("replayId");
  }

  /** A record change reaches the push topics whose query selects it, as an event on /topic/{name}. */
  private void notifyTopics(String type, Map<String, String> record, String change) {
    for (Map<String, String> topic : records.get("PushTopic").values()) {
      Matcher query = SOQL.matcher(String.valueOf(topic.get("Query")));
      if (!query.matches() || !type.equals(query.group(2))) {
        continue;
      }
      boolean selected = true;
      for (String condition : query.group(3) == null ? new String[0] : query.group(3).split("(?i)\\s+and\\s+")) {
        Matcher c = CONDITION.matcher(condition);
        selected &= c.matches() && c.group(2).equals(record.get(c.group(1)));
      }
      if (!selected) {
        continue;
      }
      Map<String, Object> sobject = new LinkedHashMap<>();
      for (String field : query.group(1).split(",")) {
        sobject.put(field.trim(), record.get(field.trim()));
      }
      deliver("/topic/" + topic.get("Name"), Map.of("type", change), "sobject", sobject);
    }
  }

  /** Keeps an event on a channel (numbered for replay) and hands it to the channel's subscribers; tells how many. */
  private int deliver(String channel, Map<String, Object> eventFields, String contentName, Object content) {
    List<Map<String, Object>> events = channelEvents.computeIfAbsent(channel, c -> new ArrayList<>());
    Map<String, Object> event = new LinkedHashMap<>(eventFields);
    event.put("createdDate", Instant.now().toString());
    event.put("replayId", (long) events.size() + 1);
    Map<String, Object> message = new LinkedHashMap<>();
    message.put("channel", channel);
    message.put("data", Map.of("event", event, contentName, content));
    events.add(message);
    int fanout = 0;
    for (StreamingClient client : streamingClients.values()) {
      if (client.channels.contains(channel)) {
        client.queue.add(message);
        fanout++;
      }
    }
    notifyAll();
    return fanout;
  }

  /** Checks a token request; null when it is granted, else the reason. */
  private synchronized String grant(Map<String, String> form) {
    String grantType = String.valueOf(form.get("grant_type"));
    if ("password".equals(grantType)) {
      String secret = appSecrets.get(form.get("client_id"));
      if (secret == null || !secret.equals(form.get("client_secret"))) {
        return "invalid client credentials";
      }
      return username.equals(form.get("username")) && password.equals(form.get("password")) ? null
          : "authentication failure";
    }
    if ("urn:ietf:params:oauth:grant-type:jwt-bearer".equals(grantType)) {
      String[] parts = String.valueOf(form.get("assertion")).split("\\.");
      if (parts.length != 3) {
        return "invalid assertion";
      }
      String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
      PublicKey key = appCertificates.get(claim(claims, "iss"));
      try {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
        if (key == null || !signature.verify(Base64.getUrlDecoder().decode(parts[2]))) {
          return "invalid assertion signature";
        }
      } catch (Exception e) {
        return "invalid assertion signature";
      }
      if (!username.equals(claim(claims, "prn")) && !username.equals(claim(claims, "sub"))) {
        return "user hasn't approved this consumer";
      }
      if (!getBaseUrl().equals(claim(claims, "aud"))) {
        return "audience is invalid";
      }
      return Long.parseLong(String.valueOf(claim(claims, "exp"))) * 1000 > System.currentTimeMillis() ? null
          : "expired assertion";
    }
    if ("urn:ietf:params:oauth:grant-type:saml2-bearer".equals(grantType)) {
      return samlGrant(new String(Base64.getUrlDecoder().decode(String.valueOf(form.get("assertion"))),
                                  StandardCharsets.UTF_8));
    }
    return "unsupported grant type";
  }

  /** A SAML 2.0 bearer assertion: signed by the issuing app's certificate, for the user, to this token endpoint. */
  private String samlGrant(String xml) {
    try {
      Element assertion = parse(xml.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
      assertion.setIdAttribute("ID", true);
      PublicKey key = appCertificates.get(text(child(assertion, "Issuer")));
      Element signature = child(assertion, "Signature");
      if (key == null || signature == null) {
        return "invalid assertion signature";
      }
      DOMValidateContext context = new DOMValidateContext(key, signature);
      if (!XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context)) {
        return "invalid assertion signature";
      }
      Element subject = child(assertion, "Subject");
      if (subject == null || !username.equals(text(child(subject, "NameID")))) {
        return "user hasn't approved this consumer";
      }
      Element conditions = child(assertion, "Conditions");
      Element restriction = conditions == null ? null : child(conditions, "AudienceRestriction");
      if (restriction == null || !getTokenUrl().equals(text(child(restriction, "Audience")))) {
        return "audience is invalid";
      }
      return Instant.parse(conditions.getAttribute("NotOnOrAfter")).isAfter(Instant.now()) ? null : "expired assertion";
    } catch (Exception e) {
      return "invalid assertion: " + e.getMessage();
    }
  }

  private static String claim(String claims, String name) {
    Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(claims);
    return matcher.find() ? matcher.group(1) : null;
  }

  private static Document parse(byte[] body) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
  }

  private synchronized String answer(Document request) throws SoapFault {
    Element envelope = request.getDocumentElement();
    Element body = child(envelope, "Body");
    Element operation = firstElement(body);
    String name = operation.getLocalName();
    if ("login".equals(name)) {
      return login(operation);
    }
    Element header = child(envelope, "Header");
    Element sessionHeader = header == null ? null : child(header, "SessionHeader");
    String sessionId = sessionHeader == null ? null : text(child(sessionHeader, "sessionId"));
    if (sessionId == null || !sessions.containsKey(sessionId)) {
      throw new SoapFault("UnexpectedErrorFault", "INVALID_SESSION_ID", "Invalid Session ID found in SessionHeader");
    }
    switch (name) {
      case "create":
        return create(operation);
      case "update":
        return update(operation);
      case "upsert":
        return upsert(operation);
      case "search":
        return search(text(child(operation, "searchString")));
      case "delete":
        return delete(operation);
      case "query":
      case "queryAll":
        return query(name, text(child(operation, "queryString")));
      case "retrieve":
        return retrieve(operation);
      case "describeSObject":
        return response(name, describe(text(child(operation, "sObjectType"))));
      case "describeSObjects":
        StringBuilder results = new StringBuilder();
        for (Element type : children(operation, "sObjectType")) {
          results.append(describe(text(type)));
        }
        return response(name, results.toString());
      case "describeGlobal":
        return describeGlobal();
      case "upsertMetadata":
      case "updateMetadata":
        return saveMetadata(name, operation);
      case "merge":
        return merge(operation);
      case "getUpdated":
      case "getDeleted":
        return changes(name, operation);
      case "getServerTimestamp":
        return response(name, "<result><timestamp>" + TIMESTAMP.format(Instant.now()) + "</timestamp></result>");
      case "getUserInfo":
        return response(name, "<result>" + userInfo() + "</result>");
      default:
        throw new SoapFault("UnexpectedErrorFault", "UNKNOWN_EXCEPTION", "Operation " + name + " is not supported");
    }
  }

  /**
   * The organization's one Apex web service class, AccountLookup: findAccount(name) answers the id of the stored
   * account of that name (nil when there is none).
   */
  private synchronized String apex(String apexClass, Document request) throws SoapFault {
    Element header = child(request.getDocumentElement(), "Header");
    Element sessionHeader = header == null ? null : child(header, "SessionHeader");
    if (sessionHeader == null || !sessions.containsKey(text(child(sessionHeader, "sessionId")))) {
      throw new SoapFault("UnexpectedErrorFault", "INVALID_SESSION_ID", "Invalid Session ID found in SessionHeader");
    }
    Element operation = firstElement(child(request.getDocumentElement(), "Body"));
    if (!"AccountLookup".equals(apexClass) || !"findAccount".equals(operation.getLocalName())) {
      throw new SoapFault("UnexpectedErrorFault", "UNKNOWN_EXCEPTION", "No operation " + operation.getLocalName()
          + " in class " + apexClass);
    }
    String name = text(child(operation, "name"));
    String id = records.getOrDefault("Account", new LinkedHashMap<>()).values().stream()
        .filter(record -> name != null && name.equals(record.get("Name"))).map(record -> record.get("Id")).findFirst()
        .map(found -> "<result>" + found + "</result>").orElse("<result xsi:nil=\"true\"/>");
    return envelope("<findAccountResponse xmlns=\"http://soap.sforce.com/schemas/class/AccountLookup\">" + id
        + "</findAccountResponse>");
  }

  private String login(Element operation) throws SoapFault {
    if (!username.equals(text(child(operation, "username"))) || !password.equals(text(child(operation, "password")))) {
      throw new SoapFault("LoginFault", "INVALID_LOGIN", "Invalid username, password, security token; or user locked out.");
    }
    String sessionId = ORG_ID + "!" + UUID.randomUUID().toString().replace("-", "");
    sessions.put(sessionId, username);
    String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/services/Soap/";
    return response("login", "<result><metadataServerUrl>" + base + "m/" + API_VERSION + "/" + ORG_ID
        + "</metadataServerUrl><passwordExpired>false</passwordExpired><sandbox>false</sandbox><serverUrl>" + base + "u/"
        + API_VERSION + "/" + ORG_ID + "</serverUrl><sessionId>" + sessionId + "</sessionId><userId>" + USER_ID
        + "</userId><userInfo>" + userInfo() + "</userInfo></result>");
  }

  private String userInfo() {
    return "<accessibilityMode>false</accessibilityMode><chatterExternal>false</chatterExternal>"
        + "<currencySymbol>$</currencySymbol><orgAttachmentFileSizeLimit>5242880</orgAttachmentFileSizeLimit>"
        + "<orgDefaultCurrencyIsoCode>USD</orgDefaultCurrencyIsoCode><orgDefaultCurrencyLocale>en_US</orgDefaultCurrencyLocale>"
        + "<orgDisallowHtmlAttachments>false</orgDisallowHtmlAttachments><orgHasPersonAccounts>false</orgHasPersonAccounts>"
        + "<organizationId>" + ORG_ID + "</organizationId><organizationMultiCurrency>false</organizationMultiCurrency>"
        + "<organizationName>Loopback</organizationName><profileId>00e000000000001AAA</profileId><roleId xsi:nil=\"true\"/>"
        + "<sessionSecondsValid>7200</sessionSecondsValid><userDefaultCurrencyIsoCode xsi:nil=\"true\"/>"
        + "<userEmail>" + escape(username) + "</userEmail><userFullName>Loopback User</userFullName><userId>" + USER_ID
        + "</userId><userLanguage>en_US</userLanguage><userLocale>en_US</userLocale><userName>" + escape(username)
        + "</userName><userTimeZone>GMT</userTimeZone><userType>Standard</userType><userUiSkin>Theme3</userUiSkin>";
  }

  private String create(Element operation) {
    StringBuilder results = new StringBuilder();
    for (Element sObject : children(operation, "sObjects")) {
      String type = text(child(sObject, "type"));
      String id = newId(type);
      Map<String, String> fields = new LinkedHashMap<>();
      fields.put("Id", id);
      stamp(fields, true);
      fields.putAll(fieldsOf(sObject));
      fields.keySet().forEach(field -> addField(type, field));
      if (type.endsWith("__e")) {
        // a platform event is published, not kept
        fields.remove("Id");
        fields.put("CreatedById", USER_ID);
        deliver("/event/" + type, Map.of("EventUuid", UUID.randomUUID().toString()), "payload", fields);
      } else {
        records.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(id, fields);
        notifyTopics(type, fields, "created");
      }
      results.append("<result><id>").append(id).append("</id><success>true</success></result>");
    }
    return response("create", results.toString());
  }

  private String upsert(Element operation) {
    String externalId = text(child(operation, "externalIDFieldName"));
    StringBuilder results = new StringBuilder();
    for (Element sObject : children(operation, "sObjects")) {
      String type = text(child(sObject, "type"));
      Map<String, String> fields = fieldsOf(sObject);
      String key = "Id".equals(externalId) ? text(child(sObject, "Id")) : fields.get(externalId);
      Map<String, String> stored = null;
      for (Map<String, String> record : records.getOrDefault(type, new LinkedHashMap<>()).values()) {
        if (key != null && key.equals(record.get(externalId))) {
          stored = record;
        }
      }
      boolean created = stored == null;
      if (created) {
        stored = new LinkedHashMap<>();
        stored.put("Id", newId(type));
        records.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(stored.get("Id"), stored);
        addField(type, "Id");
      }
      stored.putAll(fields);
      stamp(stored, created);
      fields.keySet().forEach(field -> addField(type, field));
      notifyTopics(type, stored, created ? "created" : "updated");
      results.append("<result><created>").append(created).append("</created><id>").append(stored.get("Id"))
          .append("</id><success>true</success></result>");
    }
    return response("upsert", results.toString());
  }

  /** Metadata API upsertMetadata and updateMetadata: components are kept by type and full name. */
  private String saveMetadata(String operation, Element request) {
    StringBuilder results = new StringBuilder();
    for (Element component : children(request, "metadata")) {
      String type = component.getAttributeNS(XSI, "type").replaceFirst("^.*:", "");
      String fullName = text(child(component, "fullName"));
      List<String> names = metadata.computeIfAbsent(type, t -> new ArrayList<>());
      boolean exists = names.contains(fullName);
      if (!exists && "updateMetadata".equals(operation)) {
        results.append("<result><errors><message>In field: fullName - no ").append(escape(type)).append(" named ")
            .append(escape(fullName)).append(" found</message><statusCode>INVALID_CROSS_REFERENCE_KEY</statusCode></errors>")
            .append("<fullName>").append(escape(fullName)).append("</fullName><success>false</success></result>");
        continue;
      }
      if (!exists) {
        names.add(fullName);
      }
      results.append("<result>").append("upsertMetadata".equals(operation) ? "<created>" + !exists + "</created>" : "")
          .append("<fullName>").append(escape(fullName)).append("</fullName><success>true</success></result>");
    }
    return envelope("<" + operation + "Response xmlns=\"" + METADATA + "\">" + results + "</" + operation + "Response>");
  }

  private String update(Element operation) {
    StringBuilder results = new StringBuilder();
    for (Element sObject : children(operation, "sObjects")) {
      String type = text(child(sObject, "type"));
      String id = text(child(sObject, "Id"));
      Map<String, String> stored = records.getOrDefault(type, new LinkedHashMap<>()).get(id);
      if (stored == null) {
        results.append(failure(id, "ENTITY_IS_DELETED", "entity is deleted"));
        continue;
      }
      Map<String, String> fields = fieldsOf(sObject);
      stored.putAll(fields);
      fields.keySet().forEach(field -> addField(type, field));
      for (Element toNull : children(sObject, "fieldsToNull")) {
        stored.remove(text(toNull));
      }
      stamp(stored, false);
      notifyTopics(type, stored, "updated");
      results.append("<result><id>").append(id).append("</id><success>true</success></result>");
    }
    return response("update", results.toString());
  }

  private String delete(Element operation) {
    StringBuilder results = new StringBuilder();
    for (Element idElement : children(operation, "ids")) {
      String id = text(idElement);
      boolean removed = false;
      for (Map.Entry<String, Map<String, Map<String, String>>> byType : records.entrySet()) {
        if (byType.getValue().remove(id) != null) {
          deleted.computeIfAbsent(byType.getKey(), t -> new LinkedHashMap<>()).put(id, TIMESTAMP.format(Instant.now()));
          removed = true;
        }
      }
      results.append(removed ? "<result><id>" + id + "</id><success>true</success></result>"
          : failure(id, "ENTITY_IS_DELETED", "entity is deleted"));
    }
    return response("delete", results.toString());
  }

  /** merge: the master record takes the given fields, and the records merged into it are deleted. */
  private String merge(Element operation) {
    StringBuilder results = new StringBuilder();
    for (Element request : children(operation, "request")) {
      Element master = child(request, "masterRecord");
      String type = text(child(master, "type"));
      String id = text(child(master, "Id"));
      Map<String, Map<String, String>> byId = records.getOrDefault(type, new LinkedHashMap<>());
      List<String> merged = new ArrayList<>();
      children(request, "recordToMergeIds").forEach(merging -> merged.add(text(merging)));
      if (!byId.containsKey(id) || !merged.stream().allMatch(byId::containsKey)) {
        results.append(failure(id, "ENTITY_IS_DELETED", "entity is deleted"));
        continue;
      }
      byId.get(id).putAll(fieldsOf(master));
      stamp(byId.get(id), false);
      results.append("<result><id>").append(id).append("</id>");
      for (String mergedId : merged) {
        byId.remove(mergedId);
        deleted.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(mergedId, TIMESTAMP.format(Instant.now()));
        results.append("<mergedRecordIds>").append(mergedId).append("</mergedRecordIds>");
      }
      results.append("<success>true</success></result>");
    }
    return response("merge", results.toString());
  }

  /** getUpdated (records of a type last changed in the span) and getDeleted (those deleted in it). */
  private String changes(String operation, Element request) {
    String type = text(child(request, "sObjectType"));
    Instant start = instant(text(child(request, "startDate")));
    Instant end = instant(text(child(request, "endDate")));
    StringBuilder result = new StringBuilder("<result>");
    if ("getUpdated".equals(operation)) {
      for (Map<String, String> record : records.getOrDefault(type, new LinkedHashMap<>()).values()) {
        Instant changed = instant(record.get("SystemModstamp"));
        if (!changed.isBefore(start) && changed.isBefore(end)) {
          result.append("<ids>").append(record.get("Id")).append("</ids>");
        }
      }
    } else {
      deleted.getOrDefault(type, new LinkedHashMap<>()).forEach((id, date) -> {
        if (!instant(date).isBefore(start) && instant(date).isBefore(end)) {
          result.append("<deletedRecords><deletedDate>").append(date).append("</deletedDate><id>").append(id)
              .append("</id></deletedRecords>");
        }
      });
      result.append("<earliestDateAvailable>").append(TIMESTAMP.format(start)).append("</earliestDateAvailable>");
    }
    return response(operation, result.append("<latestDateCovered>").append(TIMESTAMP.format(end))
        .append("</latestDateCovered></result>").toString());
  }

  private String query(String operation, String soql) throws SoapFault {
    List<String> fields = new ArrayList<>();
    StringBuilder found = new StringBuilder();
    List<Map<String, String>> selected = select(soql, fields);
    Matcher matcher = SOQL.matcher(soql);
    matcher.matches();
    selected.forEach(record -> found.append(sObject(matcher.group(2), record, fields)));
    return response(operation, "<result><done>true</done><queryLocator xsi:nil=\"true\"/>" + found + "<size>"
        + selected.size() + "</size></result>");
  }

  /** The records a query selects; the fields it selects are added to the given list. */
  private List<Map<String, String>> select(String soql, List<String> fields) throws SoapFault {
    Matcher matcher = SOQL.matcher(soql);
    if (!matcher.matches()) {
      throw new SoapFault("MalformedQueryFault", "MALFORMED_QUERY", "unexpected query: " + soql);
    }
    String type = matcher.group(2);
    for (String field : matcher.group(1).split(",")) {
      fields.add(field.trim());
    }
    List<Predicate<Map<String, String>>> conditions = new ArrayList<>();
    if (matcher.group(3) != null) {
      for (String condition : matcher.group(3).split("(?i)\\s+and\\s+")) {
        Matcher c = CONDITION.matcher(condition);
        Matcher d = DATE_CONDITION.matcher(condition);
        if (c.matches()) {
          String value = c.group(2).replace("\\'", "'").replace("\\\\", "\\");
          conditions.add(record -> value.equals(record.get(c.group(1))));
        } else if (d.matches()) {
          Instant bound = instant(d.group(3));
          conditions.add(record -> record.get(d.group(1)) != null && compares(instant(record.get(d.group(1))), d.group(2), bound));
        } else {
          throw new SoapFault("MalformedQueryFault", "MALFORMED_QUERY", "unexpected condition: " + condition);
        }
      }
    }
    if (!records.containsKey(type)) {
      throw new SoapFault("InvalidSObjectFault", "INVALID_TYPE", "sObject type '" + type + "' is not supported.");
    }
    int limit = matcher.group(4) == null ? Integer.MAX_VALUE : Integer.parseInt(matcher.group(4));
    List<Map<String, String>> selected = new ArrayList<>();
    for (Map<String, String> record : records.get(type).values()) {
      if (selected.size() < limit && conditions.stream().allMatch(condition -> condition.test(record))) {
        selected.add(record);
      }
    }
    return selected;
  }

  private static Instant instant(String dateTime) {
    return OffsetDateTime.parse(dateTime.replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toInstant();
  }

  private static boolean compares(Instant value, String operator, Instant bound) {
    int order = value.compareTo(bound);
    return ">".equals(operator) ? order > 0 : ">=".equals(operator) ? order >= 0 : "<".equals(operator) ? order < 0 : order <= 0;
  }

  /** Stamps a record as Salesforce does: when it was created, and when it was last changed. */
  private static void stamp(Map<String, String> record, boolean created) {
    String now = TIMESTAMP.format(Instant.now());
    if (created) {
      record.put("CreatedDate", now);
    }
    record.put("SystemModstamp", now);
  }

  private String search(String sosl) throws SoapFault {
    Matcher matcher = SOSL.matcher(sosl);
    if (!matcher.matches()) {
      throw new SoapFault("MalformedSearchFault", "MALFORMED_SEARCH", "unexpected search: " + sosl);
    }
    String term = matcher.group(1).toLowerCase(Locale.ROOT);
    StringBuilder found = new StringBuilder();
    Matcher returning = RETURNING.matcher(matcher.group(2));
    while (returning.find()) {
      String type = returning.group(1);
      List<String> fields = new ArrayList<>();
      for (String field : returning.group(2) == null ? new String[] {"Id"} : returning.group(2).split(",")) {
        fields.add(field.trim());
      }
      for (Map<String, String> record : records.getOrDefault(type, new LinkedHashMap<>()).values()) {
        if (record.values().stream().anyMatch(value -> value.toLowerCase(Locale.ROOT).contains(term))) {
          found.append("<searchRecords>").append(sObject(type, record, fields).replaceFirst("^<records", "<record")
              .replaceFirst("</records>$", "</record>")).append("</searchRecords>");
        }
      }
    }
    return response("search", "<result><queryId>" + UUID.randomUUID() + "</queryId>" + found + "</result>");
  }

  private String retrieve(Element operation) {
    List<String> fields = new ArrayList<>();
    for (String field : text(child(operation, "fieldList")).split(",")) {
      fields.add(field.trim());
    }
    String type = text(child(operation, "sObjectType"));
    StringBuilder results = new StringBuilder();
    for (Element idElement : children(operation, "ids")) {
      Map<String, String> record = records.getOrDefault(type, new LinkedHashMap<>()).get(text(idElement));
      results.append(record == null ? "<result xsi:nil=\"true\"/>"
          : sObject(type, record, fields).replaceFirst("^<records", "<result").replaceFirst("</records>$", "</result>"));
    }
    return response("retrieve", results.toString());
  }

  private static String sObject(String type, Map<String, String> record, List<String> fields) {
    StringBuilder sb = new StringBuilder("<records xsi:type=\"sf:sObject\"><sf:type>").append(type).append("</sf:type>");
    sb.append("<sf:Id>").append(record.get("Id")).append("</sf:Id>");
    for (String field : fields) {
      if (!"Id".equalsIgnoreCase(field)) {
        String value = record.get(field);
        sb.append(value == null ? "<sf:" + field + " xsi:nil=\"true\"/>"
            : "<sf:" + field + ">" + escape(value) + "</sf:" + field + ">");
      }
    }
    return sb.append("</records>").toString();
  }

  private String describe(String type) throws SoapFault {
    if (!fieldsByType.containsKey(type)) {
      throw new SoapFault("InvalidSObjectFault", "INVALID_TYPE", "sObject type '" + type + "' is not supported.");
    }
    StringBuilder fields = new StringBuilder();
    for (String field : fieldsByType.get(type)) {
      boolean id = "Id".equals(field);
      boolean date = "CreatedDate".equals(field) || "SystemModstamp".equals(field);
      fields.append("<fields><aggregatable>true</aggregatable><aiPredictionField>false</aiPredictionField>")
          .append("<autoNumber>false</autoNumber><byteLength>").append(id ? 18 : 765).append("</byteLength>")
          .append("<calculated>false</calculated><caseSensitive>false</caseSensitive><createable>").append(!id && !date)
          .append("</createable><custom>").append(field.endsWith("__c")).append("</custom>")
          .append("<defaultedOnCreate>").append(id).append("</defaultedOnCreate><deprecatedAndHidden>false</deprecatedAndHidden>")
          .append("<digits>0</digits><filterable>true</filterable><groupable>true</groupable><idLookup>").append(id)
          .append("</idLookup><label>").append(escape(field)).append("</label><length>").append(id ? 18 : 255)
          .append("</length><name>").append(escape(field)).append("</name><nameField>").append("Name".equals(field))
          .append("</nameField><nillable>").append(!id).append("</nillable><permissionable>").append(!id)
          .append("</permissionable><polymorphicForeignKey>false</polymorphicForeignKey><precision>0</precision>")
          .append("<queryByDistance>false</queryByDistance><restrictedPicklist>false</restrictedPicklist><scale>0</scale>")
          .append("<searchPrefilterable>false</searchPrefilterable><soapType>").append(id ? "tns:ID" : date ? "xsd:dateTime" : "xsd:string")
          .append("</soapType><sortable>true</sortable><type>").append(id ? "id" : date ? "datetime" : "string").append("</type>")
          .append("<unique>false</unique><updateable>").append(!id && !date).append("</updateable></fields>");
    }
    return "<result><activateable>false</activateable><associateEntityType xsi:nil=\"true\"/>"
        + "<associateParentEntity xsi:nil=\"true\"/><compactLayoutable>true</compactLayoutable><createable>true</createable>"
        + "<custom>" + type.endsWith("__c") + "</custom><customSetting>false</customSetting><deepCloneable>false</deepCloneable>"
        + "<defaultImplementation xsi:nil=\"true\"/><deletable>true</deletable><deprecatedAndHidden>false</deprecatedAndHidden>"
        + "<feedEnabled>false</feedEnabled>" + fields + "<hasSubtypes>false</hasSubtypes><idEnabled>true</idEnabled>"
        + "<implementedBy xsi:nil=\"true\"/><implementsInterfaces xsi:nil=\"true\"/><isInterface>false</isInterface>"
        + "<isSubtype>false</isSubtype><keyPrefix>" + keyPrefix(type) + "</keyPrefix><label>" + escape(type)
        + "</label><labelPlural>" + escape(type) + "s</labelPlural><layoutable>true</layoutable><mergeable>false</mergeable>"
        + "<mruEnabled>false</mruEnabled><name>" + escape(type) + "</name><networkScopeFieldName xsi:nil=\"true\"/>"
        + "<queryable>true</queryable><replicateable>true</replicateable><retrieveable>true</retrieveable>"
        + "<searchable>true</searchable><undeletable>false</undeletable><updateable>true</updateable>"
        + "<urlDetail xsi:nil=\"true\"/><urlEdit xsi:nil=\"true\"/><urlNew xsi:nil=\"true\"/></result>";
  }

  private String describeGlobal() {
    StringBuilder sobjects = new StringBuilder();
    for (String type : fieldsByType.keySet()) {
      sobjects.append("<sobjects><activateable>false</activateable><associateEntityType xsi:nil=\"true\"/>")
          .append("<associateParentEntity xsi:nil=\"true\"/><createable>true</createable><custom>")
          .append(type.endsWith("__c")).append("</custom><customSetting>false</customSetting>")
          .append("<deepCloneable>false</deepCloneable><deletable>true</deletable><deprecatedAndHidden>false</deprecatedAndHidden>")
          .append("<feedEnabled>false</feedEnabled><hasSubtypes>false</hasSubtypes><idEnabled>true</idEnabled>")
          .append("<isInterface>false</isInterface><isSubtype>false</isSubtype><keyPrefix>").append(keyPrefix(type))
          .append("</keyPrefix><label>").append(escape(type)).append("</label><labelPlural>").append(escape(type))
          .append("s</labelPlural><layoutable>true</layoutable><mergeable>false</mergeable><mruEnabled>false</mruEnabled>")
          .append("<name>").append(escape(type)).append("</name><queryable>true</queryable><replicateable>true</replicateable>")
          .append("<retrieveable>true</retrieveable><searchable>true</searchable><triggerable>true</triggerable>")
          .append("<undeletable>false</undeletable><updateable>true</updateable></sobjects>");
    }
    return response("describeGlobal", "<result><encoding>UTF-8</encoding><maxBatchSize>200</maxBatchSize>" + sobjects
        + "</result>");
  }

  private static String failure(String id, String code, String message) {
    return "<result><errors><message>" + message + "</message><statusCode>" + code + "</statusCode></errors><id"
        + (id == null ? " xsi:nil=\"true\"/>" : ">" + id + "</id>") + "<success>false</success></result>";
  }

  private Map<String, String> fieldsOf(Element sObject) {
    Map<String, String> fields = new LinkedHashMap<>();
    for (Node node = sObject.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        String field = node.getLocalName();
        if (!"type".equals(field) && !"Id".equals(field) && !"fieldsToNull".equals(field)) {
          fields.put(field, node.getTextContent());
        }
      }
    }
    return fields;
  }

  private void addField(String type, String field) {
    List<String> fields = fieldsByType.computeIfAbsent(type, t -> new ArrayList<>());
    if (!fields.contains(field)) {
      fields.add(field);
    }
  }

  private String newId(String type) {
    String number = Integer.toString(sequence.incrementAndGet(), 36).toUpperCase(Locale.ROOT);
    StringBuilder id = new StringBuilder(keyPrefix(type));
    while (id.length() + number.length() < 15) {
      id.append('0');
    }
    return id.append(number).append("AAA").toString();
  }

  private static String keyPrefix(String type) {
    switch (type) {
      case "Account":
        return "001";
      case "Contact":
        return "003";
      case "Lead":
        return "00Q";
      default:
        return "a0" + Character.toUpperCase(type.charAt(0));
    }
  }

  private static String response(String operation, String result) {
    return envelope("<" + operation + "Response>" + result + "</" + operation + "Response>");
  }

  private static String envelope(String body) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAPENV + "\" xmlns=\""
        + PARTNER + "\" xmlns:sf=\"" + SOBJECT + "\" xmlns:xsi=\"" + XSI + "\"><soapenv:Body>" + body
        + "</soapenv:Body></soapenv:Envelope>";
  }

  private static Element child(Element parent, String localName) {
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && localName.equals(node.getLocalName())) {
        return (Element) node;
      }
    }
    return null;
  }

  private static List<Element> children(Element parent, String localName) {
    List<Element> result = new ArrayList<>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && localName.equals(node.getLocalName())) {
        result.add((Element) node);
      }
    }
    return result;
  }

  private static Element firstElement(Element parent) {
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        return (Element) node;
      }
    }
    throw new IllegalArgumentException("empty body");
  }

  private static String text(Element element) {
    return element == null ? null : element.getTextContent();
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /** A streaming client: the channels it subscribed to, and the events waiting for its next connect. */
  private static final class StreamingClient {

    static final int POLL_MILLIS = 1000;

    private final String id = UUID.randomUUID().toString().replace("-", "");
    private final List<String> channels = new ArrayList<>();
    private final List<Map<String, Object>> queue = new ArrayList<>();
  }

  /**
   * A bulk job: its settings and state; for Bulk API 2.0 the CSV uploaded and the outcome of each row, for the Bulk API
   * its batches.
   */
  private static final class IngestJob {

    private static final List<String> NUMBERS = List.of("numberRecordsProcessed", "numberRecordsFailed");

    private final Map<String, String> info = new LinkedHashMap<>();
    private final StringBuilder csv = new StringBuilder();
    private final StringBuilder successful = new StringBuilder();
    private final StringBuilder failed = new StringBuilder();
    private final Map<String, Map<String, String>> batches = new LinkedHashMap<>();

    IngestJob(String id, String request) {
      info.put("id", id);
      for (String name : List.of("object", "operation", "externalIdFieldName", "contentType", "lineEnding",
                                 "columnDelimiter", "assignmentRuleId")) {
        String value = claim(request, name);
        if (value != null) {
          info.put(name, value);
        }
      }
      info.put("createdById", USER_ID);
      info.put("state", "Open");
      info.put("concurrencyMode", "Parallel");
      info.put("apiVersion", API_VERSION);
      info.put("jobType", "V2Ingest");
      info.put("numberRecordsProcessed", "0");
      info.put("numberRecordsFailed", "0");
    }

    void count(String number) {
      info.put(number, String.valueOf(Integer.parseInt(info.get(number)) + 1));
    }

    String toJson() {
      StringBuilder json = new StringBuilder("{");
      info.forEach((name, value) -> json.append(json.length() > 1 ? "," : "").append('"').append(name).append("\":")
          .append(NUMBERS.contains(name) ? value : "\"" + value + "\""));
      return json.append('}').toString();
    }
  }

  private static final class SoapFault extends Exception {

    private final String type;
    private final String code;

    SoapFault(String type, String code, String message) {
      super(message);
      this.type = type;
      this.code = code;
    }
  }
}
