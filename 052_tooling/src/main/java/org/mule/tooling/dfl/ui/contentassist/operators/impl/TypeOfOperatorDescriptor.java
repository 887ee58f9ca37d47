/*
 * Describes the unary typeOf operator to content assist: it takes one operand of any type and
 * reports DFLTypeFactory.TYPE as its result.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class TypeOfOperatorDescriptor implements IDFLUnaryOperatorDescriptor {
	public TypeOfOperatorDescriptor() {
	}

	@Override
	public IDFLType getReturnTypes(IDFLType t) {
		// The operand type t is ignored, so every call gives the same result.
		return DFLTypeFactory.TYPE;
	}
	
	@Override
	public List<List<IDFLType>> getValidParameterTypes() {
		return Arrays.asList(
			Arrays.asList(
				DFLTypeFactory.ANY
		));
	}

	@Override
	public String getName() {
		return "typeOf";
	}

	@Override
	public String getLabel() {
		return "Type Of";
	}
}
