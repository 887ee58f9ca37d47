/*
 * Describes a two-operand matches test: the left operand is a string, the right is a string or a
 * regex, and the result is always boolean.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.BOOLEAN;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.REGEX;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.STRING;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class MatchesOperatorDescriptor implements IDFLBinaryOperatorDescriptor {

  @Override
  public String getName() {
    return "matches";
  }

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    // The two signatures differ only in the right operand; DFLTypeFactory.STRING and the
    // statically imported STRING are the same constant.
    return asList(asList(DFLTypeFactory.STRING, STRING), asList(DFLTypeFactory.STRING, REGEX));
  }

  @Override
  public IDFLType getReturnTypes(IDFLType firstArg, IDFLType secondArg) {
    // The operand types are not inspected.
    return BOOLEAN;
  }

  @Override
  public String getLabel() {
    return "Matches";
  }

}
