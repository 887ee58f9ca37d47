/*
 * Models an intersection type as an owned, ordered list of basic type expressions held in feature
 * 0, its only feature. getTypes builds the list lazily as a containment list, so each added type
 * gets this object as its container, and eInverseRemove drops a type from the list when it moves
 * elsewhere. eSet replaces the whole list, eUnset empties it, and eIsSet treats an empty list the
 * same as a missing one.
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
import org.mule.tooling.dfl.dFL.BasicTypeExpression;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.IntersectionTypeExpression;

/**
 * Implementation of the model object IntersectionTypeExpression.
 */
public class IntersectionTypeExpressionImpl extends MinimalEObjectImpl.Container implements IntersectionTypeExpression
{
  protected EList<BasicTypeExpression> types;

  protected IntersectionTypeExpressionImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getIntersectionTypeExpression();
  }

  @Override
  public EList<BasicTypeExpression> getTypes()
  {
    // Lazy creation keeps the field null until first access. eIsSet reads the field directly so
    // that checking does not allocate a list.
    if (types == null)
    {
      types = new EObjectContainmentEList<BasicTypeExpression>(BasicTypeExpression.class, this, 0);
    }
    return types;
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        // The list removes the departing type itself, without calling back into it.
        return ((InternalEList<?>)getTypes()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getTypes();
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
        // Clearing first means the result holds exactly the given types, in the given order. Types
        // in newValue that belonged to another container are moved here by the containment list.
        getTypes().clear();
        getTypes().addAll((Collection<? extends BasicTypeExpression>)newValue);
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
        // Clearing keeps the list object, so later calls to getTypes return the same, now empty,
        // list.
        getTypes().clear();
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
        // A list with one or more entries is set; for example, after eUnset the list exists but is
        // empty, so this returns false.
        return types != null && !types.isEmpty();
    }
    return super.eIsSet(featureID);
  }

} //IntersectionTypeExpressionImpl
