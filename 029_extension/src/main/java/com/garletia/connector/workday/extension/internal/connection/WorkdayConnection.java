/*
 * Builds a SOAP 1.1 envelope by hand from a body document and optional header documents, posts it
 * to one service of a tenant over the shared HTTP client, and turns the reply into a result stream
 * with attributes or a typed exception. In invoke, the subclass hooks withBodyAndHeaders and
 * getTransportHeaders add authentication. envelope then serialises the headers and body, and
 * readResponse parses the reply, maps SOAP faults and HTTP status to error types, and returns the
 * first body element. Every XML read goes through parse and every write through serialize, and
 * both wrap failures in WorkdayException.
 */
package com.garletia.connector.workday.extension.internal.connection;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.error.WorkdayErrorType;
import com.garletia.connector.workday.extension.internal.error.exception.WorkdayException;
import com.garletia.connector.workday.extension.internal.model.ApiVersionServiceType;
import com.garletia.connectors.commons.template.connection.ConnectorConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.MuleExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.transformation.TransformationService;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.domain.entity.ByteArrayHttpEntity;
import org.mule.runtime.http.api.domain.message.request.HttpRequest;
import org.mule.runtime.http.api.domain.message.request.HttpRequestBuilder;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;
import org.mule.soap.api.message.SoapRequest;
import org.mule.soap.api.message.SoapRequestBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A SOAP 1.1 client of one Workday tenant. Each service answers at
 * https://{host}/ccx/service/{tenant}/{service}/{version}; its WSDL at the same address with ?wsdl.
 * Subclasses add the credentials of their authentication to each request.
 */
public abstract class WorkdayConnection implements ConnectorConnection {

  /**
   * Used only to write the envelope; readResponse finds Body by local name alone, so replies in
   * another envelope namespace are read too.
   */
  private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

  private final HttpClient httpClient;
  private final String hostName;
  /**
   * Protected so subclasses can read the tenant; it is also part of every service URL.
   */
  protected final String tenantName;
  private final String version;
  private final MuleExpressionLanguage expressionExecutor;
  private final TransformationService transformationService;

  protected WorkdayConnection(HttpClient httpClient, String hostName, String tenantName, String version,
                              MuleExpressionLanguage expressionExecutor, TransformationService transformationService) {
    this.httpClient = httpClient;
    this.hostName = hostName;
    this.tenantName = tenantName;
    this.version = version;
    this.expressionExecutor = expressionExecutor;
    this.transformationService = transformationService;
  }

  public String getServiceUrl(String serviceName) {
    return "https://" + hostName + "/ccx/service/" + tenantName + "/" + serviceName + "/" + version;
  }

  /**
   * The WSDL location of every service, keyed by service name.
   */
  public Map<String, String> getWsdlDefinitions() {
    // One entry per ApiVersionServiceType constant; if two constants shared a service name, only
    // the last URL would remain.
    Map<String, String> definitions = new HashMap<>();
    for (ApiVersionServiceType type : ApiVersionServiceType.values()) {
      definitions.put(type.getServiceName(), getServiceUrl(type.getServiceName()) + "?wsdl");
    }
    return definitions;
  }

  /**
   * Sends content as the body of the named operation with headers (a document whose root's
   * children are the SOAP headers, may be null) and answers the first element of the response body.
   */
  public Result<InputStream, SoapAttributes> invoke(String serviceName, String operation, InputStream content, InputStream headers,
                       int responseTimeout, TimeUnit responseTimeoutUnit, String encoding) {
    // With no encoding, UTF-8 is used both for the Content-Type charset and to turn the envelope
    // into bytes, so the two always agree.
    final String charset = encoding != null ? encoding : StandardCharsets.UTF_8.name();
    // The subclass hooks run here: withBodyAndHeaders may add WS-Security headers, and
    // getTransportHeaders may add an Authorization header, computed afresh on each call.
    final SoapRequest soapRequest = withBodyAndHeaders(SoapRequest.builder().operation(operation), content, headers, charset)
        .transportHeaders(getTransportHeaders())
        .build();
    final HttpResponse response;
    try {
      HttpRequestBuilder requestBuilder = HttpRequest.builder()
          .method(HttpConstants.Method.POST)
          .uri(getServiceUrl(serviceName))
          .addHeader("Content-Type", "text/xml; charset=" + charset)
          .addHeader("SOAPAction", "\"\"")
          .entity(new ByteArrayHttpEntity(envelope(soapRequest, charset).getBytes(charset)));
      // Transport headers are copied onto the HTTP request here, because the SOAP request object
      // only gathers them together with the envelope parts.
      soapRequest.getTransportHeaders().forEach(requestBuilder::addHeader);
      // The timeout becomes milliseconds, so 60 SECONDS gives 60000. A total above
      // Integer.MAX_VALUE, such as 25 DAYS, makes toIntExact throw ArithmeticException, which the
      // catch below does not handle. Redirects are not followed, and no HTTP authentication is
      // passed.
      response = httpClient.send(requestBuilder.build(),
                                 Math.toIntExact(responseTimeoutUnit.toMillis(responseTimeout)), false, null);
    } catch (IOException | TimeoutException e) {
      // Only transport failures land here; a reply with any status code, even 500, goes on to
      // readResponse.
      throw new WorkdayException("Unable to reach the " + serviceName + " service: " + e.getMessage(),
                                 WorkdayErrorType.CONNECTIVITY, e);
    }
    return readResponse(serviceName, operation, response);
  }

