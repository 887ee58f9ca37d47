/*
 * Describes the binary "/" operator for content assist. It takes two numbers and reports a number.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class DivisionOperationDescriptor implements IDFLBinaryOperatorDescriptor {


    public DivisionOperationDescriptor() {
    }

    @Override
    public IDFLType getReturnTypes(IDFLType firstArg, IDFLType secondArg) {
        // Neither argument is examined, and the result is NUMBER.
        return DFLTypeFactory.NUMBER;
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // NUMBER and NUMBER is the only accepted combination, returned as a new fixed-size list.
        return Arrays.asList(asList(DFLTypeFactory.NUMBER, DFLTypeFactory.NUMBER));
    }

    @Override
    public String getName() {
        return "/";
    }

    @Override
    public String getLabel() {
        return "Division";
    }
}
