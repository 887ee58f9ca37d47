package org.mule.tooling.dfl.ui.contentassist.operators;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;

/**
 * Operator taking a left operand a and a right operand b; its result type depends on both.
 */
public interface IDFLBinaryOperatorDescriptor extends IDFLOperatorDescriptor {

    /**
     * @param a value a
     * @return the return type of the expression a operator b
     */
    IDFLType getReturnTypes(IDFLType a, IDFLType b);

}
