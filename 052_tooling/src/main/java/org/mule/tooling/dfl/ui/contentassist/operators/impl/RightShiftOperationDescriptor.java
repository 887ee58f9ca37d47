/*
 * Adapter for the >> shift operator: its single accepted signature is a DATETIME on the left and a
 * TIMEZONE on the right, and its result is DATETIME.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.*;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

/**
 * Adapter for the right shift operator
 *
 */
public class RightShiftOperationDescriptor implements IDFLBinaryOperatorDescriptor {

	@Override
	public IDFLType getReturnTypes(IDFLType left, IDFLType right) {
		// Both operands are ignored, so the result stays DATETIME even for a pairing outside the
		// signature listed below.
		return DATETIME;
	}

	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		return Arrays.asList(
				Arrays.asList(DATETIME, TIMEZONE)
				);
	}

	
	@Override
	public String getName() {
		return ">>";
	}

	@Override
	public String getLabel() {
		return "Shift";
	}
}
