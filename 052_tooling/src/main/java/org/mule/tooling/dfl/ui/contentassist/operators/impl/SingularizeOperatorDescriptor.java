/*
 * Adapter for the singularize unary operator, which takes one STRING and yields a STRING.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.*;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

/**
 * Adapter for the singularize unary operator
 *
 */
public class SingularizeOperatorDescriptor implements IDFLUnaryOperatorDescriptor {

	@Override
	public IDFLType getReturnTypes(IDFLType arguments) {
		// The argument is not inspected. The result is STRING for any input, including types
		// outside the single signature below.
		return STRING;
	}

	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		return Arrays.asList(
				Arrays.asList(STRING)
				);
	}
	
	@Override
	public String getName() {
		return "singularize";
	}

	@Override
	public String getLabel() {
		return "Singularize";
	}

}
