/*
 * Describes the logical or operator: both operands must be boolean and the result is boolean.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.BOOLEAN;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class OrOperatorDescriptor implements IDFLBinaryOperatorDescriptor {

  @Override
  public String getName() {
    return "or";
  }

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    // A single signature of two BOOLEAN operands.
    return asList(asList(BOOLEAN, BOOLEAN));
  }

  @Override
  public IDFLType getReturnTypes(IDFLType left, IDFLType right) {
    // A constant result; left and right are not consulted.
    return BOOLEAN;
  }

  @Override
  public String getLabel() {
    return "Or";
  }

}
