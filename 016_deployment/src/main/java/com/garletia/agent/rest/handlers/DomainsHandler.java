/*
 * Serves the runtime's domains over REST by handing each request to the agent's domain service,
 * using the runtime's deployment service only to list each domain's applications. The id after
 * /domains selects the domain. POST passes the body's URL on to the domain service, which does the
 * fetching itself, and gives 500 when getDomain cannot find the domain afterwards. Failures arrive
 * as exceptions and are turned into codes here: IllegalArgumentException becomes 404 or 400, and
 * ConcurrentDeploymentException becomes 409.
 */
package com.garletia.agent.rest.handlers;

import com.garletia.agent.exception.AgentEnableOperationException;
import com.garletia.agent.exception.ConcurrentDeploymentException;
import com.garletia.agent.handlers.ExternalMessageHandler;
import com.garletia.agent.handlers.ExternalResponse;
import com.garletia.agent.services.DomainService;
import com.garletia.agent.transport.Request;
import com.garletia.agent.transport.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.mule.runtime.module.deployment.api.DeploymentService;

/**
 * The runtime's domains over the agent's REST layer, handed to the agent's domain service: GET /domains
 * lists them with their applications, POST /domains/{id} with {"url": ...} deploys one (201), PUT
 * /domains/{id} redeploys it and DELETE /domains/{id} undeploys it (202; 404 when there is no such domain).
 */
@Singleton
@Named("mule.agent.domains.handler")
public class DomainsHandler implements ExternalMessageHandler {

  @Inject
  private DomainService domainService;

  @Inject
  private DeploymentService deploymentService;

  private final AtomicBoolean enabled = new AtomicBoolean();

  @Override
  public String getPath() {
    return "/domains";
  }

  @Override
  public Response handle(Request request) {
    String id = ApplicationsHandler.ArtifactRequests.id(request, getPath());
    if (id == null) {
      return "GET".equals(request.getMethod()) ? ExternalResponse.json(200, list())
          : ExternalResponse.text(405, "Not allowed: " + request.getMethod());
    }
    // An id such as "shared/start" still holds a slash after decoding, so it names no resource
    // this handler serves.
    if (id.contains("/")) {
      return ExternalResponse.text(404, "No resource at " + request.getResource());
    }
    try {
      switch (request.getMethod()) {
        case "POST":
          domainService.deploy(id, ApplicationsHandler.ArtifactRequests.url(request));
          return domainService.getDomain(id) != null ? ExternalResponse.text(201, id)
              : ExternalResponse.text(500, "The domain " + id + " failed to deploy");
        case "PUT":
          // There is no existence check here: an unknown domain is left to the service, and the
          // catch below turns its IllegalArgumentException into 404.
          domainService.redeploy(id);
          return ExternalResponse.text(202, id);
        case "DELETE":
          domainService.undeploy(id);
          return ExternalResponse.text(202, id);
        default:
          return ExternalResponse.text(405, "Not allowed: " + request.getMethod());
      }
    } catch (IllegalArgumentException e) {
      // The code is chosen after the failure: 404 if the domain is not there, otherwise 400. A
      // second DELETE of "shared" in the handler test gives "404 Domain does not exist:shared".
      return ExternalResponse.text(domainService.getDomain(id) == null ? 404 : 400, e.getMessage());
    } catch (ConcurrentDeploymentException e) {
      return ExternalResponse.text(409, e.getMessage());
    }
  }

  private List<Map<String, Object>> list() {
    List<Map<String, Object>> domains = new ArrayList<>();
    for (String name : domainService.listDomains().stream().map(d -> d.getName()).collect(Collectors.toList())) {
      Map<String, Object> info = new LinkedHashMap<>();
      info.put("name", name);
      // Applications are looked up in the runtime by domain name and copied into an ArrayList to
      // fit the List parameter of ApplicationsHandler.list. They come out as its name, domain and
      // state maps.
      info.put("applications", ApplicationsHandler.list(new ArrayList<>(deploymentService.findDomainApplications(name))));
      domains.add(info);
    }
    return domains;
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
