/*
 * Deconstruct-pattern node storing three plain string attributes: key (feature 1), value (feature
 * 2) and tail (feature 3). Each setter writes the field and, when listeners need it, sends one SET
 * notification immediately. The reflective methods map IDs 1 to 3 to these accessors and send ID 0
 * and any other ID to DeconstructPatternImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.ObjectDeconstructPattern;

/**
 * Implementation of the model object ObjectDeconstructPattern.
 */
public class ObjectDeconstructPatternImpl extends DeconstructPatternImpl implements ObjectDeconstructPattern
{
  /**
   * All three start null, which eIsSet reports as unset.
   */
  protected String key = null;
  protected String value = null;
  protected String tail = null;

  protected ObjectDeconstructPatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getObjectDeconstructPattern();
  }

  @Override
  public String getKey()
  {
    return key;
  }

  @Override
  public void setKey(String newKey)
  {
    String oldKey = key;
    key = newKey;
    // Notifies under feature 1 even when the new key equals the old; the ID must match the
    // reflective switches below.
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, oldKey, key));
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
      eNotify(new ENotificationImpl(this, Notification.SET, 2, oldValue, value));
  }

  @Override
  public String getTail()
  {
    return tail;
  }

  @Override
  public void setTail(String newTail)
  {
    String oldTail = tail;
    tail = newTail;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, oldTail, tail));
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 1:
        return getKey();
      case 2:
        return getValue();
      case 3:
        return getTail();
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
        setKey((String)newValue);
        return;
      case 2:
        setValue((String)newValue);
        return;
      case 3:
        setTail((String)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    // Unset assigns null through the setters, so listeners still receive a SET carrying the
    // previous string.
    switch (featureID)
    {
      case 1:
        setKey(null);
        return;
      case 2:
        setValue(null);
        return;
      case 3:
        setTail(null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    // No case for 0: that ID belongs to the superclass, whose answer is returned unchanged.
    switch (featureID)
    {
      case 1:
        return key != null;
      case 2:
        return value != null;
      case 3:
        return tail != null;
    }
    return super.eIsSet(featureID);
  }

} //ObjectDeconstructPatternImpl
