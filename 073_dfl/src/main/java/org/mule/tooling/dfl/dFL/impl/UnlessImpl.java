/*
 * Holds three contained expressions, condition, trueStatement and falseStatement, as feature IDs
 * 2, 3 and 4 on top of ExpressionImpl. Each setter detaches the previous child, attaches the new
 * one and updates its field, then sends all notifications in one dispatch. eInverseRemove clears
 * the matching field when a child is moved to another container. The reflective methods route IDs
 * 2 to 4 to these accessors and pass every other ID to ExpressionImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Unless;

/**
 * Implementation of the model object Unless.
 */
public class UnlessImpl extends ExpressionImpl implements Unless
{
  /**
   * Feature 2. Like the other two fields, null means unset and a non-null value is owned by this
   * node.
   */
  protected Expression condition;
  /**
   * Feature 3.
   */
  protected Expression trueStatement;
  /**
   * Feature 4.
   */
  protected Expression falseStatement;

  protected UnlessImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getUnless();
  }

  @Override
  public Expression getCondition()
  {
    return condition;
  }

  /**
   * Changes the field and queues a notification for ID 2. It never touches container links, which
   * is why setCondition and eInverseRemove both call it.
   */
  public NotificationChain basicSetCondition(Expression newCondition, NotificationChain msgs)
  {
    Expression oldCondition = condition;
    condition = newCondition;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldCondition, newCondition);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setCondition(Expression newCondition)
  {
    // Assigning the object already held produces only a touch notification with equal old and new
    // values.
    if (newCondition != condition)
    {
      NotificationChain msgs = null;
      if (condition != null)
        msgs = ((InternalEObject)condition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newCondition != null)
        msgs = ((InternalEObject)newCondition).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetCondition(newCondition, msgs);
      // Notifications from all three steps are delivered together here.
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newCondition, newCondition));
  }

  @Override
  public Expression getTrueStatement()
  {
    return trueStatement;
  }

  /**
   * Same role for feature 3: it swaps the field and queues the notification only.
   */
  public NotificationChain basicSetTrueStatement(Expression newTrueStatement, NotificationChain msgs)
  {
    Expression oldTrueStatement = trueStatement;
    trueStatement = newTrueStatement;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldTrueStatement, newTrueStatement);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setTrueStatement(Expression newTrueStatement)
  {
    if (newTrueStatement != trueStatement)
    {
      NotificationChain msgs = null;
      if (trueStatement != null)
        msgs = ((InternalEObject)trueStatement).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      if (newTrueStatement != null)
        msgs = ((InternalEObject)newTrueStatement).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      msgs = basicSetTrueStatement(newTrueStatement, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, newTrueStatement, newTrueStatement));
  }

  @Override
  public Expression getFalseStatement()
  {
    return falseStatement;
  }

  /**
   * Same role for feature 4.
   */
  public NotificationChain basicSetFalseStatement(Expression newFalseStatement, NotificationChain msgs)
  {
    Expression oldFalseStatement = falseStatement;
    falseStatement = newFalseStatement;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 4, oldFalseStatement, newFalseStatement);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setFalseStatement(Expression newFalseStatement)
  {
    if (newFalseStatement != falseStatement)
    {
      NotificationChain msgs = null;
      if (falseStatement != null)
        msgs = ((InternalEObject)falseStatement).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
      if (newFalseStatement != null)
        msgs = ((InternalEObject)newFalseStatement).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
      msgs = basicSetFalseStatement(newFalseStatement, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 4, newFalseStatement, newFalseStatement));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // Each case clears one field through its basicSet method. The departing child has already been
    // re-parented, so it is not detached a second time.
    switch (featureID)
    {
      case 2:
        return basicSetCondition(null, msgs);
      case 3:
        return basicSetTrueStatement(null, msgs);
      case 4:
        return basicSetFalseStatement(null, msgs);
    }
    // IDs outside 2 to 4 go to ExpressionImpl.
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 2:
        return getCondition();
      case 3:
        return getTrueStatement();
      case 4:
        return getFalseStatement();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      // Each case goes through the full setter, so containment links are kept consistent even for
      // reflective writes.
      case 2:
        setCondition((Expression)newValue);
        return;
      case 3:
        setTrueStatement((Expression)newValue);
        return;
      case 4:
        setFalseStatement((Expression)newValue);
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
        // Unsetting detaches the current child through the normal setter.
        setCondition((Expression)null);
        return;
      case 3:
        setTrueStatement((Expression)null);
        return;
      case 4:
        setFalseStatement((Expression)null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      // Each feature counts as set exactly when its field is non-null.
      case 2:
        return condition != null;
      case 3:
        return trueStatement != null;
      case 4:
        return falseStatement != null;
    }
    return super.eIsSet(featureID);
  }

} //UnlessImpl
