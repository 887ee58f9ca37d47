package org.mule.tooling.dfl.ui.contentassist.operators;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;

/**
 * Operator with three operands; its result type is derived from all three argument types.
 */
public interface IDFLTernaryOperatorDescriptor extends IDFLOperatorDescriptor {

    /**
     * @param a value a
     * @param b value b
     * @param c value c
     * @return the return type of the expression a operator b
     */
    IDFLType getReturnTypes(IDFLType a, IDFLType b, IDFLType c);
}
