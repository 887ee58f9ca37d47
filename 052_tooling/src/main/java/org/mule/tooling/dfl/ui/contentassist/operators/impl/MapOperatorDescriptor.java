/*
 * Describes the map operator and derives its result type from the operand types. It accepts an
 * array or an object on the left and a lambda on the right. It gets the result by asking the
 * lambda type what it returns when given the array's element type, or the object's type, plus
 * NUMBER.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_ARRAY;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_LAMBDA;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_OBJECT;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.NUMBER;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLArrayType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLLambdaType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLObjectType;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class MapOperatorDescriptor implements IDFLBinaryOperatorDescriptor {



    public MapOperatorDescriptor() {
    }

    @Override
    public String getName() {
        return "map";
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // Both accepted pairs need a lambda on the right; only the left side differs.
        return Arrays.asList(asList(ANY_ARRAY,ANY_LAMBDA),
                             asList(ANY_OBJECT,ANY_LAMBDA));
    }

    @Override
    public IDFLType getReturnTypes(IDFLType left,IDFLType right) {
        // For an array, the lambda receives the array's element type and NUMBER as its two
        // argument types. For example, an array of strings with a lambda that returns its first
        // argument's type gives an array of strings.
        if(left instanceof IDFLArrayType && right instanceof IDFLLambdaType) {
            IDFLType arrayType = ((IDFLArrayType) left).getType();
            IDFLType returnType = ((IDFLLambdaType) right).getReturnType(arrayType,NUMBER);
            return DFLTypeFactory.arrayOf(returnType);
        }else if(left instanceof IDFLObjectType && right instanceof IDFLLambdaType){
            IDFLType returnType = ((IDFLLambdaType) right).getReturnType(left,NUMBER);
            return DFLTypeFactory.arrayOf(returnType);
        }
        // Any other pair, for example a right side that is not an IDFLLambdaType, falls back to an
        // array of unknown elements instead of failing.
        return ANY_ARRAY;
    }

    @Override
    public String getLabel() {
        return "Map";
    }
}
