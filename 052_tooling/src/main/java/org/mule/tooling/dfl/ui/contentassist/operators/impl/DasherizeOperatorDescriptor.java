/*
 * Describes the unary dasherize operator for content assist. It takes one string argument and
 * reports a string result.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class DasherizeOperatorDescriptor implements IDFLUnaryOperatorDescriptor {

    public DasherizeOperatorDescriptor() {
    }

    @Override
    public IDFLType getReturnTypes(IDFLType arguments) {
        // The argument is not examined, and STRING is returned for any input type.
        return DFLTypeFactory.STRING;
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // A single signature whose only argument is STRING, built fresh on every call.
        return Arrays.asList(asList(DFLTypeFactory.STRING));
    }

    @Override
    public String getName() {
        return "dasherize";
    }

    @Override
    public String getLabel() {
        return "Dasherize";
    }
}
