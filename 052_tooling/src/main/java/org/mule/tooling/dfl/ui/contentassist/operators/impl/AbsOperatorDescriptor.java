/*
 * Describes the unary abs operator for content assist. It accepts one number and always reports a
 * number as its result.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class AbsOperatorDescriptor implements IDFLUnaryOperatorDescriptor {

    public AbsOperatorDescriptor() {
    }

    @Override
    public IDFLType getReturnTypes(IDFLType arg) {
        // The argument type is not inspected, so the result is NUMBER whatever is passed in.
        return DFLTypeFactory.NUMBER;
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // One signature with a single NUMBER argument. Arrays.asList gives a fixed-size list, so
        // callers cannot add signatures to it.
        return Arrays.asList(asList(DFLTypeFactory.NUMBER));
    }

    @Override
    public String getName() {
        return "abs";
    }

    @Override
    public String getLabel() {
        return "Abs";
    }
}
