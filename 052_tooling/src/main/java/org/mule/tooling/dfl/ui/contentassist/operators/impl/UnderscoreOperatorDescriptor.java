/*
 * Describes the unary underscore operator to content assist: one String operand, with String
 * reported as the result type.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class UnderscoreOperatorDescriptor implements IDFLUnaryOperatorDescriptor {
	public UnderscoreOperatorDescriptor() {
	}

	@Override
	public IDFLType getReturnTypes(IDFLType t) {
		// The result does not depend on t; even a non-String operand type yields STRING.
		return DFLTypeFactory.STRING;
	}
	
	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		// The outer list holds one signature, and the inner list holds its single String
		// parameter.
		return Arrays.asList(
			Arrays.asList(
				DFLTypeFactory.STRING
		));
	}
	
	@Override
	public String getName() {
		return "underscore";
	}

	@Override
	public String getLabel() {
		return "Underscore";
	}
}
