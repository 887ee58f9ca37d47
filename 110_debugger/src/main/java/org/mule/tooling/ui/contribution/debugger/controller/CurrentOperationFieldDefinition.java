/*
 * Describes a debugger tree field for the current operation. The name, value and child fields go
 * to the superclass, and two extra strings, the operation path and the project name, are set once
 * at construction and only read back.
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import com.garletia.mule.debugger.dto.FieldPath;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import java.util.List;

public class CurrentOperationFieldDefinition extends ObjectFieldDefinition {

  private static final long serialVersionUID = -4327146362576408306L;

  private final String currentOperationPath;

  private final String projectName;

  public CurrentOperationFieldDefinition(String name, String value, List<ObjectFieldDefinition> innerElements,
                                         String rootExpression, String currentOperationPath, String projectName) {
    // The root expression is wrapped in a FieldPath. The other superclass arguments are the same
    // constants for every instance.
    super(name, null, value, innerElements, 0, new FieldPath(rootExpression), false, null);
    this.currentOperationPath = currentOperationPath;
    this.projectName = projectName;
  }

  public String getCurrentOperationPath() {
    return currentOperationPath;
  }

  public String getProjectName() {
    return projectName;
  }
}
