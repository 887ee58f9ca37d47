/*
 * Describes the unary camelize operator for content assist. It takes one string and reports a
 * string result.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLUnaryOperatorDescriptor;

public class CamelizeOperatorDescriptor implements IDFLUnaryOperatorDescriptor {


    public CamelizeOperatorDescriptor() {
    }

    @Override
    public IDFLType getReturnTypes(IDFLType arguments) {
        // The argument type is ignored, and the result is STRING.
        return DFLTypeFactory.STRING;
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // One signature with a single STRING argument, returned as a new fixed-size list on each
        // call.
        return Arrays.asList(asList(DFLTypeFactory.STRING));
    }

    @Override
    public String getName() {
        return "camelize";
    }

    @Override
    public String getLabel() {
        return "Camelize";
    }
}
