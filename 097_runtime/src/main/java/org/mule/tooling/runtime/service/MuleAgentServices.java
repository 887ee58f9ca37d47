/*
 * Client for a runtime agent's HTTP API on the loopback address, with one cached instance per
 * port-derived base URL. getInstance creates an instance through a context-built Builder whose
 * ConnectionManager is injected, and release drops it from the cache. Each instance owns a Jersey
 * client with one-second timeouts and the authorization filter. It exposes calls to probe
 * liveness, stop the runtime, check the tooling endpoint, and list applications and domains,
 * decoding the JSON lists with Gson.
 */
package org.mule.tooling.runtime.service;

import static javax.ws.rs.core.Response.Status.NO_CONTENT;
import static javax.ws.rs.core.Response.Status.OK;

import com.google.gson.Gson;

import jakarta.inject.Inject;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.mule.tooling.core.net.ConnectionManager;
import org.mule.tooling.core.utils.EclipseContextHelper;

public class MuleAgentServices {

  /**
   * The {0} placeholder receives the port already converted to text, because MessageFormat would
   * otherwise apply locale grouping to a number, turning 8081 into 8,081.
   */
  private static final String BASE_URL_FORMAT = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":{0}/mule";

  /**
   * Cache keyed by base URL; an entry stays until release is called for its port.
   */
  private static Map<String, MuleAgentServices> instances = new HashMap<>();


  private WebTarget tooling;
  private WebTarget isAlive;
  private WebTarget stopRuntime;
  private WebTarget applications;
  private WebTarget domains;

  public static MuleAgentServices getInstance(int agentPort, String tokenAuth) {
    String url = urlForPort(agentPort);
    // The token matters only on first creation. A later call for the same port returns the cached
    // instance with its original token.
    return instances.computeIfAbsent(url, agentUrl -> Builder.create().withUrl(agentUrl).withToken(tokenAuth).build());
  }
  
  public static class Builder {

    /**
     * Set by injection when create builds the Builder from the context. A Builder made with new
     * keeps this null, and build then fails inside the constructor.
     */
    @Inject
    private ConnectionManager connectionManager;

    private String url;
    private String authToken;

    public Builder withUrl(String url) {
      this.url = url;
      return this;
    }

    public Builder withToken(String token) {
      this.authToken = token;
      return this;
    }

    public MuleAgentServices build() {
      return new MuleAgentServices(connectionManager, url, authToken);
    }

    public static Builder create() {
      return (Builder) EclipseContextHelper.createFromStudioContext(Builder.class);
    }
  }
  
  public static void release(int agentPort) {
    String url = urlForPort(agentPort);
    instances.remove(url);
  }

  private static String urlForPort(int agentPort) {
    return MessageFormat.format(BASE_URL_FORMAT, Integer.toString(agentPort));
  }

  private MuleAgentServices(ConnectionManager connectionManager, String baseUrl, String token) {
    Client client = connectionManager.createJerseyClientForUri(URI.create(baseUrl));
    // Both timeouts are one second, so calls to an unresponsive agent fail quickly instead of
    // hanging.
    client.property("jersey.config.client.readTimeout", 1000);
    client.property("jersey.config.client.connectTimeout", 1000);
    client.register(new AuthorizationHeaderFilter(token));

    WebTarget baseResource = client.target(baseUrl);
    tooling = baseResource.path("tooling");
    applications = baseResource.path("applications");
    domains = baseResource.path("domains");

    WebTarget studio = baseResource.path("studio");
    // Liveness and stop sit under the studio segment: /mule/studio/runtime/alive and
    // /mule/studio/runtime/stop.
    isAlive = studio.path("runtime/alive");
    stopRuntime = studio.path("runtime/stop");
  }

  public boolean isAlive() {
    try {
      Response clientResponse = isAlive.request().get();
      int status = clientResponse.getStatus();
      // The response is closed once its status has been read. Only 200 counts as alive, and a
      // connection failure gives false.
      clientResponse.close();
      if (status == OK.getStatusCode()) {
        return true;
      }
      return false;
    } catch (ProcessingException e) {
      return false;
    }
  }
  
  public boolean stopRuntime() {
    try {
      // Any ProcessingException, such as a refused or timed-out connection, returns true, as if
      // the runtime were already gone. Only a non-200 reply yields false.
      int status = stopRuntime.request().post(null).getStatus();
      if (status == OK.getStatusCode()) {
        return true;
      }
      return false;
    } catch (ProcessingException e) {
      return true;
    }
  }

  public boolean isToolingUp() {
    try {
      // A returned Response, whatever its status, counts as up because the server answered.
      Response clientResponse = tooling.request().get();
      clientResponse.close();
      return true;
    } catch (Exception e) {
      // Connect or read-timeout causes mean the tooling endpoint is not up; any other failure is
      // rethrown.
      if ((e.getCause() instanceof ConnectException) || (e.getCause() instanceof SocketTimeoutException)) {
        return false;
      }
      throw e;
    }
  }

  public List<ApplicationInfo> listApplications() {
    String response;
    try {
      // get(String.class) signals HTTP errors as WebApplicationException. A 204 status or a
      // refused connection maps to an empty list, and other errors propagate to the caller.
      response = applications.request().header("Content-type", MediaType.APPLICATION_JSON)
          .get(String.class);
    } catch (WebApplicationException e) {
      if (e.getResponse().getStatus() == NO_CONTENT.getStatusCode()) {
        return Collections.emptyList();
      } else {
        throw e;
      }
    } catch (ProcessingException e) {
      Throwable cause = e.getCause();
      if (cause instanceof ConnectException && cause.getMessage().contains("Connection refused")) {
        return Collections.emptyList();
      } else {
        throw e;
      }
    }
    
    // Each decoded element is a map that ApplicationInfo.create turns into one entry, keeping the
    // response order.
    List<Map<String, String>> appList = artifactInfofromJson(response);
    List<ApplicationInfo> result = new ArrayList<>(appList.size());
    for (final Map<String, String> map : appList) {
      result.add(ApplicationInfo.create(map));
    }
    return result;
  }
  
  public List<DomainInfo> listDomains() {
    String response;
    try {
      response = domains.request().header("Content-type", MediaType.APPLICATION_JSON)
          .get(String.class);
    } catch (WebApplicationException e) {
      if (e.getResponse().getStatus() == NO_CONTENT.getStatusCode()) {
        return Collections.emptyList();
      } else {
        throw e;
      }
    } catch (ProcessingException e) {
      Throwable cause = e.getCause();
      if (cause instanceof ConnectException && cause.getMessage().contains("Connection refused")) {
        return Collections.emptyList();
      } else {
        throw e;
      }
    }
    
    // The values stay Object here because a domain's applications entry is itself a list of maps.
    List<Map<String, Object>> artifactList = artifactInfofromJson(response);
    return artifactList.stream().map(DomainInfo::create).collect(Collectors.toList());
  }

  private <V> List<Map<String, V>> artifactInfofromJson(String json) {
    Gson gson = new Gson();
    // Decoding to raw List.class yields Gson's default structures, lists of string-keyed maps, so
    // the element type is unchecked. JSON numbers arrive as Double values.
    return gson.fromJson(json, List.class);
  }
  
}
