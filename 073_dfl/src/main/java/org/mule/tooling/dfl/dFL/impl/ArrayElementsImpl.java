/*
 * Holds an owned, ordered list of array elements as feature ID 0 on top of ArrayPatternImpl.
 * Reflective calls for ID 0 go to the lazily created list, and any other ID goes to the
 * superclass.
 */
package org.mule.tooling.dfl.dFL.impl;

import java.util.Collection;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.mule.tooling.dfl.dFL.ArrayElement;
import org.mule.tooling.dfl.dFL.ArrayElements;
import org.mule.tooling.dfl.dFL.DFLPackage;

/**
 * Implementation of the model object ArrayElements.
 */
public class ArrayElementsImpl extends ArrayPatternImpl implements ArrayElements
{
  /**
   * Null until getElements first runs; each ArrayElement added becomes a child of this node under
   * feature ID 0.
   */
  protected EList<ArrayElement> elements;

  protected ArrayElementsImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getArrayElements();
  }

  @Override
  public EList<ArrayElement> getElements()
  {
    if (elements == null)
    {
      elements = new EObjectContainmentEList<ArrayElement>(ArrayElement.class, this, 0);
    }
    return elements;
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        // When an element is re-parented elsewhere, it is removed from this list without a
        // callback to it.
        return ((InternalEList<?>)getElements()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getElements();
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
        // Setting replaces the whole list; for example, eSet(0, [x]) on [a, b] leaves [x].
        // newValue must be a Collection of ArrayElement or the cast fails.
        getElements().clear();
        getElements().addAll((Collection<? extends ArrayElement>)newValue);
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
        getElements().clear();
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
        // A list that was never read and a list that was emptied are both reported as unset.
        return elements != null && !elements.isEmpty();
    }
    return super.eIsSet(featureID);
  }

} //ArrayElementsImpl
