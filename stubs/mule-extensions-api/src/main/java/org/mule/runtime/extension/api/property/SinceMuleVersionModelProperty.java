// Stand-in for outside code: org.mule.runtime.extension.api.property.SinceMuleVersionModelProperty, with the members its callers use.
package org.mule.runtime.extension.api.property;

import org.mule.runtime.api.meta.MuleVersion;
import org.mule.runtime.api.meta.model.ModelProperty;

/** The runtime version a model element first appeared in. */
public class SinceMuleVersionModelProperty implements ModelProperty {

  private final MuleVersion version;

  public SinceMuleVersionModelProperty(String version) {
    this.version = new MuleVersion(version);
  }

  public MuleVersion getVersion() {
    return version;
  }

  @Override
  public String getName() {
    return "sinceMuleVersion";
  }

  @Override
  public boolean isPublic() {
    return false;
  }
}
