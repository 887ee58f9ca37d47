/*
 * Describes the binary using operator to content assist: the left operand may be any type and the
 * right must be a lambda, whose own return type becomes the operator's result.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLLambdaType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class UsingOperatorDescriptor implements IDFLBinaryOperatorDescriptor {
	@Override
	public IDFLType getReturnTypes(IDFLType v, IDFLType lambda) {
		// Any right-hand type that is not an IDFLLambdaType, null included, falls through to
		// UNKNOWN instead of a failed cast; v never affects the result.
		if (lambda instanceof IDFLLambdaType) {
			IDFLLambdaType lambdaType = (IDFLLambdaType) lambda;
			return lambdaType.getReturnType();
		}
		return DFLTypeFactory.UNKNOWN;
	}

	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		return Arrays.asList(
			Arrays.asList(
				DFLTypeFactory.ANY,
				DFLTypeFactory.ANY_LAMBDA
		));
	}
	
	@Override
	public String getName() {
		return "using";
	}

	@Override
	public String getLabel() {
		return "Using";
	}
}
