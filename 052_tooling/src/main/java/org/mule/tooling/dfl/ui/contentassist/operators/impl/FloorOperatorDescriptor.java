/*
 * Describes the one-operand floor operator for content assist: it takes a number and always
 * reports a number.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.NUMBER;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class FloorOperatorDescriptor implements IDFLUnaryOperatorDescriptor {

  @Override
  public IDFLType getReturnTypes(IDFLType arg) {
    // The argument type is never inspected, so even an argument that is not a NUMBER still reports
    // NUMBER.
    return NUMBER;
  }

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    return asList(asList(NUMBER));
  }

  @Override
  public String getName() {
    return "floor";
  }

  @Override
  public String getLabel() {
    return "Floor";
  }
}
