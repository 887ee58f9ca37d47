/*
 * Describes a two-operand mapping operator over objects: the left operand must be an object, the
 * right a lambda, and the reported result is always a generic object regardless of what the lambda
 * returns.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_LAMBDA;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_OBJECT;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class MapObjectOperatorDescriptor implements IDFLBinaryOperatorDescriptor {

  @Override
  public String getName() {
    return "mapObject";
  }

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    return asList(asList(ANY_OBJECT, ANY_LAMBDA));
  }

  @Override
  public IDFLType getReturnTypes(IDFLType first, IDFLType second) {
    // Neither argument is inspected, so the lambda's own return type never refines this result.
    return ANY_OBJECT;
  }

  @Override
  public String getLabel() {
    return "Map Object";
  }

}
