/*
 * Drives DomainsHandler and ApplicationsHandler directly with Request objects inside a started
 * MuleContainer, and reads each Response back as "code body".
 */
package com.garletia.agent.rest.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.transport.Request;
import com.garletia.agent.transport.Response;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.standin.MuleContainer;

/**
 * The agent's domain and application handlers in the runtime stand-in: a domain is deployed through the
 * domain service, listed and undeployed; requests that name nothing to deploy or nothing deployed are
 * refused.
 */
class ArtifactHandlersTest {

  @TempDir
  Path muleHome;

  private MuleContainer container;
  private MuleAgent agent;

  @BeforeEach
  void start() throws Exception {
    // This is set before the container starts, so the agent reads its configuration from the conf
    // folder of the temporary home.
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    container = new MuleContainer(muleHome.toFile());
    container.start();
    // The agent is the container's first plug-in, and the handlers come from its injector.
    agent = (MuleAgent) container.getPlugins().get(0);
  }

  @AfterEach
  void stop() {
    container.stop();
  }

  @Test
  void aDomainIsDeployedListedAndUndeployedThroughTheDomainService() throws Exception {
    DomainsHandler domains = agent.getInjector().getInstance(DomainsHandler.class);
    // The artifact is a four-byte file, passed by its file: URI in the POST body.
    Path jar = Files.write(muleHome.resolve("given.jar"), new byte[] {'P', 'K', 5, 6});

    assertEquals("201 shared", answer(domains, "POST", "/domains/shared", "{\"url\":\"" + jar.toUri() + "\"}"));
    // The listing shows each domain with the applications the runtime finds for it, here none.
    assertEquals("200 [{\"name\":\"shared\",\"applications\":[]}]", answer(domains, "GET", "/domains", null));
    assertEquals("202 shared", answer(domains, "DELETE", "/domains/shared", null));
    // The second DELETE finds nothing to undeploy; getDomain now gives null, so the handler maps
    // the service's IllegalArgumentException to 404.
    assertEquals("404 Domain does not exist:shared", answer(domains, "DELETE", "/domains/shared", null));
  }

  @Test
  void applicationRequestsWithNothingToDeployOrNothingDeployedAreRefused() {
    ApplicationsHandler applications = agent.getInjector().getInstance(ApplicationsHandler.class);

    // "{}" has no url, so ArtifactRequests.url throws IllegalArgumentException, and
    // ApplicationsHandler answers it as 400 with its "Cannot deploy orders: " prefix.
    assertEquals("400 Cannot deploy orders: no url in the body", answer(applications, "POST", "/applications/orders", "{}"));
    // DELETE and PUT of an unknown application are refused with 404 before the deployment service
    // is asked to act.
    assertEquals("404 No application orders", answer(applications, "DELETE", "/applications/orders", null));
    assertEquals("404 No application orders", answer(applications, "PUT", "/applications/orders", null));
    // This id decodes to "orders/start", and its slash makes it no resource.
    assertEquals("404 No resource at /applications/orders/start", answer(applications, "PUT", "/applications/orders/start", null));
    assertEquals("200 []", answer(applications, "GET", "/applications", null));
  }

  private static String answer(com.garletia.agent.handlers.ExternalMessageHandler handler, String method, String resource,
                               String body) {
    Request request = new Request();
    request.setMethod(method);
    request.setResource(resource);
    request.setBody(body);
    Response response = handler.handle(request);
    return response.getCode() + " " + response.getBody(String.class);
  }
}
