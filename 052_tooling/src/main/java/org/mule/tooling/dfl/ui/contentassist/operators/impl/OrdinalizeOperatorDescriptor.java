/*
 * Describes a one-operand string operator, named by getName below, that accepts a string and
 * always reports a string.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.STRING;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class OrdinalizeOperatorDescriptor implements IDFLUnaryOperatorDescriptor {

  @Override
  public IDFLType getReturnTypes(IDFLType arguments) {
    // The argument type is not examined.
    return STRING;
  }

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    return asList(asList(DFLTypeFactory.STRING));
  }

  @Override
  public String getName() {
    // getName gives the token, and getLabel gives the capitalised display text.
    return "ordinarize";
  }

  @Override
  public String getLabel() {
    return "Ordinarize";
  }
}
