/*
 * Describes the unary unzip operator to content assist: one operand that must be an array of any
 * elements, with an array of arrays as the result.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class UnzipOperatorDescriptor implements IDFLUnaryOperatorDescriptor {
	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		return Arrays.asList(
				Arrays.asList(
					DFLTypeFactory.ANY_ARRAY
						));
	}
	
	@Override
	public String getName() {
		return "unzip";
	}

	@Override
	public String getLabel() {
		return "Unzip";
	}

	@Override
	public IDFLType getReturnTypes(IDFLType t) {
		// Wraps ANY_ARRAY without looking at t, so the operand's element types never reach the
		// result.
		return DFLTypeFactory.arrayOf(DFLTypeFactory.ANY_ARRAY);
	}
}
