/*
 * Describes the contains operator for content assist: which argument type pairs it accepts, the
 * type it yields and the label shown for it.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_ARRAY;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.BOOLEAN;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.REGEX;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.STRING;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class ContainsOperatorDescriptor implements IDFLBinaryOperatorDescriptor {


    public ContainsOperatorDescriptor() {
    }

    @Override
    public String getName() {
        return "contains";
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // Each inner list is one accepted (left, right) pair, and the pairs are alternatives: an
        // array of any element with any value, a string with a string, or a string with a regex.
        // Arrays.asList builds new lists on every call.
        return Arrays.asList(asList(ANY_ARRAY,ANY),
                             asList(STRING,STRING),
                             asList(STRING,REGEX));
    }

    @Override
    public IDFLType getReturnTypes(IDFLType firstArg,IDFLType secondArg) {
        // The result is boolean for every pair, so neither argument type is inspected.
        return BOOLEAN;
    }

    @Override
    public String getLabel() {
        return "Contains value";
    }

}
