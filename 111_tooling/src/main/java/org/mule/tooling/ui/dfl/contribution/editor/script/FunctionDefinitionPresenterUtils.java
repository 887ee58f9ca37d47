/*
 * Turns DataWeave function signatures into text, in one of two forms: a StyledString with a style
 * for each part, as used by tree labels, or a plain StringBuilder. Both signature builders produce
 * name(param: Type=default, ...): ReturnType. Each parameter goes to the matching
 * renderFunctionParameter overload. Each type goes to maybeWeaveTypeToString, which falls back to
 * Any when no type is defined.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.eclipse.jface.viewers.StyledString;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.weave.v2.editor.FunctionDefinition;
import org.mule.weave.v2.editor.FunctionParameterDefinition;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;

public class FunctionDefinitionPresenterUtils {
	

	
    public static void renderFunctionParameter(StyledString styledString, FunctionParameterDefinition param) {
        // The name and the colon both use the variable style. Only the type label gets the type
        // style.
        styledString.append(param.name(), WeaveUIConstants.VARIABLE_STYLE);
        styledString.append(": ", WeaveUIConstants.VARIABLE_STYLE);
        Option<WeaveType> weaveType = param.weaveType();
        String weaveTypeLabel = maybeWeaveTypeToString(weaveType);
        styledString.append(weaveTypeLabel, WeaveUIConstants.TYPE_STYLE);
        Option<String> defaultValue = param.defaultValue();
        if (defaultValue.isDefined()) {
            // The equals sign itself carries no style.
            styledString.append("=");
            String defaultValueText = defaultValue.get();
            // The style is chosen from the first character only. A leading double quote means
            // string style, a leading f or t means keyword style (for example true or false), and
            // anything else gets number style (for example 42).
            if(defaultValueText.startsWith("\"")) {
                styledString.append(defaultValueText, WeaveUIConstants.STRING_STYLE);
            } else if(defaultValueText.startsWith("f") || defaultValueText.startsWith("t")) {
            	styledString.append(defaultValueText, WeaveUIConstants.KEYWORD_STYLE);
            } else {
                styledString.append(defaultValueText, WeaveUIConstants.NUMBER_STYLE);
            }
        }
    }

    /**
     * Plain-text counterpart of the StyledString overload. All three default-value branches append
     * the same text, so the output is just name: Type=default.
     */
    public static void renderFunctionParameter(StringBuilder stringBuilder, FunctionParameterDefinition param) {
        stringBuilder.append(param.name());
        stringBuilder.append(": ");
        Option<WeaveType> weaveType = param.weaveType();
        String weaveTypeLabel = maybeWeaveTypeToString(weaveType);
        stringBuilder.append(weaveTypeLabel);
        Option<String> defaultValue = param.defaultValue();
        if (defaultValue.isDefined()) {
            stringBuilder.append("=");
            String defaultValueText = defaultValue.get();
            if(defaultValueText.startsWith("\"")) {
                stringBuilder.append(defaultValueText);
            } else if(defaultValueText.startsWith("f") || defaultValueText.startsWith("t")) {
                stringBuilder.append(defaultValueText);
            } else {
                stringBuilder.append(defaultValueText);
            }
        }
    }


    public static String maybeWeaveTypeToString(Option<WeaveType> weaveType) {
        String weaveTypeLabel;
        // A missing type is shown as Any, so a parameter declared without a type still renders as
        // name: Any.
        if (weaveType.isDefined()) {
            weaveTypeLabel = weaveType.get().toString(false, true);
        } else {
            weaveTypeLabel = "Any";
        }
        return weaveTypeLabel;
    }

    /**
     * Example: a function sum with an untyped parameter a, an untyped parameter b defaulting to 1,
     * and no declared return type becomes sum(a: Any, b: Any=1): Any. The builder is returned so
     * the caller can keep appending.
     */
    public static StringBuilder buildFunctionSignatureLabel(FunctionDefinition function, FunctionParameterDefinition... params) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(function.nameIdentifier().localName().name());
        stringBuilder.append("(");
        int paramIndex = 0;
        for (FunctionParameterDefinition param : params) {
            // The separator goes before every parameter except the first, so a function with no
            // parameters gives name(): Type.
            if (paramIndex > 0) {
                stringBuilder.append(", ");
            }
            renderFunctionParameter(stringBuilder, param);
            paramIndex++;
        }
        stringBuilder.append("): ");
        stringBuilder.append(FunctionDefinitionPresenterUtils.maybeWeaveTypeToString(function.returnType()));
        return stringBuilder;
    }

    /**
     * Appends to the caller's StyledString. The name, parentheses and separators stay unstyled,
     * and only the return type gets the type style.
     */
    public static void buildFunctionSignatureLabel(StyledString styledString, FunctionDefinition function, FunctionParameterDefinition... params) {
        styledString.append(function.nameIdentifier().localName().name());
        styledString.append("(");
        boolean first = true;
        for (FunctionParameterDefinition param : params) {
            // The first flag skips the separator for the first parameter only.
            if (!first) {
                styledString.append(", ");
            } else {
                first = false;
            }
            renderFunctionParameter(styledString, param);
        }
        styledString.append("): ");
        styledString.append(maybeWeaveTypeToString(function.returnType()),WeaveUIConstants.TYPE_STYLE);
    }
}
