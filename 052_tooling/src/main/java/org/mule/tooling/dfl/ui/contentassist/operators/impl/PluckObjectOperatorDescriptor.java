/*
 * Describes a two-operand pluck operator over an object and a lambda; when the right operand is a
 * lambda, the result is an array whose element type comes from the lambda's return type.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_LAMBDA;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_OBJECT;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.STRING;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.UNKNOWN;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.arrayOf;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLLambdaType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class PluckObjectOperatorDescriptor implements IDFLBinaryOperatorDescriptor {

  @Override
  public String getName() {
    return "pluck";
  }

  @Override
  public List<List<IDFLType>> getValidParameterTypes() {
    return asList(asList(ANY_OBJECT, ANY_LAMBDA));
  }

  @Override
  public IDFLType getReturnTypes(IDFLType first, IDFLType second) {
    // Checks the right operand against ANY_LAMBDA to guard the cast below; a right operand that
    // fails the check falls through to an array of UNKNOWN.
    if (ANY_LAMBDA.isAssignableFrom(second)) {
      IDFLLambdaType lambda = (IDFLLambdaType) second;
      // Asks the lambda for its return type, given UNKNOWN and STRING as its two parameter types;
      // for example, a lambda returning NUMBER gives an array of NUMBER.
      return arrayOf(lambda.getReturnType(UNKNOWN, STRING));
    } else {
      return arrayOf(UNKNOWN);
    }
  }

  @Override
  public String getLabel() {
    return "Pluck";
  }

}
