/*
 * Adapter for the sizeOf unary operator: it accepts an object, an array, a string or a range and
 * reports the size as a NUMBER.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.*;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

/**
 * Adapter for the size of unary operator
 *
 */
public class SizeOfOperatorDescriptor implements IDFLUnaryOperatorDescriptor {
	@Override
	public IDFLType getReturnTypes(IDFLType arg) {
		// Every accepted operand kind maps to the same NUMBER result, so the argument is not
		// examined.
		return NUMBER;
	}

	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		// Four single-operand signatures, one for each kind whose size can be taken.
		return Arrays.asList(
				Arrays.asList(ANY_OBJECT), // object
				Arrays.asList(ANY_ARRAY), // array
				Arrays.asList(STRING), // string
				Arrays.asList(RANGE) // range
				);
	}
	
	@Override
	public String getName() {
		return "sizeOf";
	}

	@Override
	public String getLabel() {
		return "Size Of";
	}
}
