/*
 * Describes a two-operand match operator taking a string on the left and either a string or a
 * regex on the right; it always reports an array of strings.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.STRING;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class MatchOperatorDescriptor implements IDFLBinaryOperatorDescriptor {

  @Override
  public String getName() {
    return "match";
  }

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    return asList(asList(STRING, DFLTypeFactory.STRING), asList(STRING, DFLTypeFactory.REGEX));
  }

  @Override
  public IDFLType getReturnTypes(IDFLType firstArg, IDFLType secondArg) {
    // The array type is requested from the factory on each call, with STRING as the element type.
    return DFLTypeFactory.arrayOf(DFLTypeFactory.STRING);
  }

  @Override
  public String getLabel() {
    return "Match";
  }

}
