/*
 * Describes the binary zip operator to content assist: two operands, each an array of any
 * elements, combined into an array of arrays.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class ZipOperationDescriptor implements IDFLBinaryOperatorDescriptor {

	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		return Arrays.asList(
			Arrays.asList(
				DFLTypeFactory.ANY_ARRAY,
				DFLTypeFactory.ANY_ARRAY
				));
	}

	@Override
	public String getName() {
		return "zip";
	}

	@Override
	public String getLabel() {
		return "Zip";
	}

	@Override
	public IDFLType getReturnTypes(IDFLType t1, IDFLType t2) {
		// Neither t1 nor t2 is read, so the result is an array of ANY_ARRAY whatever the inputs'
		// element types are.
		return DFLTypeFactory.arrayOf(DFLTypeFactory.ANY_ARRAY);
	}
}
