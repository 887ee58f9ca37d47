/*
 * Describes startsWith for content assist: a string tested against a string or regex prefix,
 * giving BOOLEAN.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.*;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class StartsWithOperatorDescriptor implements IDFLBinaryOperatorDescriptor {

	@Override
	public String getName() {
		return "startsWith";
	}

	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		return Arrays.asList(
				Arrays.asList(STRING,STRING),
				Arrays.asList(STRING,REGEX)
				);
	}

	@Override
	public IDFLType getReturnTypes(IDFLType left, IDFLType right) {
		// The operands are ignored, so each call returns BOOLEAN, even for pairings outside the
		// two signatures.
		return BOOLEAN;
	}

	@Override
	public String getLabel() {
		return "Starts With";
	}
}
