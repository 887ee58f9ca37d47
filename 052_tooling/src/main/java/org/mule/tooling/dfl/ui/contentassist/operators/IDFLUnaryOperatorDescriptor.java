/*
 * Describes a one-operand operator and the type its result takes.
 */
package org.mule.tooling.dfl.ui.contentassist.operators;

import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;

public interface IDFLUnaryOperatorDescriptor extends IDFLOperatorDescriptor {

    public IDFLType getReturnTypes(IDFLType a);

}
