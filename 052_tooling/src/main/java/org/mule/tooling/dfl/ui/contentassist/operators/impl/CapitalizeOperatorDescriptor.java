/*
 * Describes the unary capitalize operator for content assist. Its single argument must be a
 * string, and its result is reported as a string.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class CapitalizeOperatorDescriptor implements IDFLUnaryOperatorDescriptor {

    public CapitalizeOperatorDescriptor() {
    }

    @Override
    public IDFLType getReturnTypes(IDFLType arguments) {
        // No inspection of the argument takes place, so the reported result is STRING.
        return DFLTypeFactory.STRING;
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // STRING is the only accepted argument, wrapped as a one-element signature inside a
        // one-element list.
        return Arrays.asList(asList(DFLTypeFactory.STRING));
    }

    @Override
    public String getName() {
        return "capitalize";
    }

    @Override
    public String getLabel() {
        return "Capitalize";
    }
}
