/*
 * Checks PolicyPropertyData, which keeps policy variables per project. Saved values are expected
 * to override declared defaults, a null map to keep the defaults, a lookup of an unknown name to
 * give an empty string, and removal to drop the project's rows. It also checks PolicyProperty
 * validation by type and its default optionality.
 */
package org.mule.tooling.runtime.ui.launchconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.policies.model.Configuration;
import org.mule.tooling.runtime.policy.config.MulePolicy;
import org.mule.tooling.runtime.policy.config.MulePolicyVariable;

class PolicyPropertiesTest {

  private static MulePolicy policy(Configuration... variables) {
    MulePolicy policy = new MulePolicy();
    policy.setConfiguration(List.of(variables));
    return policy;
  }

  @Test
  void rowsOfEachPolicyProjectTakeTheSavedValuesOverTheDefaultsAndGoAwayWithTheirProject() {
    PolicyPropertyData data = new PolicyPropertyData();
    data.addProjectVars("throttling", policy(new MulePolicyVariable("maxRequests", "10", "int"),
        new MulePolicyVariable("enabled", "true", "boolean")), Map.of("maxRequests", "25"));
    // A null map of saved values keeps every declared default.
    data.addProjectVars("All", policy(new MulePolicyVariable("apiName", "(apiName)", "string")), null);

    assertEquals(Map.of("throttling", Map.of("maxRequests", "25", "enabled", "true"), "All", Map.of("apiName", "(apiName)")),
        data.getPropertiesForProjectMap());
    assertEquals("25", data.getPropertyValue("maxRequests"));
    // An unknown property gives an empty string, not null.
    assertEquals("", data.getPropertyValue("unknown"));

    // Removal is expected to drop the whole "throttling" entry even though the variables passed
    // carry null values.
    data.removeProjectVars("throttling", policy(new MulePolicyVariable("maxRequests", null, "int"),
        new MulePolicyVariable("enabled", null, "boolean")));
    assertEquals(Map.of("All", Map.of("apiName", "(apiName)")), data.getPropertiesForProjectMap());
  }

  @Test
  void valuesAreCheckedAgainstTheirTypeAndAnUndeclaredOptionalityIsOptional() {
    PolicyProperty flag = new PolicyProperty("p", "enabled", "boolean", "yes");
    assertFalse(flag.isValid());
    flag.setValue("false");
    assertTrue(flag.isValid());

    PolicyProperty count = new PolicyProperty("p", "count", "int", "-3");
    // "-3" fails the int check.
    assertFalse(count.isValid(), "signs are not digits");
    count.setValue("12");
    assertTrue(count.isValid());
    // The constructor takes no optionality, and the property is expected to count as optional.
    assertTrue(count.isOptional());
  }
}
