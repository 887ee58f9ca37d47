/*
 * Declares how to work out the return type of a parsed model element.
 */
package org.mule.tooling.dfl.ui.contentassist;

import org.eclipse.emf.ecore.EObject;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;

public interface DFLModelTypeResolver {

    public IDFLType getReturnType(EObject s);
}
