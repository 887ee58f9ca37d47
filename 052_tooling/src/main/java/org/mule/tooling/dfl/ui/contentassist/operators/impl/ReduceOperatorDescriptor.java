/*
 * Describes reduce for content assist, with an array or object on the left and a lambda on the
 * right. For an array with a lambda, getReturnTypes and populate use the same test and the same
 * accumulator rule, so the accumulator type bound inside the lambda matches the one used to type
 * its result. Other pairings give UNKNOWN or an empty map.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.*;
import static org.mule.tooling.utils.ListHelper.get;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLArrayType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLLambdaType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLContextPopulator;

public class ReduceOperatorDescriptor implements IDFLBinaryOperatorDescriptor, IDFLContextPopulator{

	@Override
	public String getName() {
		return "reduce";
	}

	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		return Arrays.asList(
				Arrays.asList(ANY_ARRAY,ANY_LAMBDA), //Reduce operator
				Arrays.asList(ANY_OBJECT,ANY_LAMBDA)
				);
	}

	@Override
	public IDFLType getReturnTypes(IDFLType left, IDFLType right) {
		if (ANY_LAMBDA.isAssignableFrom(right) && ANY_ARRAY.isAssignableFrom(left)) {
			IDFLLambdaType lambda = (IDFLLambdaType) right;
			IDFLArrayType array = (IDFLArrayType) left;
			// The item type is the array's element type. The accumulator type is the lambda's
			// first default value, with the element type passed to or as the fallback.
			return lambda.getReturnType(array.getType(), get(lambda.getDefaultValues(), 0).or(array.getType()));
		}
		return UNKNOWN;
	}

	@Override
	public String getLabel() {
		return "Reduce";
	}

	@Override
	public Map<String, IDFLType> populate(IDFLType... arguments) {
		// Needs at least two arguments. In the array case it also needs at least two lambda
		// parameter names, item first, then accumulator.
		IDFLType left = arguments[0];
		IDFLType right = arguments[1];
		Map<String, IDFLType> result = new HashMap<>();
		if (ANY_LAMBDA.isAssignableFrom(right) && ANY_ARRAY.isAssignableFrom(left)) {
			IDFLLambdaType lambda = (IDFLLambdaType) right;
			IDFLArrayType array = (IDFLArrayType) left;
			// bind the lambda's item and accumulator parameters
			result.put(lambda.getParametersNames().get(0), array.getType());
			result.put(lambda.getParametersNames().get(1), get(lambda.getDefaultValues(),0).or(array.getType()));
		}
		return result;
	}
}
