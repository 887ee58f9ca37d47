package org.mule.tooling.dfl.ui.contentassist.operators;

import java.util.List;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;

/**
 * Metadata shared by all operators in content assist.
 */
public interface IDFLOperatorDescriptor {

    /**
     * @return a pair of [left-type, right-type] describing the parameter type needed
     *         to do the operation
     */
    public List<List<IDFLType>> getValidParameterTypes();

    /**
     * Key that DFLOperatorFactory.getOperatorByName matches exactly.
     */
    public String getName();

    public String getLabel();
}
