/*
 * Describes a native library dependency the project must supply, with a default label when none is
 * given and a fixed add-button text. It is never marked ambiguous, because the constructor passes
 * false to the superclass.
 */
package org.mule.tooling.model.module;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class RequiredNativeLibrary extends AbstractRequirement {

  private final String emptyLocationLabel;

  public RequiredNativeLibrary(String name, String emptyLocationLabel, boolean required) {
    super(name, required, false);
    this.emptyLocationLabel = StringUtils.isEmpty(emptyLocationLabel) ? "Please add required library" : emptyLocationLabel;
  }

  @Override
  public String getTypeId() {
    return "nativeLib";
  }

  
  @Override
  public String toString() {
    return "RequiredNativeLibrary [name=" + getName() + "]";
  }
  
  public void accept(RequirementVisitor visitor){
    visitor.visitRequiredNativeLib(this);
  }


  @Override
  public String getErrorMesssage() {
    StringBuilder builder = new StringBuilder();
    builder.append("Required library ");
    builder.append(getName());
    builder.append(" is missing.");
    return builder.toString();
  }

  @Override
  public Collection<String> getAllowedFileExtensions() {
    // The list has a single entry holding four wildcard patterns joined by semicolons, not four
    // separate entries.
    return ImmutableList.of("*.dll;*.jnilib;*.dylib;*.so");
  }

  @Override
  public String getEmptyLocationLabel() {
    return emptyLocationLabel;
  }
  
  @Override
  public String getAddButtonText() {
    return "Add Library...";
  }

}
