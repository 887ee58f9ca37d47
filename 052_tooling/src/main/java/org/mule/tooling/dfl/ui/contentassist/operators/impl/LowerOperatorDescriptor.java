/*
 * Describes the one-operand lowercase operator: it accepts a string and reports a string.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.STRING;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class LowerOperatorDescriptor implements IDFLUnaryOperatorDescriptor {

  @Override
  public IDFLType getReturnTypes(IDFLType argument) {
    // The result is fixed; the argument type is not inspected.
    return STRING;
  }

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    return asList(asList(DFLTypeFactory.STRING));
  }

  @Override
  public String getName() {
    return "lower";
  }

  @Override
  public String getLabel() {
    // getName gives the short token and this gives the display text, so the two can differ, as
    // they do here.
    return "Lowercase";
  }
}
