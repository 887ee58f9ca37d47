/*
 * Model object pairing a plain String name under feature ID 0 with a contained LiteralValue under
 * feature ID 1. The name setter stores and notifies on every call with no equality check. setValue
 * manages containment: it detaches the old value, attaches the new one and queues both changes
 * with the field update in one notification chain. The reflective methods map these two IDs to the
 * accessors and pass other IDs to the superclass.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.LiteralValue;
import org.mule.tooling.dfl.dFL.OptionElement;

/**
 * Implementation of the model object OptionElement.
 */
public class OptionElementImpl extends MinimalEObjectImpl.Container implements OptionElement
{
  /**
   * Null is the unset state; eIsSet treats any non-null name as set.
   */
  protected String name = null;
  protected LiteralValue value;

  protected OptionElementImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getOptionElement();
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
    // Notifies with the old and new name even when both are equal, since no comparison is made.
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name));
  }

  @Override
  public LiteralValue getValue()
  {
    return value;
  }

  /**
   * Stores the value and appends a SET notification to msgs, creating the chain if msgs is null;
   * the LiteralValue's container link is left to the caller.
   */
  public NotificationChain basicSetValue(LiteralValue newValue, NotificationChain msgs)
  {
    LiteralValue oldValue = value;
    value = newValue;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldValue, newValue);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setValue(LiteralValue newValue)
  {
    // Same instance: no containment change, only a notification with equal old and new values when
    // listeners are attached.
    if (newValue != value)
    {
      NotificationChain msgs = null;
      // Unlinks the old value from this container, then links the new one, which detaches it from
      // wherever it was; the field is set last and the combined chain is dispatched once.
      if (value != null)
        msgs = ((InternalEObject)value).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      if (newValue != null)
        msgs = ((InternalEObject)newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      msgs = basicSetValue(newValue, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, newValue, newValue));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 1:
        // Reached when the contained value is removed from its own side; only the field and the
        // notification change.
        return basicSetValue(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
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
        setValue((LiteralValue)newValue);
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
        // Unsetting goes through setValue so the removed value's container link is cleared as
        // well.
        setValue((LiteralValue)null);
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
        return value != null;
    }
    return super.eIsSet(featureID);
  }

} //OptionElementImpl
