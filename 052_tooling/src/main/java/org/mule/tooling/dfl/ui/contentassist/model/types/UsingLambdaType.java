/*
 * Types a using expression as a lambda: its parameters come from the using's variable definitions,
 * and its return type is resolved from the body with each parameter bound to its initial value's
 * type inside a temporary context frame.
 */
package org.mule.tooling.dfl.ui.contentassist.model.types;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

import org.mule.tooling.dfl.dFL.Using;
import org.mule.tooling.dfl.dFL.VariableDefinition;
import org.mule.tooling.dfl.ui.contentassist.DFLModelTypeResolverImpl;
import org.mule.tooling.dfl.ui.contentassist.model.EvaluationContext;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;

public final class UsingLambdaType extends AnyLambda {
	private final Using object;
	private EvaluationContext context;

	public UsingLambdaType(EvaluationContext context, Using object) {
		this.context = context;
		this.object = object;
	}

	@Override
	public IDFLType getReturnType(IDFLType... args) {
		// The frame scopes the bindings; the finally block pops it even when resolution throws.
		context.startFrame();
		try {
			List<String> parametersNames = getParametersNames();
			List<IDFLType> values = getDefaultValues();
			// Both lists are views over the same parameter list, so their sizes match; each
			// default is resolved lazily at get time, inside this frame.
			for (int i = 0; i < parametersNames.size(); i++) {
				context.setValue(parametersNames.get(i), values.get(i));
			}
			return DFLModelTypeResolverImpl.create(context).getReturnType(object.getExpression());
		} finally {
			context.endFrame();
		}
	}

	@Override
	public List<String> getParametersNames() {
		return Lists.transform(object.getParameters(), new Function<VariableDefinition, String>() {

			@Override
			public String apply(VariableDefinition input) {
				return input.getName();
			}
		});
	}

	@Override
	public List<IDFLType> getDefaultValues() {
		return Lists.transform(object.getParameters(), new Function<VariableDefinition, IDFLType>() {
			@Override
			public IDFLType apply(VariableDefinition input) {
				return DFLModelTypeResolverImpl.create(context).getReturnType(input.getInitialValue());
			}
		});
	}
}
