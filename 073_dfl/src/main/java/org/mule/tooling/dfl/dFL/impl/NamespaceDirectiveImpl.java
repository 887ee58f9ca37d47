/*
 * Directive model node holding two plain string attributes, name (feature 0) and value (feature
 * 1). Each setter stores the string and, when listeners need it, sends one SET notification at
 * once. The reflective methods route IDs 0 and 1 to these accessors and pass other IDs to
 * DirectiveImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.NamespaceDirective;

/**
 * Implementation of the model object NamespaceDirective.
 */
public class NamespaceDirectiveImpl extends DirectiveImpl implements NamespaceDirective
{
  protected String name = null;
  protected String value = null;

  protected NamespaceDirectiveImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getNamespaceDirective();
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public void setName(String newName)
  {
    // No equality check: assigning the same string still notifies, with old and new values equal.
    String oldName = name;
    name = newName;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name));
  }

  @Override
  public String getValue()
  {
    return value;
  }

  @Override
  public void setValue(String newValue)
  {
    String oldValue = value;
    value = newValue;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, oldValue, value));
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getName();
      case 1:
        return getValue();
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
      case 1:
        setValue((String)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    // Unset just assigns null, which eIsSet then reports as not set.
    switch (featureID)
    {
      case 0:
        setName(null);
        return;
      case 1:
        setValue(null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    // Null stands for unset, so an explicit null cannot be told apart from a never-assigned
    // attribute.
    switch (featureID)
    {
      case 0:
        return name != null;
      case 1:
        return value != null;
    }
    return super.eIsSet(featureID);
  }

} //NamespaceDirectiveImpl
