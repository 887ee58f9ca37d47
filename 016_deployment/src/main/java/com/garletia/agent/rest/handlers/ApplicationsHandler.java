package com.garletia.agent.rest.handlers;

import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.handlers.ExternalMessageHandler;
import com.garletia.agent.handlers.ExternalResponse;
import com.garletia.agent.transport.Request;
import com.garletia.agent.transport.Response;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.mule.runtime.deployment.model.api.application.Application;
import org.mule.runtime.module.deployment.api.DeploymentService;

/**
 * The runtime's applications over the agent's REST layer: GET /applications lists them (name, domain,
 * state), POST /applications/{id} with {"url": ...} deploys the artifact at the URL under that name (201),
 * PUT /applications/{id} redeploys it and DELETE /applications/{id} undeploys it (202; 404 when there is no
 * such application). The work is the runtime's deployment service's.
 */
@Singleton
@Named("mule.agent.applications.handler")
public class ApplicationsHandler implements ExternalMessageHandler {

  private static final String ARTIFACT_EXTENSION = ".jar";

  @Inject
  private DeploymentService deploymentService;

  private final AtomicBoolean enabled = new AtomicBoolean();

  @Override
  public String getPath() {
    return "/applications";
  }

  @Override
  public Response handle(Request request) {
    String id = ArtifactRequests.id(request, getPath());
    if (id == null) {
      return "GET".equals(request.getMethod()) ? ExternalResponse.json(200, list(deploymentService.getApplications()))
          : ExternalResponse.text(405, "Not allowed: " + request.getMethod());
    }
    if (id.contains("/")) {
      return ExternalResponse.text(404, "No resource at " + request.getResource());
    }
    ReentrantLock lock = deploymentService.getLock();
    lock.lock();
    try {
      switch (request.getMethod()) {
        case "POST":
          deploymentService.deploy(ArtifactRequests.fetch(request, id).toURI());
          return deploymentService.findApplication(id) != null ? ExternalResponse.text(201, id)
              : ExternalResponse.text(500, "The application " + id + " failed to deploy");
        case "PUT":
          if (deploymentService.findApplication(id) == null) {
            return ExternalResponse.text(404, "No application " + id);
          }
          deploymentService.redeploy(id);
          return ExternalResponse.text(202, id);
        case "DELETE":
          if (deploymentService.findApplication(id) == null) {
            return ExternalResponse.text(404, "No application " + id);
          }
          deploymentService.undeploy(id);
          return ExternalResponse.text(202, id);
        default:
          return ExternalResponse.text(405, "Not allowed: " + request.getMethod());
      }
    } catch (IOException | IllegalArgumentException e) {
      return ExternalResponse.text(400, "Cannot deploy " + id + ": " + e.getMessage());
    } finally {
      lock.unlock();
    }
  }

  static List<Map<String, String>> list(List<? extends Application> applications) {
    return applications.stream().map(app -> {
      Map<String, String> info = new LinkedHashMap<>();
      info.put("name", app.getArtifactName());
      info.put("domain", app.getDomain() != null ? app.getDomain().getArtifactName() : null);
      info.put("state", app.getStatus() != null ? app.getStatus().name() : null);
      return info;
    }).collect(Collectors.toList());
  }

  @Override
  public void enable(boolean enable) throws AgentEnableOperationException {
    enabled.set(enable);
  }

  @Override
  public boolean isEnabled() {
    return enabled.get();
  }

  /**
   * What the application and domain requests share: the artifact's id in the path, and the artifact
   * fetched from the body's URL.
   */
  static final class ArtifactRequests {

    private ArtifactRequests() {}

    /**
     * The id after the handler's path (decoded), or null for the handler's path itself.
     */
    static String id(Request request, String path) {
      String rest = request.getResource().substring(path.length());
      return rest.length() > 1 ? URLDecoder.decode(rest.substring(1), StandardCharsets.UTF_8) : null;
    }

    /**
     * The body's "url": where the artifact to deploy is.
     */
    static String url(Request request) {
      if (request.getBody() == null) {
        throw new IllegalArgumentException("no body with the artifact's url");
      }
      JsonObject body = JsonParser.parseString(request.getBody().toString()).getAsJsonObject();
      if (!body.has("url")) {
        throw new IllegalArgumentException("no url in the body");
      }
      return body.get("url").getAsString();
    }

    /**
     * Copies the artifact at the body's "url" into a fresh temporary folder as {id}.jar, the name the
     * runtime deploys it under.
     */
    static File fetch(Request request, String id) throws IOException {
      File file = new File(Files.createTempDirectory("agent-deploy").toFile(), id + ARTIFACT_EXTENSION);
      try (InputStream in = new URL(url(request)).openStream()) {
        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      return file;
    }
  }
}
