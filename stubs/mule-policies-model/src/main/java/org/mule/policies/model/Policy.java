// Stand-in for outside code: org.mule.policies.model.Policy, with the members its callers use.
package org.mule.policies.model;

import java.util.Map;

/**
 * A custom policy as its YAML descriptor declares it.
 */
public class Policy {

  private final Map<String, Object> descriptor;

  Policy(Map<String, Object> descriptor) {
    this.descriptor = descriptor;
  }
}
