/*
 * Starts a runtime container in a temporary home, with the validator list passed as a JSON system
 * property. It fetches the validator service from the agent's injector and calls it directly.
 * Calls to validators are seen through PolicyValidators.SIZE_CALLS; start clears that list first
 * because it is static and both tests share it. stop shuts the container and removes the property,
 * so the next test begins without it.
 */
package com.garletia.agent.services.artifactvalidator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.agent.MuleAgent;
import com.garletia.agent.exception.ApplicationValidationException;
import com.garletia.agent.services.ApplicationValidatorService;

import java.net.URI;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.runtime.standin.MuleContainer;

/**
 * The agent's application validator runs the validators its configuration names, with the
 * application and the configured arguments; a validator's refusal reaches the caller.
 */
class AgentApplicationValidatorServiceTest {

  private static final String VALIDATORS = "mule.agent.artifact.validator.service.validators";

  @TempDir
  Path muleHome;

  private MuleContainer container;

  @AfterEach
  void stop() {
    container.stop();
    System.clearProperty(VALIDATORS);
  }

  @Test
  void runsTheNamedEnabledValidatorWithTheApplicationAndItsArguments() throws Exception {
    // The first entry enables only the validator named size, with maxSize=10. The second has no
    // name and would cover the whole policy type, strict included, but it is disabled. strict's
    // refusal not being thrown shows that the disabled entry is skipped.
    ApplicationValidatorService service = start("[{\"type\":\"policy\",\"name\":\"size\",\"enabled\":true,"
        + "\"args\":{\"maxSize\":\"10\"}},{\"type\":\"policy\",\"enabled\":false}]");

    service.validate("orders", URI.create("file:/apps/orders.jar"), Collections.singletonMap("env", "dev"));

    assertEquals(1, PolicyValidators.SIZE_CALLS.size());
    Map<String, Object> args = PolicyValidators.SIZE_CALLS.get(0);
    assertEquals("orders", args.get(AgentApplicationValidatorService.APPLICATION_NAME_KEY));
    // The path comes from the artifact URI, so file:/apps/orders.jar becomes /apps/orders.jar.
    assertEquals("/apps/orders.jar", args.get(AgentApplicationValidatorService.APPLICATION_PATH_KEY));
    assertEquals(Collections.singletonMap("env", "dev"), args.get(AgentApplicationValidatorService.APPLICATION_PROPERTIES_KEY));
    assertEquals("10", args.get("maxSize"));
  }

  @Test
  void aTypeWithoutANameRunsAllItsValidatorsAndARefusalStopsTheValidation() throws Exception {
    // With no name, every policy validator is expected to run, and strict throws Refused orders.
    ApplicationValidatorService service = start("[{\"type\":\"policy\",\"enabled\":true}]");

    ApplicationValidationException refused = assertThrows(ApplicationValidationException.class,
        () -> service.validate("orders", URI.create("file:/apps/orders.jar"), Collections.emptyMap()));
    assertEquals("Refused orders", refused.getMessage());
  }

  private ApplicationValidatorService start(String validators) throws Exception {
    PolicyValidators.SIZE_CALLS.clear();
    System.setProperty("mule.agent.configuration.folder", muleHome.resolve("conf").toString());
    System.setProperty(VALIDATORS, validators);
    container = new MuleContainer(muleHome.toFile());
    container.start();
    MuleAgent agent = (MuleAgent) container.getPlugins().stream().filter(MuleAgent.class::isInstance).findFirst().get();
    return agent.getInjector().getInstance(ApplicationValidatorService.class);
  }
}
