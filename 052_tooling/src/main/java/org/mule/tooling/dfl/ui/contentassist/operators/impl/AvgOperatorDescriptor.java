/*
 * Describes the unary avg operator for content assist. It accepts an object, an array or a range
 * and always reports a number.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class AvgOperatorDescriptor implements IDFLUnaryOperatorDescriptor {

    public AvgOperatorDescriptor() {
    }

    @Override
    public IDFLType getReturnTypes(IDFLType arguments) {
        // The argument is not inspected, so averaging any accepted input is reported as NUMBER.
        return DFLTypeFactory.NUMBER;
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // Three one-argument signatures, one for each accepted input kind: object, array and
        // range. The list is rebuilt on every call.
        return Arrays.asList(asList(DFLTypeFactory.ANY_OBJECT),
                asList(DFLTypeFactory.ANY_ARRAY),
                asList(DFLTypeFactory.RANGE));
    }

    @Override
    public String getName() {
        return "avg";
    }

    @Override
    public String getLabel() {
        return "Average";
    }
}
