/*
 * Holds the two values written into mule-artifact.json, the minimum Mule version and the Java
 * specification versions. Gson serializes its fields under their own names.
 */
package org.mule.tooling.core.deployer;

import java.io.Serializable;

public class MuleArtifactJsonModel implements Serializable {

  private static final long serialVersionUID = 1l;

  private String minMuleVersion;
  private String[] javaSpecificationVersions;

  public MuleArtifactJsonModel(String minMuleVersion, String[] javaVersion) {
    this.minMuleVersion = minMuleVersion;
    this.javaSpecificationVersions = javaVersion;
  }

  /**
   * Returns the min version
   */
  public String getMinMuleVersion() {
    return minMuleVersion;
  }


  /**
   * Returns the java version
   */
  public String[] getJavaSpecificationVersion() {
    // Returns the stored array itself, so changes made by a caller show in the model.
    return this.javaSpecificationVersions;
  }

}
