/*
 * Adapter for the round unary operator, mapping one NUMBER operand to a NUMBER result.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.*;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

/**
 * Adapter for the round unary operator
 *
 */
public class RoundOperatorDescriptor implements IDFLUnaryOperatorDescriptor {
	
	@Override
	public IDFLType getReturnTypes(IDFLType arg) {
		// The operand type is not inspected, so any argument gives NUMBER, including one outside
		// the single signature below.
		return NUMBER;
	}

	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		return Arrays.asList(
				Arrays.asList(NUMBER)
				);
	}
	
	@Override
	public String getName() {
		return "round";
	}

	@Override
	public String getLabel() {
		return "Round";
	}

	

}
