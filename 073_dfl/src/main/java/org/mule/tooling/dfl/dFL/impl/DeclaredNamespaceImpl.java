/*
 * Holds a single string attribute, name, as feature 0 of an EMF object. The typed getter and
 * setter and the reflective eGet, eSet, eUnset and eIsSet switches all route feature 0 to the same
 * field, so listeners get a SET notification whichever path changes it.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;

/**
 * Implementation of the model object DeclaredNamespace.
 */
public class DeclaredNamespaceImpl extends MinimalEObjectImpl.Container implements DeclaredNamespace
{
  /**
   * Null means unset: eIsSet reports feature 0 as set only when this is non-null, and eUnset puts
   * null back.
   */
  protected String name = null;

  protected DeclaredNamespaceImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getDeclaredNamespace();
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public void setName(String newName)
  {
    // The old value is captured before the assignment so the notification carries both sides, e.g.
    // null to the new name on the first set.
    String oldName = name;
    name = newName;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name));
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getName();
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
        setName((String)newValue);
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
    }
    return super.eIsSet(featureID);
  }

} //DeclaredNamespaceImpl
