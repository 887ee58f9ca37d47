/*
 * Holds a contained data Expression as feature 2, a string type as feature 3 and a contained
 * SelectorOrFunction as feature 4. The reference setters detach the old child, attach the new one,
 * swap the field and dispatch once, while type just assigns and notifies. eInverseRemove covers
 * only features 2 and 4, and other IDs in every switch go to ExpressionImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.SelectorOrFunction;

/**
 * Implementation of the model object DotSelector.
 */
public class DotSelectorImpl extends ExpressionImpl implements DotSelector
{
  protected Expression data;
  /**
   * Plain attribute with null meaning unset; it has no containment bookkeeping.
   */
  protected String type = null;
  protected SelectorOrFunction selector;

  protected DotSelectorImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getDotSelector();
  }

  @Override
  public Expression getData()
  {
    return data;
  }

  /**
   * Assigns and queues the feature-2 SET; callers pass in or receive the chain and decide when it
   * is dispatched.
   */
  public NotificationChain basicSetData(Expression newData, NotificationChain msgs)
  {
    Expression oldData = data;
    data = newData;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldData, newData);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setData(Expression newData)
  {
    // Identity check: the same Expression skips inverse work and sends a SET with equal old and
    // new values.
    if (newData != data)
    {
      NotificationChain msgs = null;
      // The old data is detached before the new one is attached, with offset 2 so a later
      // eInverseRemove call knows which field to clear.
      if (data != null)
        msgs = ((InternalEObject)data).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newData != null)
        msgs = ((InternalEObject)newData).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetData(newData, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newData, newData));
  }

  @Override
  public String getType()
  {
    return type;
  }

  @Override
  public void setType(String newType)
  {
    // Always notifies when listeners are present, even when the new string equals the old one.
    String oldType = type;
    type = newType;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, oldType, type));
  }

  @Override
  public SelectorOrFunction getSelector()
  {
    return selector;
  }

  public NotificationChain basicSetSelector(SelectorOrFunction newSelector, NotificationChain msgs)
  {
    SelectorOrFunction oldSelector = selector;
    selector = newSelector;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 4, oldSelector, newSelector);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setSelector(SelectorOrFunction newSelector)
  {
    // Mirrors setData with feature 4 and a SelectorOrFunction child.
    if (newSelector != selector)
    {
      NotificationChain msgs = null;
      if (selector != null)
        msgs = ((InternalEObject)selector).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
      if (newSelector != null)
        msgs = ((InternalEObject)newSelector).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
      msgs = basicSetSelector(newSelector, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 4, newSelector, newSelector));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // Only containment features get a case; for example a selector claimed by another container
    // arrives as feature 4 and nulls selector.
    switch (featureID)
    {
      case 2:
        return basicSetData(null, msgs);
      case 4:
        return basicSetSelector(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 2:
        return getData();
      case 3:
        return getType();
      case 4:
        return getSelector();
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
        setData((Expression)newValue);
        return;
      case 3:
        setType((String)newValue);
        return;
      case 4:
        // The cast throws ClassCastException if a reflective caller passes a value that is not a
        // SelectorOrFunction.
        setSelector((SelectorOrFunction)newValue);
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
        setData((Expression)null);
        return;
      case 3:
        setType(null);
        return;
      case 4:
        setSelector((SelectorOrFunction)null);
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
        return data != null;
      case 3:
        // Type counts as set only when non-null, so an empty string still reports as set.
        return type != null;
      case 4:
        return selector != null;
    }
    return super.eIsSet(featureID);
  }

} //DotSelectorImpl
