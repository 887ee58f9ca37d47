package com.garletia.mule.troubleshooting.client;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mule.runtime.module.troubleshooting.api.ArgumentDefinition;
import org.mule.runtime.module.troubleshooting.api.TroubleshootingOperationDefinition;
import org.mule.runtime.module.troubleshooting.api.TroubleshootingOperationException;
import org.mule.runtime.module.troubleshooting.api.TroubleshootingService;

/**
 * The runtime's side of the tests: one operation, "echo", with a required "message" argument.
 */
public class EchoTroubleshootingService implements TroubleshootingService {

  @Override
  public List<TroubleshootingOperationDefinition> getAvailableOperations() {
    return Collections.singletonList(new Operation());
  }

  @Override
  public Object executeOperation(String name, Map<String, String> arguments) throws TroubleshootingOperationException {
    if (!"echo".equals(name)) {
      throw new TroubleshootingOperationException("No operation " + name);
    }
    return "echo: " + arguments.get("message");
  }

  @Override
  public Object executeAllOperations(Map<String, String> arguments) throws TroubleshootingOperationException {
    Map<String, Object> results = new LinkedHashMap<>();
    results.put("echo", executeOperation("echo", arguments));
    return results;
  }

  static class Operation implements TroubleshootingOperationDefinition {

    @Override
    public String getName() {
      return "echo";
    }

    @Override
    public String getDescription() {
      return "Repeats the message";
    }

    @Override
    public List<ArgumentDefinition> getArgumentDefinitions() {
      return Collections.singletonList(new Argument());
    }
  }

  static class Argument implements ArgumentDefinition {

    @Override
    public String getName() {
      return "message";
    }

    @Override
    public String getDescription() {
      return "What to repeat";
    }

    @Override
    public boolean isRequired() {
      return true;
    }
  }
}
