/*
 * Describes a one-operand content-assist operator that accepts any array and infers its result
 * type from the argument's element type.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_ARRAY;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class FlattenOperatorDescriptor implements IDFLUnaryOperatorDescriptor {

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    return asList(asList(ANY_ARRAY));
  }

  @Override
  public String getName() {
    return "flatten";
  }

  @Override
  public String getLabel() {
    return "Flatten";
  }

  @Override
  public IDFLType getReturnTypes(IDFLType argument) {
    // An array argument yields its element type, so an array whose elements are arrays of strings
    // gives an array of strings; any non-array argument gives UNKNOWN.
    if (argument.isArray())
        return argument.asArrayType().getType();
      return DFLTypeFactory.UNKNOWN;
  }

}
