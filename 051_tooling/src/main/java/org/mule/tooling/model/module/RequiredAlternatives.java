/*
 * Groups several requirements of which any one may satisfy the need, exposing the group through
 * the same Requirement interface. Labels, button text and child type are taken from the first
 * alternative, while allowed file extensions are the union over all of them.
 */
package org.mule.tooling.model.module;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class RequiredAlternatives extends AbstractRequirement {

  public static final String TYPE_ID = "or";
  private final List<? extends Requirement> requirements;
  private final String emptyLocationLabel;

  /**
   * The list must be non-empty: the first entry is read here for the empty-location label, and an
   * empty list makes get(0) throw IndexOutOfBoundsException.
   */
  public RequiredAlternatives(String displayName, List<? extends Requirement> requirements, boolean required) {
    super(displayName, required, false);
    this.requirements = requirements;
    emptyLocationLabel = requirements.get(0).getEmptyLocationLabel();
  }

  @Override
  public String getTypeId() {
    return TYPE_ID;
  }

  public String getChildrenType() {
    return getFirstChild().getTypeId();
  }

  public String getAddButtonText() {
    return requirements.get(0).getAddButtonText();
  }

  private Requirement getFirstChild() {
    return requirements.get(0);
  }

  @Override
  public void accept(RequirementVisitor visitor) {
    visitor.visitRequiredAlternatives(this);
  }

  @Override
  public String getErrorMesssage() {
    StringBuilder builder = new StringBuilder();
    builder.append(getName());
    builder.append(" is missing.");
    return builder.toString();
  }

  @Override
  public Collection<String> getAllowedFileExtensions() {
    // A HashSet drops duplicates, so two jar alternatives give each extension once, and order is
    // not kept.
    Set<String> extensions = Sets.newHashSet();
    for (Requirement requirement : requirements) {
      extensions.addAll(requirement.getAllowedFileExtensions());
    }
    return extensions;
  }

  @Override
  public String toString() {
    return "RequiredAlternatives [displayName=" + getName() + ", requirements=" + requirements + "]";
  }

  public List<? extends Requirement> getAlternatives() {
    return requirements;
  }

  @Override
  public String getEmptyLocationLabel() {
    return emptyLocationLabel;
  }
}
