/*
 * Adapter for the sum unary operator: it takes an array of NUMBER and returns NUMBER.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.*;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLArrayType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

/**
 * Adapter for the sum unary operator
 *
 */
public class SumOperatorDescriptor implements IDFLUnaryOperatorDescriptor {

	@Override
	public IDFLType getReturnTypes(IDFLType arg) {
		// The argument is not inspected, so the result is NUMBER whatever array type is passed.
		return NUMBER;
	}

	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		// Builds the array-of-NUMBER type through arrayOf on every call. The explicit <IDFLType>
		// below makes asList produce a List<IDFLType> from an IDFLArrayType, as the outer list
		// type requires.
		IDFLArrayType numberList = arrayOf(NUMBER);
		return Arrays.asList(Arrays.<IDFLType>asList(numberList));
	}

	@Override
	public String getName() {
		return "sum";
	}

	@Override
	public String getLabel() {
		return "Sumarize";
	}
}
