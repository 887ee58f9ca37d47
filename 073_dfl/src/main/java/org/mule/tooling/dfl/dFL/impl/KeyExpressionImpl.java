/*
 * Empty EMF container object that only reports its KeyExpression metaclass from DFLPackage and
 * declares no features of its own.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.KeyExpression;

public class KeyExpressionImpl extends MinimalEObjectImpl.Container implements KeyExpression {
    protected KeyExpressionImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DFLPackage.eINSTANCE.getKeyExpression();
    }
}
