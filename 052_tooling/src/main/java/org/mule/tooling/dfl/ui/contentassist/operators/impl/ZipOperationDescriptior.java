/*
 * Describes the zip operator, which takes two arrays of any elements and yields an array of
 * arrays.
 */
package org.mule.tooling.dfl.ui.contentassist.operators.impl;

import static java.util.Arrays.asList;
import static org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory.ANY_ARRAY;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.contentassist.operators.IDFLBinaryOperatorDescriptor;

public class ZipOperationDescriptior implements IDFLBinaryOperatorDescriptor {



    @Override
    public List<List<IDFLType>> getValidParameterTypes() {
        // Only one pair is accepted: arrays on both sides.
        return Arrays.asList(asList(ANY_ARRAY,ANY_ARRAY));
    }

    @Override
    public String getName() {
        return "zip";
    }

    @Override
    public String getLabel() {
        return "Zip";
    }

    @Override
    public IDFLType getReturnTypes(IDFLType first,IDFLType second) {
        // Operand types are ignored: zipping an array of strings with an array of numbers still
        // yields an array of arrays of unknown elements, so no element type is carried into the
        // result.
        return DFLTypeFactory.arrayOf(ANY_ARRAY);
    }
}
