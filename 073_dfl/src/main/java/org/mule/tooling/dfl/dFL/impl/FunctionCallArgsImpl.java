/*
 * Holds the ordered argument expressions of a call as one contained list at feature ID 0. The list
 * is created on first use by getParameters, and eGet, eSet, eUnset and eIsSet all send feature 0
 * through that getter, so generic EMF code and typed callers see the same list. Because it is a
 * containment list, an expression added here takes this object as its container, and
 * eInverseRemove lets the list drop a child that is being moved elsewhere.
 */
package org.mule.tooling.dfl.dFL.impl;

import java.util.Collection;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionCallArgs;

/**
 * Implementation of the model object FunctionCallArgs.
 */
public class FunctionCallArgsImpl extends MinimalEObjectImpl.Container implements FunctionCallArgs
{
  /**
   * Stays null until getParameters is first called, so an argument list that is never read
   * allocates nothing.
   */
  protected EList<Expression> parameters;

  protected FunctionCallArgsImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getFunctionCallArgs();
  }

  @Override
  public EList<Expression> getParameters()
  {
    if (parameters == null)
    {
      // The trailing 0 is the feature ID the list reports in its notifications and inverse calls,
      // and it must match the case 0 branches below.
      parameters = new EObjectContainmentEList<Expression>(Expression.class, this, 0);
    }
    return parameters;
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        return ((InternalEList<?>)getParameters()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getParameters();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      case 0:
        getParameters().clear();
        getParameters().addAll((Collection<? extends Expression>)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      case 0:
        getParameters().clear();
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      case 0:
        return parameters != null && !parameters.isEmpty();
    }
    return super.eIsSet(featureID);
  }

} //FunctionCallArgsImpl
