/*
 * Describes the binary filter operator for content assist. It pairs an array or object with a
 * lambda, and the result keeps the first argument's type.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class FilterOperatorDescriptor  implements IDFLBinaryOperatorDescriptor {


    public FilterOperatorDescriptor() {
    }

    @Override
    public String getName() {
        return "filter";
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // Both signatures end with ANY_LAMBDA; the first slot takes either an array or an object.
        return Arrays.asList(asList(DFLTypeFactory.ANY_ARRAY, DFLTypeFactory.ANY_LAMBDA),
                asList(DFLTypeFactory.ANY_OBJECT, DFLTypeFactory.ANY_LAMBDA));
    }

    @Override
    public IDFLType getReturnTypes(IDFLType firstArg, IDFLType secondArg) {
        // The input type passes straight through, so an object type given as the first argument
        // yields that same object type.
        return firstArg;
    }

    @Override
    public String getLabel() {
        return "Filter";
    }
}
