/*
 * Supplies two ApplicationValidator implementations of type policy, plus a module provider that
 * adds both to a Guice Multibinder set so the agent's injector sees them as one set of validators.
 * Size only records each argument map in SIZE_CALLS, which the tests read and clear. Strict always
 * throws, with the application name taken from the arguments in its message.
 */
package com.garletia.agent.services.artifactvalidator;

import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.exception.ApplicationValidationException;
import com.garletia.agent.services.ApplicationValidator;
import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Two validators of type "policy", contributed to the agent by their own provider: "size" keeps the
 * arguments it is given, "strict" refuses every application.
 */
public class PolicyValidators {

  /**
   * Static, so the list outlives each agent instance and must be cleared before each test.
   */
  static final List<Map<String, Object>> SIZE_CALLS = new ArrayList<>();

  public static class Size implements ApplicationValidator {

    @Override
    public String getType() {
      return "policy";
    }

    @Override
    public String getName() {
      return "size";
    }

    @Override
    public void validate(Map<String, Object> args) {
      SIZE_CALLS.add(args);
    }
  }

  public static class Strict implements ApplicationValidator {

    @Override
    public String getType() {
      return "policy";
    }

    @Override
    public String getName() {
      return "strict";
    }

    @Override
    public void validate(Map<String, Object> args) throws ApplicationValidationException {
      throw new ApplicationValidationException("Refused " + args.get(AgentApplicationValidatorService.APPLICATION_NAME_KEY));
    }
  }

  public static class Provider extends BaseModuleProvider {

    @Override
    protected void configureModule(Binder binder) {
      Multibinder<ApplicationValidator> validators = Multibinder.newSetBinder(binder, ApplicationValidator.class);
      validators.addBinding().to(Size.class);
      validators.addBinding().to(Strict.class);
    }
  }
}
