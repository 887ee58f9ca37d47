/*
 * Extends an import directive with an owned, ordered list of imported elements stored as feature
 * 1. getElements creates the list lazily as a containment list, so adding an element makes this
 * directive its container, and eInverseRemove takes the element out again when it moves elsewhere.
 * Reflective access reads, replaces or clears the list; feature 0 is left to ImportDirectiveImpl.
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
import org.mule.tooling.dfl.dFL.ImportWithSubElements;
import org.mule.tooling.dfl.dFL.ImportedElement;

/**
 * Implementation of the model object ImportWithSubElements.
 */
public class ImportWithSubElementsImpl extends ImportDirectiveImpl implements ImportWithSubElements
{
  protected EList<ImportedElement> elements;

  protected ImportWithSubElementsImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getImportWithSubElements();
  }

  @Override
  public EList<ImportedElement> getElements()
  {
    // The list is created on first access, and until then the field stays null. eIsSet relies on
    // this so that asking whether the list is set does not allocate it.
    if (elements == null)
    {
      elements = new EObjectContainmentEList<ImportedElement>(ImportedElement.class, this, 1);
    }
    return elements;
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 1:
        // The list removes the departing element itself, without calling back into the element,
        // since the element has already left.
        return ((InternalEList<?>)getElements()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 1:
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
      case 1:
        // Replacement is clear followed by addAll, so the list ends up holding exactly the given
        // elements in the given order.
        getElements().clear();
        getElements().addAll((Collection<? extends ImportedElement>)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      case 1:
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
      case 1:
        // Returns false both before the list exists and when it exists but is empty.
        return elements != null && !elements.isEmpty();
    }
    return super.eIsSet(featureID);
  }

} //ImportWithSubElementsImpl
