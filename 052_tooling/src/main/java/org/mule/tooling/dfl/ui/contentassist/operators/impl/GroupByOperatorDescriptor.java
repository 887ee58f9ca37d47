/*
 * Describes a two-operand grouping operator whose left side may be an array or an object and whose
 * right side is a lambda; the result is always reported as a generic object.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_LAMBDA;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_OBJECT;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class GroupByOperatorDescriptor implements IDFLBinaryOperatorDescriptor {

  @Override
  public String getName() {
    return "groupBy";
  }

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    // Two alternative signatures, each listing the left then the right operand type; both require
    // a lambda on the right.
    return asList(asList(DFLTypeFactory.ANY_ARRAY, ANY_LAMBDA), asList(ANY_OBJECT, ANY_LAMBDA));
  }

  @Override
  public IDFLType getReturnTypes(IDFLType firstArg, IDFLType secondArg) {
    return ANY_OBJECT;
  }

  @Override
  public String getLabel() {
    return "Group By";
  }

}
