// Stand-in for outside code: org.mule.policies.model.PolicyModelBuilder, with the members its callers use.
package org.mule.policies.model;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.mule.policies.model.validation.PolicyModelResult;
import org.mule.policies.model.validation.ValidationResult;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Reads a policy descriptor (YAML): a map that names the policy (id, name) and lists its configuration properties,
 * each with a propertyName and a type.
 */
public final class PolicyModelBuilder {

  private static final String[] REQUIRED = {"id", "name", "configuration"};

  private PolicyModelBuilder() {
  }

  @SuppressWarnings("unchecked")
  public static PolicyModelResult createModel(File descriptor) throws IOException {
    List<ValidationResult> results = new ArrayList<>();
    Object document;
    try (InputStream in = Files.newInputStream(descriptor.toPath())) {
      document = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
    } catch (YAMLException e) {
      results.add(new ValidationResult("The descriptor is not valid YAML: " + e.getMessage()));
      return new PolicyModelResult(new Policy(Collections.emptyMap()), results);
    }
    if (!(document instanceof Map)) {
      results.add(new ValidationResult("The descriptor must be a map of the policy's fields"));
      return new PolicyModelResult(new Policy(Collections.emptyMap()), results);
    }
    Map<String, Object> map = (Map<String, Object>) document;
    for (String field : REQUIRED) {
      if (map.get(field) == null) {
        results.add(new ValidationResult("Missing required field '" + field + "'"));
      }
    }
    Object configuration = map.get("configuration");
    if (configuration != null && !(configuration instanceof List)) {
      results.add(new ValidationResult("Field 'configuration' must be a list"));
    } else if (configuration != null) {
      int index = 0;
      for (Object property : (List<Object>) configuration) {
        if (!(property instanceof Map) || ((Map<String, Object>) property).get("propertyName") == null
            || ((Map<String, Object>) property).get("type") == null) {
          results.add(new ValidationResult("Configuration property " + index + " needs a propertyName and a type"));
        }
        index++;
      }
    }
    return new PolicyModelResult(new Policy(map), results);
  }
}
