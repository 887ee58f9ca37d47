/*
 * Talks to the iON REST API over Commons HttpClient, using the URL, credentials and domain name
 * from one IONSettings object. Callers can query a domain: whether the name is available, whether
 * it answers for this user, or its current details. They can also create or update the domain from
 * the settings and upload an application archive to it. Every request goes through executeMethod,
 * where checkHttpStatus turns server errors, authentication failures and JSON error messages into
 * exceptions. Other statuses pass back for each operation to judge.
 */
package org.mule.tooling.ion;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.mule.tooling.core.MuleCorePlugin;

public class IONRestService {

    /**
     * Only this path is appended to the base URL directly; the other templates take the base URL
     * and the domain name through String.format.
     */
    private static final String CREATE_DOMAIN_URL = "/api/applications";
    private static final String DEPLOY_TO_DOMAIN_URL = "%s/api/applications/%s/deploy";
    private static final String DOMAIN_URL = "%s/api/applications/%s";
    private static final String VALID_DOMAIN_URL = "%s/api/applications/available/%s";
    private IONSettings settings;
    private HttpClient httpclient;

    public IONRestService(IONSettings settings) {
        this.settings = settings;
        // Credentials are registered on the client state before any request, scoped to the host
        // and port of the URL as it is now; later changes to the settings URL do not move this
        // scope.
        setupHttpclient();
    }

    private void setupHttpclient() {
        httpclient = new HttpClient();

        AuthScope scope = authScopeFromSettings();
        Credentials credentials = credentialsFromSettings();

        httpclient.getState().setCredentials(scope, credentials);
    }

    private Credentials credentialsFromSettings() {
        String user = settings.getUsername();
        String password = settings.getPassword();
        return new UsernamePasswordCredentials(user, password);
    }

    private AuthScope authScopeFromSettings() {
        try {
            URL url = new URL(settings.getUrl());
            // A URL without an explicit port gives -1, which AuthScope reads as any port, so the
            // credentials apply to every port on that host.
            return new AuthScope(url.getHost(), url.getPort());
        } catch (MalformedURLException e) {
            // A malformed settings URL makes the constructor fail with an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    
    public boolean isDomainAvailable() throws IOException {
        boolean isAvailable = false;
    	String url = String.format(VALID_DOMAIN_URL, settings.getUrl(), settings.getDomain());
        HeadMethod headMethod = new HeadMethod(url);
        int status =  executeMethod(headMethod, "Getting domain information");
        // checkHttpStatus lets a 404 through without throwing, so a 404 from this endpoint reads
        // as the name being free; any other status that passes the check gives false.
        if (status==404) {
        	isAvailable=true;
        } 
        return isAvailable;
    }

    public boolean isDomainFromTheUser() throws IOException {
        boolean isFromTheUser = false;
    	String url = String.format(DOMAIN_URL, settings.getUrl(), settings.getDomain());
        GetMethod getMethod = new GetMethod(url);
        int status =  executeMethod(getMethod, "Getting domain information");
        // Only 200 counts; a 404, or another 3xx/4xx that passes checkHttpStatus without throwing,
        // gives false.
        if (status==200) {
        	isFromTheUser=true;
        } 
        return isFromTheUser;
    }
    
    public DomainInfo getDomainInfo() throws IOException {
        String url = String.format(DOMAIN_URL, settings.getUrl(), settings.getDomain());
        GetMethod getMethod = new GetMethod(url);
        int status =  executeMethod(getMethod, "Getting domain information");
        // A 404 maps to the nonexistent-domain marker; any other status that reaches here,
        // including a logged 3xx or 4xx, has its body parsed as domain JSON.
        if (status==404) {
        	return DomainInfo.infoForNonexistentDomain();
        } else {
            return parseDomainInfo(getMethod.getResponseBodyAsStream());
        }
    }

    private DomainInfo parseDomainInfo(InputStream jsonStream) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // The whole body is read into memory before Jackson parses it.
        byte[] jsonBytes = IOUtils.toByteArray(jsonStream);
        JsonNode node = mapper.readTree(new ByteArrayInputStream(jsonBytes));
        return new DomainInfo(node);
    }

    /**
     * Only description and properties are compared, so a differing Mule version alone does not
     * trigger an update. Properties compare by entries, so the order of either map does not
     * matter.
     */
    public boolean domainSettingsDiffer(DomainInfo domainInfo) throws JsonParseException, JsonMappingException, IOException {
        
        if (!settings.getDescription().equals(domainInfo.getDescription())) {
            return true;
        }

        if (!settings.getProperties().equals(domainInfo.getProperties())) {
            return true;
        }

        return false;
    }
    
    public void createDomain() throws IOException{
        // The domain name travels in the JSON body here, not in the URL.
        String url = settings.getUrl() + CREATE_DOMAIN_URL;

        PostMethod postMethod = new PostMethod(url);
        String json = createJSON();

        postMethod.setRequestEntity(new StringRequestEntity(json, "application/json", "UTF-8"));

        int status =  executeMethod(postMethod, "create domain");
        // Creation expects 201; any other status that got past checkHttpStatus, such as 200 or a
        // logged 4xx, becomes an IllegalStateException.
        if (status!=201) {
        	throw new IllegalStateException("Could not create domain. Http status: " + status);
        }
    }

	public void updateDomain(DomainInfo info) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        Map<String, Object> settingsMap = new HashMap<String, Object>();
        // The update body mirrors createJSON but leaves out the domain name, which is already in
        // the URL.
        settingsMap.put("description", settings.getDescription());
        if (settings.getMuleVersion() != null) {
            settingsMap.put("muleVersion", settings.getMuleVersion());
        }
        settingsMap.put("properties", settings.getProperties());

        String url = String.format(DOMAIN_URL, settings.getUrl(), settings.getDomain());
        PutMethod putMethod = new PutMethod(url);
        String updateJSON = objectMapper.writeValueAsString(settingsMap);
        putMethod.setRequestEntity(new StringRequestEntity(updateJSON, "application/json", "UTF-8"));
        int status =  executeMethod(putMethod, "udpate domain");
        // Both 200 and 201 count as a successful update.
        if ((status!=201)&&(status!=200)) {
            throw new IllegalStateException("Could not update domain. Http status: " + status);
        }
    }

