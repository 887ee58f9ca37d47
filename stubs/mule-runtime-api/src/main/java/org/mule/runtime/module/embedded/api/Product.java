// Stand-in for outside code: org.mule.runtime.module.embedded.api.Product, with the members its callers use.
package org.mule.runtime.module.embedded.api;

/** The runtime distributions an embedded container can be built from, with the Maven group of their boms. */
public enum Product {

  MULE("org.mule.distributions", "mule"), MULE_EE("com.garletia.mule.distributions", "mule-ee");

  private final String groupId;
  private final String artifactPrefix;

  Product(String groupId, String artifactPrefix) {
    this.groupId = groupId;
    this.artifactPrefix = artifactPrefix;
  }

  public String getGroupId() {
    return groupId;
  }

  /** The artifact id of the bom listing one group of the distribution, e.g. {@code mule-ee-services-bom}. */
  public String bomArtifactId(String group) {
    return artifactPrefix + "-" + group + "-bom";
  }
}
