/*
 * Models a regular-expression pattern node holding the regex text as a plain string attribute with
 * feature ID 1. The reflective switches handle ID 1 here and pass every other ID to PatternImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.RegexPattern;

/**
 * Implementation of the model object RegexPattern.
 */
public class RegexPatternImpl extends PatternImpl implements RegexPattern
{
  protected String regex = null;

  protected RegexPatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getRegexPattern();
  }

  @Override
  public String getRegex()
  {
    return regex;
  }

  @Override
  public void setRegex(String newRegex)
  {
    // Captures the previous text so listeners receive both old and new values; the notification is
    // built only when eNotificationRequired is true.
    String oldRegex = regex;
    regex = newRegex;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, oldRegex, regex));
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 1:
        return getRegex();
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
        setRegex((String)newValue);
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
        // Unset restores null, the field's initial value.
        setRegex(null);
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
        // Only a null regex counts as unset.
        return regex != null;
    }
    return super.eIsSet(featureID);
  }

} //RegexPatternImpl
