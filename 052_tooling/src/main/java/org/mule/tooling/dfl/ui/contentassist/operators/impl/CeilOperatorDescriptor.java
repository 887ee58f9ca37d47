/*
 * Describes the unary ceil operator for content assist. It takes a single number and always
 * reports a number.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class CeilOperatorDescriptor implements IDFLUnaryOperatorDescriptor {


    public CeilOperatorDescriptor() {
    }

    @Override
    public IDFLType getReturnTypes(IDFLType arg) {
        // Returns NUMBER without looking at the argument type.
        return DFLTypeFactory.NUMBER;
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // Exactly one signature, holding a single NUMBER argument. Arrays.asList makes it
        // fixed-size, so it cannot be extended by callers.
        return Arrays.asList(asList(DFLTypeFactory.NUMBER));
    }

    @Override
    public String getName() {
        return "ceil";
    }

    @Override
    public String getLabel() {
        return "Ceil";
    }
}
