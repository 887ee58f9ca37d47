/*
 * KeyExpressionImpl variant holding a single string value as feature 0. setValue stores it and
 * notifies adapters. The reflective switches map feature 0 onto getValue and setValue, and other
 * IDs go to the superclass.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.StringLiteral;

/**
 * Implementation of the model object StringLiteral.
 */
public class StringLiteralImpl extends KeyExpressionImpl implements StringLiteral
{
  protected String value = null;

  protected StringLiteralImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getStringLiteral();
  }

  @Override
  public String getValue()
  {
    return value;
  }

  @Override
  public void setValue(String newValue)
  {
    // The old value is captured before the write so the notification can carry both values. An
    // unchanged value is still notified.
    String oldValue = value;
    value = newValue;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldValue, value));
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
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
        setValue((String)newValue);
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
        setValue(null);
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
        // A null value counts as unset, matching eUnset, which writes null.
        return value != null;
    }
    return super.eIsSet(featureID);
  }

} //StringLiteralImpl
