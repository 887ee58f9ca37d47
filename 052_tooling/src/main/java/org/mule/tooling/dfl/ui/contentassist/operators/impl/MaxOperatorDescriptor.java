/*
 * Describes the one-operand max operator: it accepts an array whose elements are numbers and
 * reports a single number.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.NUMBER;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLArrayType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class MaxOperatorDescriptor implements IDFLUnaryOperatorDescriptor {

  @Override
  public IDFLType getReturnTypes(IDFLType arg) {
    // Always NUMBER, the element type rather than the array type of the parameter.
    return NUMBER;
  }

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    // The parameter is an array type built from NUMBER, which narrows it from any array to arrays
    // of numbers.
    IDFLArrayType numberList = DFLTypeFactory.arrayOf(NUMBER);
    return asList(asList(numberList));
  }

  @Override
  public String getName() {
    return "max";
  }

  @Override
  public String getLabel() {
    return "Max";
  }
}
