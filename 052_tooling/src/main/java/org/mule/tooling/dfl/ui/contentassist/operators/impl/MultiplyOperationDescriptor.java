/*
 * Describes the multiplication operator, whose name is the symbol "*" rather than a word; it takes
 * two numbers and reports a number.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.NUMBER;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class MultiplyOperationDescriptor implements IDFLBinaryOperatorDescriptor {

  @Override
  public IDFLType getReturnTypes(IDFLType left, IDFLType right) {
    // The result is fixed at NUMBER without checking the operands.
    return NUMBER;
  }

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    return asList(asList(NUMBER, NUMBER));
  }

  @Override
  public String getName() {
    // getName returns the symbol, while getLabel gives the readable text.
    return "*";
  }

  @Override
  public String getLabel() {
    return "Multiply";
  }

}