  /**
   * Runs a DataWeave script over an XML document and answers what it writes.
   */
  public InputStream transformResult(String expression, InputStream input) {
    // The input is bound as the payload variable, typed as a stream, so the script reads it as the
    // document to transform.
    TypedValue<InputStream> payload = new TypedValue<>(input, DataType.INPUT_STREAM);
    Object value = expressionExecutor
        .evaluate(expression, BindingContext.builder().addBinding("payload", payload).build()).getValue();
    // A stream written by the script is returned as is; any other value is converted to a stream
    // by the transformation service.
    if (value instanceof InputStream) {
      return (InputStream) value;
    }
    return (InputStream) transformationService.transform(value, DataType.fromObject(value), DataType.INPUT_STREAM);
  }

  /**
   * Puts content in the body and each child of the headers document in the SOAP header.
   */
  protected SoapRequestBuilder withBodyAndHeaders(SoapRequestBuilder builder, InputStream content, InputStream headers,
                                                  String encoding) {
    // Header documents are parsed with the same encoding as the body.
    return builder.content(content).soapHeaders(headerElements(headers, encoding));
  }

  /**
   * HTTP headers sent with every request; none unless the authentication needs them.
   */
  protected Map<String, String> getTransportHeaders() {
    // Subclasses override this; OAuthConnection, for one, returns its Bearer header.
    return Collections.emptyMap();
  }

  @Override
  public void disconnect() {
    // The HTTP client is shared and owned by the provider.
  }

  @Override
  public void validate() {
    // A connection holds no state that can go stale.
  }

