package org.mule.extension.salesforce.internal.service.apex.util;

import static java.lang.String.format;
import static java.util.Optional.ofNullable;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.mule.runtime.http.api.HttpConstants.Method.GET;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.mule.extension.salesforce.internal.connection.ForceWSCConnection;
import org.mule.extension.salesforce.internal.error.SalesforceErrorType;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

/**
 * This is an auxiliary service which downloads the WSDL from the Salesforce Instance to a specified location.
 */
public class ApexWSDLDownloaderService {

  /**
   * WSDL download URL
   */
  private static final String WSDL_URL_TEMPLATE = "%s/services/wsdl/class/%s";

  /**
   * The session id is sent as a cookie with this name rather than as a header.
   */
  private static final String SESSION_COOKIE_NAME = "sid";

  /**
   * WSDL Location URL Template - an absolute file location URL
   */
  private static final String APEX_DIR_TEMPLATE = "file:///%s%s.wsdl";

  public static final String CONTENT_ENCODING = "content-encoding";
  public static final String GZIP = "gzip";

  private ForceWSCConnection connection;

  public ApexWSDLDownloaderService(ForceWSCConnection connection) {
    this.connection = connection;
  }

  /**
   * Downloads a WSDL for a specific Apex Class from the given Service Endpoint. The downloaded WSDL will
   * be placed in the given directory, decompressed if the response is gzip encoded
   *
   * @param serviceEndpoint Instance base URL
   * @param apexClassName Apex class name for which WSDL is downloaded
   * @param sessionId Session ID sent as a cookie on WSDL download
   * @param tempDir Location where the WSDL file will be cached
   * @return URI of the saved WSDL file
   * @throws IOException
   */
  public URI downloadWSDLForApexClass(String serviceEndpoint, String apexClassName, String sessionId, String tempDir)
      throws IOException {

    Map<String, String> headers = new HashMap<>();
    // Gzip is advertised, so the response may arrive compressed and is handled below.
    headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
    headers.put("Accept-Encoding", "gzip, deflate, sdch");
    headers.put("Accept-Language", "en-US,en;q=0.8,ro;q=0.6");

    Map<String, String> cookies = new HashMap<>();
    cookies.put(SESSION_COOKIE_NAME, sessionId);

    HttpResponse httpResponse =
        connection.send(format(WSDL_URL_TEMPLATE, serviceEndpoint, apexClassName), GET, null, headers, cookies,
                        new ReadTimeoutParams(0, SECONDS));

    InputStream responseStream;
    Object contentEncodingHeader = httpResponse.getHeaders().get(CONTENT_ENCODING);
    // The header value must equal "gzip" exactly. Any other encoding, including deflate, is
    // written to disk undecoded.
    if (contentEncodingHeader != null && contentEncodingHeader.equals(GZIP)) {
      responseStream = new GZIPInputStream(httpResponse.getEntity().getContent());
    } else {
      // With no entity, the stream is null.
      responseStream = ofNullable(httpResponse.getEntity()).map(HttpEntity::getContent).orElse(null);
    }

    return saveWSDLFile(responseStream, tempDir, apexClassName);
  }

  /**
   * Saves the WSDL file downloaded from the instance to a specific location
   */
  private URI saveWSDLFile(final InputStream inputStream, final String tempDir, final String apexClassName) {
    //make sure tempDir ends with separator
    String baseDir = (tempDir.endsWith("/") || tempDir.endsWith("\\")) ? tempDir : tempDir + File.separator;

    URI absoluteUri = null;
    try {
      absoluteUri = new URI(format(APEX_DIR_TEMPLATE, baseDir.replace("\\", "/"), apexClassName));
    } catch (URISyntaxException e) {
      throw new ModuleException("Failed accessing/reading WSDL file", SalesforceErrorType.INVALID_INPUT, e);
    }
    File wsdlFile = new File(absoluteUri);
    // The file is copied line by line, so line endings are rewritten with the platform newline. An
    // existing file with the same name is overwritten.
    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        BufferedWriter bufferedWriter =
            new BufferedWriter(new OutputStreamWriter(new FileOutputStream(wsdlFile), StandardCharsets.UTF_8))) {
      String line;
      while ((line = bufferedReader.readLine()) != null) {
        bufferedWriter.write(line);
        bufferedWriter.newLine();
      }
    } catch (IOException e) {
      // Read and write failures are both reported as INVALID_INPUT.
      throw new ModuleException("Failed accessing/reading WSDL file", SalesforceErrorType.INVALID_INPUT, e);
    }

    return absoluteUri;
  }

}
