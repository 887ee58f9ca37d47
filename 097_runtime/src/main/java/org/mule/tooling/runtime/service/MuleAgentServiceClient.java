/*
 * Talks to the Mule runtime agent's REST API on the loopback host to deploy, undeploy, redeploy,
 * start and stop applications, deploy domains, and list applications and domains. getInstance
 * builds the base URL from the agent-port preference and caches one client per URL, so changing
 * the port yields a new client. Each client builds its WebTargets from one Jersey client supplied
 * by the studio's connection manager. Deploy, undeploy, redeploy, start and stop each notify
 * RuntimeUtils first and turn only the expected status (201 for deploy, 202 otherwise) into true.
 * The listing calls decode the JSON array with Gson into maps for the ApplicationInfo and
 * DomainInfo factories.
 */
package org.mule.tooling.runtime.service;

import com.google.gson.Gson;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.mule.tooling.core.net.ConnectionManager;
import org.mule.tooling.core.utils.EclipseContextHelper;
import org.mule.tooling.runtime.launch.RuntimeUtils;
import org.mule.tooling.ui.preferences.MuleStudioPreference;

/**
 * Implements a minimum JAX-RS client to interface with the Mule Embedded HTTP Service. It is built on the studio's
 * JAX-RS client (the one MuleAgentServices uses): a second JAX-RS implementation in the studio would replace the
 * platform-wide JAX-RS runtime of the first.
 */

public class MuleAgentServiceClient {

    private static final String APPLICATION_JSON = "application/json";
    /**
     * Evaluated once at class load, using the hostname resolved for the loopback address; {0} is
     * later replaced by the agent port.
     */
    public static final String BASE_URL_FORMAT = "http://" + getLoopbackHostname() + ":{0}/mule";
    public static final String PING = "/ping";
    public static final String APPLICATIONS = "/applications";
    public static final String DOMAINS = "/domains";
    public static final String AGENT = "/agent";

    /**
     * Keyed by the full base URL; entries are added on first use and never removed.
     */
    private static Map<String, MuleAgentServiceClient> instances = new HashMap<String, MuleAgentServiceClient>();

    private WebTarget applications;
    private WebTarget domains;
    private WebTarget agent;
    private WebTarget ping;

    public static MuleAgentServiceClient getInstance() {
        int agentPort = new MuleStudioPreference().getAgentPort();
        // The port is turned into a String before formatting because MessageFormat would group an
        // int by locale, e.g. 9999 as "9,999", which would break the URL.
        String url = MessageFormat.format(BASE_URL_FORMAT, Integer.valueOf(agentPort).toString());

        if (!instances.containsKey(url)) {
            instances.put(url, new MuleAgentServiceClient(url));
        }

        return instances.get(url);
    }

    private static String getLoopbackHostname() {
        InetAddress loopbackAddress = InetAddress.getLoopbackAddress();
        return loopbackAddress.getHostName();
    }

    private MuleAgentServiceClient(String baseUrl) {
        Client client = EclipseContextHelper.getFromStudioContext(ConnectionManager.class).createJerseyClientForUri(URI.create(baseUrl));
        agent = client.target(baseUrl + AGENT);
        applications = client.target(baseUrl + APPLICATIONS);
        domains = client.target(baseUrl + DOMAINS);
        // The ping endpoint sits under the agent path: base + /agent/ping.
        ping = client.target(baseUrl + AGENT + PING);
    }

    /**
     * Only a non-success HTTP response is ignored; connection failures (ProcessingException)
     * still propagate.
     */
    public void ping() {
        try {
            // The response body is discarded; only reaching the agent matters here.
            ping.request().get(String.class);
        } catch (WebApplicationException e) {
            // A response has been received but the response is not the expect ok
        }
    }

