/*
 * Attribute helper that carries a collection of requirements under the fixed id
 * required-dependencies, registered with Object as its type.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.propertypage;

import java.util.Collection;

import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class RequirementsHelper extends AttributeHelper {

  private static final String           HELPER_ID = "required-dependencies";

  /**
   * Stored as the reference passed in, and getRequirements returns that same reference.
   */
  private final Collection<Requirement> requirements;

  public RequirementsHelper(Collection<Requirement> requirements) {
    super(HELPER_ID, Object.class, false);
    this.requirements = requirements;
  }

  public Collection<Requirement> getRequirements() {
    return requirements;
  }

}
