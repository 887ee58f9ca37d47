/*
 * Maps a lambda's parameter names to types when an array is the left operand and a lambda the
 * right. For example, parameters (item, idx) map to the array's item type and to NUMBER.
 */
package org.mule.tooling.dfl.ui.contentassist.operators;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLArrayType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLLambdaType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;

public class DefaultDFLContextPopulator implements IDFLContextPopulator {

    @Override
    public Map<String, IDFLType> populate(IDFLType... arguments) {
        Map<String, IDFLType> result = new HashMap<>();

        // Needs at least two arguments, or this indexing throws.
        IDFLType leftType = arguments[0];
        IDFLType rightType = arguments[1];

        if (leftType instanceof IDFLArrayType && rightType instanceof IDFLLambdaType) {
            // lambda parameters are bound to the array item type and its numeric index
            List<IDFLType> types = Arrays.asList(((IDFLArrayType) leftType).getType(), DFLTypeFactory.NUMBER);
            IDFLLambdaType lambda = (IDFLLambdaType) rightType;
            List<String> parametersNames = lambda.getParametersNames();
            // Any parameter past the second makes types.get throw IndexOutOfBoundsException.
            for (int i = 0; i < parametersNames.size(); i++) {
                result.put(parametersNames.get(i), types.get(i));
            }
        }
        // Any other operand pair gives an empty map.
        return result;
    }
}
