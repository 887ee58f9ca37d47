/*
 * Keeps an ordered list of TypeParameterType children that this object contains, exposed through
 * the EMF reflective interface as feature ID 0. The list is created on first use by
 * getTypeParameters, and eGet, eSet, eUnset and eInverseRemove all reach it through that getter.
 * eIsSet reads the field directly, so asking whether the feature is set never creates the list.
 * Any feature ID other than 0 goes to the superclass.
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
import org.mule.tooling.dfl.dFL.TypeParameterList;
import org.mule.tooling.dfl.dFL.TypeParameterType;

/**
 * Implementation of the model object TypeParameterList.
 */
public class TypeParameterListImpl extends MinimalEObjectImpl.Container implements TypeParameterList
{
  /**
   * Null until getTypeParameters first runs. Because this is a containment list, each element
   * added gets this object as its container.
   */
  protected EList<TypeParameterType> typeParameters;

  protected TypeParameterListImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getTypeParameterList();
  }

  @Override
  public EList<TypeParameterType> getTypeParameters()
  {
    if (typeParameters == null)
    {
      // The feature ID 0 given to the list is the ID it passes back when a child leaves, which is
      // how eInverseRemove case 0 is reached.
      typeParameters = new EObjectContainmentEList<TypeParameterType>(TypeParameterType.class, this, 0);
    }
    return typeParameters;
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        // Runs when a contained parameter is being moved to another container. basicRemove drops
        // it from the list without calling back into the child, so the detach is not repeated.
        return ((InternalEList<?>)getTypeParameters()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getTypeParameters();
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
        // The list is emptied before the cast on the next line is evaluated. A value that is not a
        // Collection therefore throws ClassCastException after the old elements are already gone.
        getTypeParameters().clear();
        getTypeParameters().addAll((Collection<? extends TypeParameterType>)newValue);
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
        getTypeParameters().clear();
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
        // An empty list counts as unset, which is the same state eUnset leaves behind.
        return typeParameters != null && !typeParameters.isEmpty();
    }
    return super.eIsSet(featureID);
  }

} //TypeParameterListImpl
