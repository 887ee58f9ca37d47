/*
 * Common contract for project dependencies, giving error, label and button text, allowed file
 * patterns and visitor dispatch.
 */
package org.mule.tooling.model.module;

import java.util.Collection;

public interface Requirement {
  
  public String getName();
  
  public String getTypeId();
  
  public String getErrorMesssage();

  public String getAddButtonText();

  public Collection<String> getAllowedFileExtensions();
  
  public void accept(RequirementVisitor visitor);

  public String getEmptyLocationLabel();

  public boolean isRequired();

  public boolean isAmbiguous();
  
}
