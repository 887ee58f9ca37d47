/*
 * Describes the binary "+" operator for content assist. It pairs a list of accepted argument-type
 * combinations with a rule that infers the result type from the two actual argument types. The
 * inference checks arrays first, then numbers, then the first argument's date and time kinds, and
 * falls back to NUMBER.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class AdditionOperationDescriptor implements IDFLBinaryOperatorDescriptor {

    public AdditionOperationDescriptor() {
    }

    @Override
    public IDFLType getReturnTypes(IDFLType firstArg, IDFLType secondArg) {
        // Arrays are checked before every other rule. If either side is an array, the first
        // argument's type is returned unchanged; for example, an array plus a string yields the
        // first operand's array type.
        if (DFLTypeFactory.ANY_ARRAY.isAssignableFrom(firstArg) || DFLTypeFactory.ANY_ARRAY.isAssignableFrom(secondArg)) {
            return firstArg;
        }
        // The direction is reversed from the array check: here the argument is the receiver. So
        // this matches when NUMBER fits into either argument's type; for example, NUMBER + NUMBER
        // gives NUMBER.
        if (firstArg.isAssignableFrom(DFLTypeFactory.NUMBER) || secondArg.isAssignableFrom(DFLTypeFactory.NUMBER)) {
            return DFLTypeFactory.NUMBER;
        }
        else if (firstArg.isAssignableFrom(DFLTypeFactory.DATE)) {
            return DFLTypeFactory.LOCALDATETIME;
        } else if (firstArg.isAssignableFrom(DFLTypeFactory.PERIOD)) {
            return DFLTypeFactory.LOCALDATETIME;
        } else if (firstArg.isAssignableFrom(DFLTypeFactory.LOCALDATETIME)) {
            return DFLTypeFactory.LOCALDATETIME;
        } else if (firstArg.isAssignableFrom(DFLTypeFactory.TIME)) {
            return DFLTypeFactory.TIME;
        } else if (firstArg.isAssignableFrom(DFLTypeFactory.LOCALTIME)) {
            return DFLTypeFactory.LOCALTIME;
        } else {
            return DFLTypeFactory.NUMBER;
        }
    }

    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // Each inner pair is one accepted combination in argument order. The last two pairs let an
        // array sit on either side of any other type.
        return Arrays
                .asList(asList(DFLTypeFactory.NUMBER, DFLTypeFactory.NUMBER),
                        asList(DFLTypeFactory.DATE, DFLTypeFactory.PERIOD),
                        asList(DFLTypeFactory.PERIOD, DFLTypeFactory.DATETIME),
                        asList(DFLTypeFactory.LOCALDATETIME, DFLTypeFactory.PERIOD),
                        asList(DFLTypeFactory.PERIOD, DFLTypeFactory.LOCALDATETIME),
                        asList(DFLTypeFactory.DATETIME, DFLTypeFactory.PERIOD),
                        asList(DFLTypeFactory.PERIOD, DFLTypeFactory.DATETIME),
                        asList(DFLTypeFactory.LOCALTIME, DFLTypeFactory.PERIOD),
                        asList(DFLTypeFactory.ANY_ARRAY, DFLTypeFactory.ANY),
                        asList(DFLTypeFactory.ANY, DFLTypeFactory.ANY_ARRAY)
                );
    }

    @Override
    public String getName() {
        return "+";
    }

    @Override
    public String getLabel() {
        return "Addition";
    }
}
