/*
 * Adds one contained TypeExpression, feature ID 1, to what PatternImpl provides, and sends change
 * notifications when listeners are attached. setType detaches the old child, attaches the new one
 * and records the field change, dispatching every notification in a single chain. eInverseRemove
 * clears the field when the child is moved to another container. The reflective methods handle
 * only ID 1 and pass every other ID to PatternImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dfl.dFL.TypePattern;

/**
 * Implementation of the model object TypePattern.
 */
public class TypePatternImpl extends PatternImpl implements TypePattern
{
  /**
   * Null means unset. A non-null value is owned by this pattern as its container.
   */
  protected TypeExpression type;

  protected TypePatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getTypePattern();
  }

  @Override
  public TypeExpression getType()
  {
    return type;
  }

  /**
   * Changes the field and queues a SET notification for ID 1 without touching any container link;
   * callers handle re-parenting.
   */
  public NotificationChain basicSetType(TypeExpression newType, NotificationChain msgs)
  {
    TypeExpression oldType = type;
    type = newType;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldType, newType);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setType(TypeExpression newType)
  {
    // An identical object skips containment work and yields only a touch notification with equal
    // old and new values.
    if (newType != type)
    {
      NotificationChain msgs = null;
      if (type != null)
        msgs = ((InternalEObject)type).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      if (newType != null)
        msgs = ((InternalEObject)newType).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      msgs = basicSetType(newType, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, newType, newType));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 1:
        // The departing child is already attached elsewhere, so only this side is cleared.
        return basicSetType(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 1:
        return getType();
    }
    // Feature IDs other than 1, including 0, are answered by PatternImpl.
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      case 1:
        setType((TypeExpression)newValue);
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
        setType((TypeExpression)null);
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
        // Unset simply means no TypeExpression is held.
        return type != null;
    }
    return super.eIsSet(featureID);
  }

} //TypePatternImpl