    /**
     * POSTs a JSON object such as {"url":"file:/tmp/app.zip"} to applications/{id}; only 201
     * Created counts as success and every other status returns false.
     */
    public boolean deploy(String applicationId, String fileURL) {
        Map<String, String> parameters = createBaseParameters();
        parameters.put("url", fileURL);

        RuntimeUtils.notifyRuntimeActionRunning(applicationId);

        Response response = applications.path(applicationId).request().post(Entity.entity(toJson(parameters), APPLICATION_JSON));

        if (response.getStatus() == Response.Status.CREATED.getStatusCode()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean deployDomain(String domainApplicationId, String fileURL) {
        Map<String, String> parameters = createBaseParameters();
        parameters.put("url", fileURL);

        RuntimeUtils.notifyRuntimeActionRunning(domainApplicationId);

        // Same as application deployment, but against the domains resource.
        Response response = domains.path(domainApplicationId).request().post(Entity.entity(toJson(parameters), APPLICATION_JSON));

        if (response.getStatus() == Response.Status.CREATED.getStatusCode()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean undeploy(String applicationId) {

        RuntimeUtils.notifyRuntimeActionRunning(applicationId);

        // DELETE on applications/{id}; only 202 Accepted counts as success.
        Response response = applications.path(applicationId).request().delete();

        if (response.getStatus() == Response.Status.ACCEPTED.getStatusCode()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean redeploy(String applicationId) {
        RuntimeUtils.notifyRuntimeActionRunning(applicationId);

        // A PUT with an empty JSON body on the application resource asks the agent to redeploy it;
        // success is 202.
        Response response = applications.path(applicationId).request().put(Entity.json(""));

        if (response.getStatus() == Response.Status.ACCEPTED.getStatusCode()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean stop(String applicationId) {
        RuntimeUtils.notifyRuntimeActionRunning(applicationId);

        // PUT to the application's stop sub-resource; success is 202, as with start.
        Response response = applications.path(applicationId).path("/stop").request().put(Entity.json(""));

        if (response.getStatus() == Response.Status.ACCEPTED.getStatusCode()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean start(String applicationId) {
        RuntimeUtils.notifyRuntimeActionRunning(applicationId);

        Response response = applications.path(applicationId).path("/start").request().put(Entity.json(""));

        if (response.getStatus() == Response.Status.ACCEPTED.getStatusCode()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isUp() {
        try {
            // Connection failures are caught below and reported as false rather than thrown, so
            // this is usable as a liveness probe.
            int status = agent.request().get().getStatus();
            if (status == Response.Status.OK.getStatusCode()) {
                return true;
            }
            return false;
        } catch (ProcessingException e) {
            return false;
        }
    }

    public List<ApplicationInfo> listApplications() {
        String response;
        try {
            response = applications.request(APPLICATION_JSON).get(String.class);
        } catch (WebApplicationException e) {
            // An empty agent is an empty list, and every other error status is rethrown.
            if (e.getResponse().getStatus() == 204) {
                return Collections.emptyList();
            }
            throw e;
        }
        // Also covers a successful response that carries no body.
        if (response == null || response.isEmpty()) {
            return Collections.emptyList();
        }
        // Gson decodes into raw lists and maps, so the String value type is an unchecked
        // assumption that ApplicationInfo.create relies on.
        List<Map<String, String>> appList = applicationInfofromJson(response);

        List<ApplicationInfo> result = new ArrayList<ApplicationInfo>(appList.size());
        for (Map<String, String> map : appList) {
            result.add(ApplicationInfo.create(map));
        }

        return result;
    }

    public List<DomainInfo> listDomains() {
        String response;
        try {
            response = domains.request(APPLICATION_JSON).get(String.class);
        } catch (WebApplicationException e) {
            if (e.getResponse().getStatus() == 204) {
                return Collections.emptyList();
            }
            throw e;
        }
        if (response == null || response.isEmpty()) {
            return Collections.emptyList();
        }
        // Domain entries keep Object values, and DomainInfo.create interprets them.
        List<Map<String, Object>> appList = domainInfofromJson(response);

        List<DomainInfo> result = new ArrayList<DomainInfo>(appList.size());
        for (Map<String, Object> map : appList) {
            result.add(DomainInfo.create(map));
        }

        return result;
    }

    private Map<String, String> createBaseParameters() {
        // A fresh mutable map on each call, so callers can add entries without affecting one
        // another.
        Map<String, String> parameters = new HashMap<String, String>();
        return parameters;
    }

    private String toJson(Map<String, String> parameters) {
        Gson gson = new Gson();
        // The map is written as one flat JSON object whose keys are the parameter names.
        String json = gson.toJson(parameters);

        return json;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> applicationInfofromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, List.class);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> domainInfofromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, List.class);
    }

    public boolean undeployAll() {
        boolean allOk = true;
        List<ApplicationInfo> response = listApplications();
        for (ApplicationInfo appDesc : response) {
            String appName = appDesc.getName();
            // &= keeps looping after a failure, so every application is attempted; the result is
            // true only if all undeploys return 202, and true for an empty list.
            allOk &= undeploy(appName);
        }
        return allOk;
    }

    public boolean undeployAndDeploy(String muleProjectName, File packageZipFile) {
        // Deploy runs only when undeploy returned true; if undeploy fails, nothing is deployed and
        // the result is false.
        if (undeploy(muleProjectName))
            if (deploy(muleProjectName, packageZipFile))
                return true;
        return false;
    }

    public boolean deploy(String muleProjectName, File packageZipFile) {

        try {
            // The file is passed as its URL string, e.g. /tmp/app.zip becomes "file:/tmp/app.zip".
            return deploy(muleProjectName, packageZipFile.toURI().toURL().toString());
        } catch (MalformedURLException e) {
            // A URL that cannot be formed from the file is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public boolean deployDomain(String domainName, File domainBundleZipFile) {
        try {
            return deployDomain(domainName, domainBundleZipFile.toURI().toURL().toString());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isAppRunning(String appName) {
        final List<ApplicationInfo> applications = listApplications();
        for (ApplicationInfo applicationInfo : applications) {
            // The first entry with a matching name decides the answer: true only if its state is
            // STARTED. If no name matches, the result is false.
            if (applicationInfo.getName().equals(appName))
                if (applicationInfo.getState() == ApplicationState.STARTED)
                    return true;
                else
                    return false;
        }
        return false;
    }

}
