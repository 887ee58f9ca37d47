/*
 * Describes the binary endsWith operator for content assist. It takes a string paired with either
 * a string or a regex, and reports a boolean.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class EndsWithOperatorDescriptor implements IDFLBinaryOperatorDescriptor {


    public EndsWithOperatorDescriptor() {
    }

    @Override
    public String getName() {
        return "endsWith";
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // The first argument is STRING in both signatures; the second may be a plain STRING or a
        // REGEX.
        return Arrays.asList(asList(DFLTypeFactory.STRING, DFLTypeFactory.STRING),
                asList(DFLTypeFactory.STRING, DFLTypeFactory.REGEX));
    }

    @Override
    public IDFLType getReturnTypes(IDFLType firstArg, IDFLType secondArg) {
        // The result is BOOLEAN whatever the argument types are.
        return DFLTypeFactory.BOOLEAN;
    }

    @Override
    public String getLabel() {
        return "Ends With";
    }
}
