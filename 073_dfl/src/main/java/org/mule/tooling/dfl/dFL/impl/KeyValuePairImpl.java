/*
 * Holds a key-value pair model node that adds one contained Key child, at feature ID 2, on top of
 * the features of its parent type. Setting the key detaches the old child, attaches the new one
 * and reports the change to listeners in one dispatched batch. The reflective eGet, eSet, eUnset
 * and eIsSet methods route feature 2 here and pass every other ID to the superclass.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;

/**
 * Implementation of the model object KeyValuePair.
 */
public class KeyValuePairImpl extends ObjectElementImpl implements KeyValuePair
{
  /**
   * The contained Key child. Null means the pair has no key, and eIsSet then reports feature 2 as
   * unset.
   */
  protected Key key;

  protected KeyValuePairImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getKeyValuePair();
  }

  @Override
  public Key getKey()
  {
    return key;
  }

  /**
   * Assigns the field without touching the child's container link. Only when listeners exist, it
   * appends a SET notification to msgs, or starts the chain with it. Callers must dispatch the
   * returned chain.
   */
  public NotificationChain basicSetKey(Key newKey, NotificationChain msgs)
  {
    Key oldKey = key;
    key = newKey;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldKey, newKey);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setKey(Key newKey)
  {
    // When the same instance is passed again, nothing is reparented, but listeners still get a SET
    // notification whose old and new values are equal.
    if (newKey != key)
    {
      NotificationChain msgs = null;
      if (key != null)
        msgs = ((InternalEObject)key).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newKey != null)
        msgs = ((InternalEObject)newKey).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetKey(newKey, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newKey, newKey));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 2:
        return basicSetKey(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 2:
        return getKey();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      case 2:
        setKey((Key)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      case 2:
        setKey((Key)null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      case 2:
        return key != null;
    }
    return super.eIsSet(featureID);
  }

} //KeyValuePairImpl
