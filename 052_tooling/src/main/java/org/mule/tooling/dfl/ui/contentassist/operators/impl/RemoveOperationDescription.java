/*
 * Describes the -- removal operator for content assist: it takes two arrays or two objects and
 * gives the result the left operand's type.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.*;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class RemoveOperationDescription implements IDFLBinaryOperatorDescriptor {

	@Override
	public IDFLType getReturnTypes(IDFLType left, IDFLType right) {
				// The right operand is ignored. For example, two arrays of STRING give back that
				// same array type.
				return left;
	}

	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		return Arrays.asList(
				Arrays.asList(ANY_ARRAY,ANY_ARRAY), // - removing an object from an array
				Arrays.asList(ANY_OBJECT,ANY_OBJECT) // remove field from object
				);
	}
	
	@Override
	public String getName() {
		return "--";
	}

	@Override
	public String getLabel() {
		return "Remove";
	}

}