  /**
   * Each element child of the header document's root becomes one entry, keyed by local name and
   * holding the serialised element. Text and comment nodes between them are skipped. The linked
   * map keeps document order, and a repeated name keeps only the last element. A null document
   * gives an empty map.
   */
  private Map<String, String> headerElements(InputStream headers, String encoding) {
    Map<String, String> elements = new LinkedHashMap<>();
    if (headers == null) {
      return elements;
    }
    Document document = parse(headers, encoding);
    for (Node child = document.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) {
        // getLocalName is null only for nodes built without namespace awareness; parse is
        // namespace-aware, so the node name is only a fallback.
        elements.put(child.getLocalName() != null ? child.getLocalName() : child.getNodeName(), serialize(child));
      }
    }
    return elements;
  }

  private String envelope(SoapRequest request, String encoding) {
    // Header values are appended in map order as ready-serialised XML, so an empty map still
    // yields an empty Header element.
    StringBuilder envelope = new StringBuilder("<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Header>");
    request.getSoapHeaders().values().forEach(envelope::append);
    envelope.append("</soap:Header><soap:Body>");
    // The body is parsed and serialised again before anything is sent, so content that is not
    // well-formed XML fails with BAD_REQUEST. Reserialising also drops any XML declaration, so the
    // content can sit inside Body.
    envelope.append(serialize(parse(request.getContent(), encoding).getDocumentElement()));
    return envelope.append("</soap:Body></soap:Envelope>").toString();
  }

  private Result<InputStream, SoapAttributes> readResponse(String serviceName, String operation, HttpResponse response) {
    final Document document;
    try {
      // With no encoding given, the parser takes the charset from the reply's XML declaration or
      // byte order mark.
      document = parse(response.getEntity().getContent(), null);
    } catch (WorkdayException e) {
      // A reply that is not XML, such as an HTML error page, is reported with its status: 400
      // counts as a bad request, anything else as a connectivity problem.
      throw new WorkdayException("The " + serviceName + " service answered " + response.getStatusCode()
          + " without a SOAP envelope", response.getStatusCode() == 400 ? WorkdayErrorType.BAD_REQUEST
              : WorkdayErrorType.CONNECTIVITY, e);
    }
    // Takes the first Body child of the root, then the first element inside it; firstChild skips
    // the whitespace text between tags.
    Element body = firstChild(document.getDocumentElement(), "Body");
    Element payload = body != null ? firstChild(body, null) : null;
    if (payload == null) {
      throw new WorkdayException("The " + serviceName + " service answered no body", WorkdayErrorType.PROCESSING_ERROR, null);
    }
    // A Fault is raised as an error even when the HTTP status is 200; a missing faultcode or
    // faultstring is read as null.
    if ("Fault".equals(payload.getLocalName())) {
      String code = text(firstChild(payload, "faultcode"));
      String message = text(firstChild(payload, "faultstring"));
      throw new WorkdayException(operation + " failed: " + message, faultType(code, response.getStatusCode()), null);
    }
    Map<String, String> headers = new LinkedHashMap<>();
    response.getHeaders().forEach(headers::put);
    Map<String, String> additionalData = new LinkedHashMap<>();
    // The status code is carried as text in the additional data, so 200 becomes "200".
    additionalData.put("statusCode", String.valueOf(response.getStatusCode()));
    // Only the first body element is returned, serialised again as UTF-8 bytes, whatever charset
    // the reply used.
    return Result.<InputStream, SoapAttributes>builder()
        .output(new ByteArrayInputStream(serialize(payload).getBytes(StandardCharsets.UTF_8)))
        .attributes(new SoapAttributes(headers, additionalData))
        .build();
  }

  /**
   * Authentication is checked before validation, so a code containing both words, or status 401 or
   * 403 with any code, gives CONNECTIVITY. A code containing neither word gives BAD_REQUEST on
   * status 400 and PROCESSING_ERROR otherwise.
   */
  private static WorkdayErrorType faultType(String code, int status) {
    // A null code becomes empty so that only the status decides; the code match ignores case.
    String lower = code == null ? "" : code.toLowerCase();
    if (lower.contains("authentication") || status == 401 || status == 403) {
      return WorkdayErrorType.CONNECTIVITY;
    }
    if (lower.contains("validation")) {
      return WorkdayErrorType.VALIDATION_ERROR;
    }
    return status == 400 ? WorkdayErrorType.BAD_REQUEST : WorkdayErrorType.PROCESSING_ERROR;
  }

  /**
   * A null localName takes the first element of any name; the match ignores namespaces.
   */
  private static Element firstChild(Element parent, String localName) {
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && (localName == null || localName.equals(child.getLocalName()))) {
        return (Element) child;
      }
    }
    return null;
  }

  private static String text(Element element) {
    return element == null ? null : element.getTextContent();
  }

  /**
   * Reads the whole stream into memory before parsing, so the stream is consumed even when parsing
   * fails.
   */
  private static Document parse(InputStream content, String encoding) {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // Secure processing makes the parser enforce the JAXP processing limits on the document.
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
      InputSource source = new InputSource(new ByteArrayInputStream(IOUtils.toByteArray(content)));
      if (encoding != null) {
        // A given encoding overrides the one the document declares, because the bytes are decoded
        // with it.
        source.setEncoding(encoding);
      }
      return factory.newDocumentBuilder().parse(source);
    } catch (Exception e) {
      // Every parse failure is reported as BAD_REQUEST, including unreadable replies; readResponse
      // catches this and reclassifies the error by status.
      throw new WorkdayException("Unable to read the XML document: " + e.getMessage(), WorkdayErrorType.BAD_REQUEST, e);
    }
  }

  private static String serialize(Node node) {
    try {
      // Transformer instances are not thread-safe, so a new one is made for each call.
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      transformer.transform(new DOMSource(node), new StreamResult(out));
      // The XML output method writes UTF-8 by default, which matches the charset used here to
      // decode the bytes.
      return out.toString(StandardCharsets.UTF_8);
    } catch (Exception e) {
      throw new WorkdayException("Unable to write the XML document", WorkdayErrorType.PROCESSING_ERROR, e);
    }
  }
}
