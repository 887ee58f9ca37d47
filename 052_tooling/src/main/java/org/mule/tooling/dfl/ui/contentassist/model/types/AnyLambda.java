/*
 * Lambda type that stands for any lambda whatever its signature: it declares no parameters or
 * defaults and reports an unknown return type.
 */
package org.mule.tooling.dfl.ui.contentassist.model.types;

import java.util.Collections;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLLambdaType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;

public class AnyLambda extends AbstractDFLLamdaType {

	@Override
	public IDFLType getReturnType(IDFLType... params) {
		// With no declared signature, no return type can be inferred from the arguments.
		return DFLTypeFactory.UNKNOWN;
	}

	@Override
	public boolean isAssignableFrom(IDFLType value) {
		// Matches any lambda, whatever its parameters or return type.
		return value instanceof IDFLLambdaType;
	}

	@Override
	public List<String> getParametersNames() {
		return Collections.emptyList();
	}

	@Override
	public List<IDFLType> getDefaultValues() {
		return Collections.emptyList();
	}
	@Override
	public String textRepresentation(int tabulation) {
		return "lambda()";
	};
}
