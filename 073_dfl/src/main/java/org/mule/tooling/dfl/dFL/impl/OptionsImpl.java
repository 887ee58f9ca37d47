/*
 * Holds a contained, ordered list of OptionElement children under feature ID 0, created on first
 * access through getOptions. Every reflective method except eIsSet goes through that getter.
 * eInverseRemove takes an element out of the list when the element is detached from its own side,
 * and other feature IDs go to the superclass.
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
import org.mule.tooling.dfl.dFL.OptionElement;
import org.mule.tooling.dfl.dFL.Options;

/**
 * Implementation of the model object Options.
 */
public class OptionsImpl extends MinimalEObjectImpl.Container implements Options
{
  /**
   * Lazily created; eIsSet reports a null list and an empty list alike as unset.
   */
  protected EList<OptionElement> options;

  protected OptionsImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getOptions();
  }

  @Override
  public EList<OptionElement> getOptions()
  {
    if (options == null)
    {
      // This 0 must equal the case labels below so list notifications and inverse removals refer
      // to the same feature.
      options = new EObjectContainmentEList<OptionElement>(OptionElement.class, this, 0);
    }
    return options;
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        return ((InternalEList<?>)getOptions()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getOptions();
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
        // The content is cleared first; if newValue is not a Collection, the cast fails after the
        // list is already empty.
        getOptions().clear();
        getOptions().addAll((Collection<? extends OptionElement>)newValue);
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
        getOptions().clear();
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
        // Checks the field directly rather than through getOptions, so this query never creates
        // the list.
        return options != null && !options.isEmpty();
    }
    return super.eIsSet(featureID);
  }

} //OptionsImpl
