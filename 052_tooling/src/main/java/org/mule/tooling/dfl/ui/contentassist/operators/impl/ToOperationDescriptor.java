/*
 * Describes the to operator, which takes two numbers and yields an array whose element type is the
 * left operand's type.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.NUMBER;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class ToOperationDescriptor implements IDFLBinaryOperatorDescriptor {


    @Override
    public IDFLType getReturnTypes(IDFLType left,IDFLType right) {
        // The right type is ignored. With NUMBER on the left, which is the only accepted pair, the
        // result is an array of NUMBER.
        return DFLTypeFactory.arrayOf(left);
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        return Arrays.asList(asList(NUMBER,NUMBER));
    }

    @Override
    public String getName() {
        return "to";
    }

    @Override
    public String getLabel() {
        return "To";
    }
}
