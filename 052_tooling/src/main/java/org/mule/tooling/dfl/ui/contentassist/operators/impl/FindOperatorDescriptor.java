/*
 * Describes the binary find operator for content assist. It takes a string paired with a string or
 * a regex, and reports an array of number arrays.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class FindOperatorDescriptor implements IDFLBinaryOperatorDescriptor {

    public FindOperatorDescriptor() {
    }

    @Override
    public String getName() {
        return "find";
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // The first argument is STRING in both signatures; the second is either STRING or REGEX.
        return Arrays.asList(asList(DFLTypeFactory.STRING, DFLTypeFactory.STRING),
                asList(DFLTypeFactory.STRING, DFLTypeFactory.REGEX));
    }

    @Override
    public IDFLType getReturnTypes(IDFLType firstArg, IDFLType secondArg) {
        // Builds a nested type on each call: the inner arrayOf wraps NUMBER and the outer one
        // wraps that array. The result is an array whose items are arrays of numbers, whatever the
        // argument types.
        return DFLTypeFactory.arrayOf(DFLTypeFactory.arrayOf(DFLTypeFactory.NUMBER));
    }

    @Override
    public String getLabel() {
        return "Find";
    }
}
