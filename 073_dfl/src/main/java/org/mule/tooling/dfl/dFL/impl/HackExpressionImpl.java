/*
 * Empty EMF container object that only reports its HackExpression metaclass from DFLPackage and
 * declares no features of its own.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.HackExpression;

public class HackExpressionImpl extends MinimalEObjectImpl.Container implements HackExpression {
    protected HackExpressionImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DFLPackage.eINSTANCE.getHackExpression();
    }
}
