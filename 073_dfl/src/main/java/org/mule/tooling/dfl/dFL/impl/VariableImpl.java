/*
 * A concrete model class for a variable expression that has no fields of its own; it only reports
 * its EClass, so reflective calls resolve against the Variable type.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Variable;

/**
 * Implementation of the model object Variable.
 */
public class VariableImpl extends ExpressionImpl implements Variable
{
  protected VariableImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getVariable();
  }

} //VariableImpl
