/*
 * Holds an ordered list of ObjectElement children that this object owns through containment, and
 * exposes it both through a typed getter and through the reflective methods eGet, eSet, eUnset and
 * eIsSet, all keyed on feature ID 0. Each of these paths except eIsSet reaches the list through
 * getObjectElements, so the list exists only after first access. Removals started from a child's
 * side arrive through eInverseRemove, and any other feature ID is passed to ObjectPatternImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import java.util.Collection;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;

/**
 * Implementation of the model object ObjectElements.
 */
public class ObjectElementsImpl extends ObjectPatternImpl implements ObjectElements
{
  /**
   * Stays null until getObjectElements first runs; eIsSet reads the field directly, so a list that
   * was never accessed counts as unset.
   */
  protected EList<ObjectElement> objectElements;

  protected ObjectElementsImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getObjectElements();
  }

  @Override
  public EList<ObjectElement> getObjectElements()
  {
    if (objectElements == null)
    {
      // The 0 is the feature ID given to the list so its notifications and containment links name
      // this feature; it must match the case 0 labels below.
      objectElements = new EObjectContainmentEList<ObjectElement>(ObjectElement.class, this, 0);
    }
    return objectElements;
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        // Reached when a contained element is detached from its own side; basicRemove drops it
        // from the list without calling back into that element.
        return ((InternalEList<?>)getObjectElements()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getObjectElements();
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
        // Replacement is clear followed by addAll; the list is emptied before the cast, so a value
        // that is not a Collection leaves it empty when the ClassCastException is thrown.
        getObjectElements().clear();
        getObjectElements().addAll((Collection<? extends ObjectElement>)newValue);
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
        getObjectElements().clear();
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
        // A list that exists but is empty counts as unset, so after eUnset or an eSet with an
        // empty collection this returns false.
        return objectElements != null && !objectElements.isEmpty();
    }
    return super.eIsSet(featureID);
  }

} //ObjectElementsImpl
