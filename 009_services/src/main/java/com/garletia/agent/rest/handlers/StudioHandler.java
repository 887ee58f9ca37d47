/*
 * Serves requests under /studio/runtime by exact match of both resource and method. GET on alive
 * answers with the agent version from the administration service. POST on stop asks the studio
 * service for a shutdown action. Anything else gets a 404 naming the resource. The enabled flag is
 * only kept for callers to read, and handle never consults it.
 */
package com.garletia.agent.rest.handlers;

import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.handlers.ExternalMessageHandler;
import com.garletia.agent.handlers.ExternalResponse;
import com.garletia.agent.services.AdministrationService;
import com.garletia.agent.services.studio.StudioService;
import com.garletia.agent.transport.Request;
import com.garletia.agent.transport.Response;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * What the studio asks of the runtime it started: GET /studio/runtime/alive answers 200 (the agent's version)
 * while the runtime runs, POST /studio/runtime/stop shuts it down (200).
 */
@Singleton
@Named("mule.agent.studio.handler")
public class StudioHandler implements ExternalMessageHandler {

  @Inject
  private StudioService studioService;

  @Inject
  private AdministrationService administrationService;

  /**
   * Starts false. An atomic value lets enable and isEnabled, called from different threads, see
   * the latest setting.
   */
  private final AtomicBoolean enabled = new AtomicBoolean();

  @Override
  public String getPath() {
    return "/studio/runtime";
  }

  @Override
  public Response handle(Request request) {
    // Compared in full, with the handler path included, so a trailing slash or a query part gives
    // a 404.
    String resource = request.getResource();
    if (resource.equals(getPath() + "/alive") && "GET".equals(request.getMethod())) {
      return ExternalResponse.text(200, administrationService.getAgentVersion());
    }
    // Method matters too: GET on stop falls through to the 404.
    if (resource.equals(getPath() + "/stop") && "POST".equals(request.getMethod())) {
      try {
        studioService.stopRuntime();
        // Answers after performAction has returned without an exception.
        return ExternalResponse.text(200, "stopping");
      } catch (Exception e) {
        // Any exception becomes a 500. A null exception message shows as "null".
        return ExternalResponse.text(500, "Could not stop the runtime: " + e.getMessage());
      }
    }
    return ExternalResponse.text(404, "No resource at " + resource);
  }

  @Override
  public void enable(boolean enable) throws AgentEnableOperationException {
    enabled.set(enable);
  }

  @Override
  public boolean isEnabled() {
    return enabled.get();
  }
}
