/*
 * Subclass of ImportedElementImpl holding two plain strings, name as feature 0 and alias as
 * feature 1, with no contained children. Each setter stores the value and notifies adapters. The
 * reflective switches map the two IDs onto those accessors, and any other ID goes to
 * ImportedElementImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.SingleImportedElement;

/**
 * Implementation of the model object SingleImportedElement.
 */
public class SingleImportedElementImpl extends ImportedElementImpl implements SingleImportedElement
{
  protected String name = null;
  /**
   * Null means absent: eIsSet reports feature 1 as unset exactly when this is null, and eUnset
   * restores null.
   */
  protected String alias = null;

  protected SingleImportedElementImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getSingleImportedElement();
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public void setName(String newName)
  {
    String oldName = name;
    name = newName;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name));
  }

  @Override
  public String getAlias()
  {
    return alias;
  }

  @Override
  public void setAlias(String newAlias)
  {
    // Fires a SET even when the alias is unchanged, since no comparison is made before notifying.
    String oldAlias = alias;
    alias = newAlias;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, oldAlias, alias));
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getName();
      case 1:
        return getAlias();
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
        // Casts to String, so any other value type passed through eSet throws ClassCastException.
        setName((String)newValue);
        return;
      case 1:
        setAlias((String)newValue);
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
        setName(null);
        return;
      case 1:
        setAlias(null);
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
        return name != null;
      case 1:
        return alias != null;
    }
    return super.eIsSet(featureID);
  }

} //SingleImportedElementImpl
