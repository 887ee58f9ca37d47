/*
 * Describes a two-operand ordering operator that takes an array or an object on the left and a
 * lambda on the right; unlike most operators here, its result depends on its input.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_ARRAY;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_LAMBDA;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_OBJECT;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class OrderByOperatorDescriptor implements IDFLBinaryOperatorDescriptor {

  @Override
  public String getName() {
    return "orderBy";
  }

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    return asList(asList(ANY_ARRAY, ANY_LAMBDA), asList(ANY_OBJECT, ANY_LAMBDA));
  }

  @Override
  public IDFLType getReturnTypes(IDFLType left, IDFLType right) {
    // Passes the left operand's type through unchanged, so ordering an array of numbers reports an
    // array of numbers, and ordering an object reports that same object type.
    return left;
  }

  @Override
  public String getLabel() {
    return "Order By ";
  }

}
