/*
 * Describes the two-operand mod operator for content assist: both operands are numbers and the
 * result is reported as a number.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.NUMBER;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class ModOperatorDescriptor implements IDFLBinaryOperatorDescriptor {

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    // One signature, with the left and right operands both NUMBER.
    return asList(asList(NUMBER, NUMBER));
  }

  @Override
  public IDFLType getReturnTypes(IDFLType left, IDFLType right) {
    // This NUMBER is the same constant as the statically imported one; the operand types are
    // ignored.
    return DFLTypeFactory.NUMBER;
  }

  @Override
  public String getName() {
    return "mod";
  }

  @Override
  public String getLabel() {
    return "Mod";
  }
}