    public void deploy(File zipFile) throws IOException{
        String url = String.format(DEPLOY_TO_DOMAIN_URL, settings.getUrl(), settings.getDomain());
        PostMethod postMethod = new PostMethod(url);
        // The stream is opened before the try, so the finally block closes only a stream that was
        // opened; it must stay open until executeMethod has sent the body.
        InputStream input = new FileInputStream(zipFile);
        try {
            postMethod.setRequestEntity(new InputStreamRequestEntity(input));

            int status =  executeMethod(postMethod, "deploy");
            if (status!=200) {
            	throw new IllegalStateException("Could not deploy to domain. Http status: " + status);
            }
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

    
    private String createJSON() throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        Map<String, Object> settingsMap = new HashMap<String, Object>();
        settingsMap.put("domain", settings.getDomain());
        settingsMap.put("description", settings.getDescription());
        // When muleVersion is null the key is left out of the JSON rather than sent as null.
        if (settings.getMuleVersion() != null) {
            settingsMap.put("muleVersion", settings.getMuleVersion());
        }
        settingsMap.put("properties", settings.getProperties());
        return objectMapper.writeValueAsString(settingsMap);
    }

    private int executeMethod(HttpMethod method, String operation) throws IOException {
        // The status returned here and the one checkHttpStatus reads from the method are the same
        // response code.
        int status = httpclient.executeMethod(method);
        checkHttpStatus(operation, method);
        return status;
    }

    private void checkHttpStatus(String operation, HttpMethod method) throws IOException {
        int statusCode = method.getStatusCode();
        // Statuses below 300 pass untouched. For example, 502 gives the unavailable message, 503
        // gives the support message with the operation name and status text, and 401 gives the
        // authentication exception.
        if (statusCode >= 300) {
            if (statusCode == 502) {
            	throw new HttpException("iON is currently unavailable, please try again later.");
            } else if (statusCode >= 500) {
            	String message = String.format("There was a problem communicating with iON. If this continues, please contact support.\nHTTP call for operation '%s' failed.\nReturn Code: %d - %s.", 
            			      operation, statusCode, method.getStatusText());
            	throw new HttpException(message);
			} else {
				// A JSON error body may carry a server-provided message
				Header contentTypeHeader = method.getResponseHeader("Content-Type");
				if (contentTypeHeader != null) {
					String contentType = contentTypeHeader.getValue();
					// contains is used so that a header such as application/json; charset=UTF-8
					// still matches. A JSON body with a message field throws here for any 3xx or
					// 4xx, including 401 and 404, before the checks below.
					if (contentType.contains("application/json")) {
						byte[] jsonBytes = method.getResponseBody();
						JsonNode node = new ObjectMapper().readTree(new ByteArrayInputStream(jsonBytes));
						JsonNode messageNode = node.findValue("message");
						if (messageNode != null) {
							throw new HttpException("Error during deployment.\n" + messageNode.getValueAsText());
						}
					}
				}
				// The authentication exception is raised only when no JSON message was found
				// above.
				if (statusCode == 401) {
					throw new HttpAuthenticationException("Wrong username or password.");
				} else if (statusCode != 404) {
                    IStatus status = new Status(IStatus.ERROR, "org.mule.tooling.ion", method.getStatusLine().toString());
                    MuleCorePlugin.getLog().log(status);
                }
			}
        }
    }

    public IONSettings getSettings() {
        return settings;
    }

    public HttpClient getHttpclient() {
        return httpclient;
    }

}
