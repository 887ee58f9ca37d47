/*
 * Describes a two-operand join operator that takes an array and a string separator and always
 * reports a string, whatever operand types are passed in.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_ARRAY;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.STRING;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class JoinByOperatorDescriptor implements IDFLBinaryOperatorDescriptor {

  @Override
  public String getName() {
    return "joinBy";
  }

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    // A single signature listing the array as the left operand and the string as the right one.
    return asList(asList(ANY_ARRAY, STRING));
  }

  @Override
  public IDFLType getReturnTypes(IDFLType firstArg, IDFLType secondArg) {
    return STRING;
  }

  @Override
  public String getLabel() {
    return "Join By";
  }

}
