/*
 * Builds MIME type text from a base type plus the key/value rows of ParameterComposite entries.
 * Rows with a blank key are dropped. Rows whose value is blank or holds a property placeholder are
 * appended as ;key="value" after the type text; all other rows are set on the parsed MimeType and
 * serialized by it. If the base type does not parse, the raw base text is kept and the parameters
 * are serialized through an empty MimeType instead.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.mimetype;

import jakarta.activation.MimeType;
import jakarta.activation.MimeTypeParseException;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.core.utils.ExpressionUtils;

public class MimeTypeHelper {

    public static String getValueWithParameters(String value, List<ParameterComposite> parameters) {
        final StringBuilder emptyValue = new StringBuilder();
        String baseType = value;

        String result;
        try {
            MimeType mimeType = new MimeType(baseType);
            processMimeTypeParameters(parameters, mimeType, emptyValue);
            result = mimeType.toString() + emptyValue.toString();
        } catch (MimeTypeParseException e) {
            MimeType defaultMimeType = new MimeType();
            emptyValue.setLength(0);
            processMimeTypeParameters(parameters, defaultMimeType, emptyValue);
            // Example: base abc with rows a=1 and a blank-valued b gives abc, then the empty
            // MimeType's serialized list holding a=1, then ;b="".
            result = baseType + defaultMimeType.getParameters().toString() + emptyValue.toString();
        }
        return result;
    }

    private static void processMimeTypeParameters(List<ParameterComposite> parameters, MimeType mimeType, StringBuilder paramsWithPropPlaceholderOrEmpty) {
        for (ParameterComposite parameterComposite : parameters) {
            String key = parameterComposite.getKey();
            if (StringUtils.isNotBlank(key)) {
                String value = parameterComposite.getValue();
                // Such values are kept out of the MimeType and written literally inside double
                // quotes, so a placeholder reaches the result unchanged.
                if (isBlankOrHasPropPlaceholder(value)) {
                    paramsWithPropPlaceholderOrEmpty.append(mimeTypeParametersAsString(key, value));
                } else {
                    mimeType.setParameter(key, value);
                }
            }
        }
    }

    private static boolean isBlankOrHasPropPlaceholder(String value) {
        if (StringUtils.isBlank(value) || ExpressionUtils.hasPropertyPlaceholder(value)) {
            return true;
        }
        return false;
    }

    private static String mimeTypeParametersAsString(String key, String value) {
        StringBuilder parametersBuilder = new StringBuilder();
        parametersBuilder.append(";");
        parametersBuilder.append(key);
        parametersBuilder.append("=");
        parametersBuilder.append(quote((value)));
        return parametersBuilder.toString();
    }


    private static String quote(String string) {
        return "\"" + string + "\"";
    }
}
