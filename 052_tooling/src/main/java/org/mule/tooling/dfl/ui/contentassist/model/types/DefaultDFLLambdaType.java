/*
 * Models a function value whose return type is worked out each time by resolving the function body
 * again, with the argument types bound to its parameter names. getReturnType opens a frame on the
 * shared EvaluationContext, binds each parameter, asks a new resolver for the body's type, and
 * then closes the frame. Default values are resolved by the same resolver but without opening a
 * frame.
 */
package org.mule.tooling.dfl.ui.contentassist.model.types;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.ui.contentassist.DFLModelTypeResolver;
import org.mule.tooling.dfl.ui.contentassist.DFLModelTypeResolverImpl;
import org.mule.tooling.dfl.ui.contentassist.model.EvaluationContext;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLLambdaType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;

public class DefaultDFLLambdaType extends AbstractDFLLamdaType {

    private EvaluationContext context;
    private EObject function;
    private List<String> paramNames;
    private List<EObject> defaultValue;

    public DefaultDFLLambdaType(EvaluationContext context, EObject function, List<String> paramNames, List<EObject> defaultValue) {
        this.context = context;
        this.function = function;
        this.paramNames = paramNames;
        this.defaultValue = defaultValue;
    }

    @Override
    public IDFLType getReturnType(IDFLType... args) {
        // args must hold at least as many types as paramNames, or args[i] throws; any extra
        // arguments are ignored.
        context.startFrame();
        for (int i = 0; i < paramNames.size(); i++) {
            String name = paramNames.get(i);
            context.setValue(name, args[i]);
        }
        IDFLType returnType = DFLModelTypeResolverImpl.create(context).getReturnType(function);
        context.endFrame();
        return returnType;
    }

    @Override
    public boolean isAssignableFrom(IDFLType type) {
        return type instanceof IDFLLambdaType;
    }

    @Override
    public List<String> getParametersNames() {
        return paramNames;
    }

    @Override
    public List<IDFLType> getDefaultValues() {
        // Lists.transform returns a lazy view, so a default value is resolved again, with a new
        // resolver, each time its element is read.
        return Lists.transform(defaultValue, new Function<EObject, IDFLType>() {
            @Override
            public IDFLType apply(EObject input) {
                DFLModelTypeResolver typeResolver = DFLModelTypeResolverImpl.create(context);
                return typeResolver.getReturnType(input);
            }
        });
    }

    @Override
    public String textRepresentation(int tabulation) {
        return "lambda(" + getParametersNames() + ")";
    }
}
