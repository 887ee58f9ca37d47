/*
 * Describes the binary "and" operator for content assist. It takes two booleans and reports a
 * boolean without looking at the actual argument types.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class AndOperatorDescriptor implements IDFLBinaryOperatorDescriptor {


    public AndOperatorDescriptor() {}

    @Override
    public String getName() {
        return "and";
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // The only accepted combination is BOOLEAN on both sides, built as a new fixed-size list
        // on each call.
        return Arrays.asList(asList(DFLTypeFactory.BOOLEAN, DFLTypeFactory.BOOLEAN));
    }

    @Override
    public IDFLType getReturnTypes(IDFLType firstArg, IDFLType secondArg) {
        // Both arguments are ignored, and the result is BOOLEAN.
        return DFLTypeFactory.BOOLEAN;
    }

    @Override
    public String getLabel() {
        return "And";
    }
}
