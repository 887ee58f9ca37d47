// Stand-in for outside code: a runtime version such as 4.6.0.
package org.mule.runtime.api.meta;

public class MuleVersion {

  private final String version;

  public MuleVersion(String version) {
    this.version = version;
  }

  @Override
  public String toString() {
    return version;
  }
}
