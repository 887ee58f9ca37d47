/*
 * Adds one contained tail Expression to the array pattern model class, as feature id 0. The typed
 * accessors and the reflective eGet, eSet, eUnset and eIsSet all route to the same field. Ids
 * other than 0 fall through to ArrayPatternImpl. A change moves container ownership first and then
 * records the field change, collecting the notifications and dispatching them together.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.ArrayTail;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;

/**
 * Implementation of the model object ArrayTail.
 */
public class ArrayTailImpl extends ArrayPatternImpl implements ArrayTail
{
  /**
   * Contained tail child; null means unset.
   */
  protected Expression tailExpression;

  protected ArrayTailImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getArrayTail();
  }

  @Override
  public Expression getTailExpression()
  {
    return tailExpression;
  }

  /**
   * Stores the new value and queues a SET for feature 0 on msgs without firing it or updating
   * container links; the caller must dispatch the returned chain.
   */
  public NotificationChain basicSetTailExpression(Expression newTailExpression, NotificationChain msgs)
  {
    Expression oldTailExpression = tailExpression;
    tailExpression = newTailExpression;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldTailExpression, newTailExpression);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setTailExpression(Expression newTailExpression)
  {
    // Reference equality: setting the same instance only produces a touch notification with
    // identical old and new values.
    if (newTailExpression != tailExpression)
    {
      NotificationChain msgs = null;
      if (tailExpression != null)
        msgs = ((InternalEObject)tailExpression).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      if (newTailExpression != null)
        msgs = ((InternalEObject)newTailExpression).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      msgs = basicSetTailExpression(newTailExpression, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, newTailExpression, newTailExpression));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      // Called from the child side when the tail moves elsewhere; only the field is nulled and the
      // notification is added to msgs.
      case 0:
        return basicSetTailExpression(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getTailExpression();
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
        setTailExpression((Expression)newValue);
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
        // Unsetting goes through the setter, so the old child is detached and listeners are
        // notified just as with an explicit null.
        setTailExpression((Expression)null);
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
        return tailExpression != null;
    }
    return super.eIsSet(featureID);
  }

} //ArrayTailImpl
