package org.mule.tooling.dfl.ui.contentassist.operators;

import java.util.Map;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;

/**
 * Supplies the names and types in scope inside an operand, such as lambda parameters.
 */
public interface IDFLContextPopulator {

    /**
     * Provides an expected context for the elements on a function or operand
     *
     * @param arguments, the types passed as parameter to the operator
     * @return map that indexes the context by their names
     */
    public Map<String, IDFLType> populate(IDFLType... arguments);
}
