/*
 * A model class with no features of its own: it only reports its EClass from DFLPackage, and all
 * reflective access falls through to MinimalEObjectImpl.Container.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.FunctionTypeParameter;

/**
 * Implementation of the model object FunctionTypeParameter.
 */
public class FunctionTypeParameterImpl extends MinimalEObjectImpl.Container implements FunctionTypeParameter
{
  protected FunctionTypeParameterImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getFunctionTypeParameter();
  }

} //FunctionTypeParameterImpl
