/*
 * Describes the unary uppercase operator to content assist: it accepts one String operand and
 * reports String as the result type.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class UpperOperatorDescriptor implements IDFLUnaryOperatorDescriptor {
	public UpperOperatorDescriptor() {
	}

	@Override
	public IDFLType getReturnTypes(IDFLType t) {
		// t is ignored; the result is STRING for any operand type.
		return DFLTypeFactory.STRING;
	}
	
	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		// A single signature with one String parameter.
		return Arrays.asList(
			Arrays.asList(
				DFLTypeFactory.STRING
		));
	}
	
	@Override
	public String getName() {
		return "uppper";
	}

	@Override
	public String getLabel() {
		return "Uppercase";
	}
}
