/*
 * Models a node with three owned child slots: two function parameters and an expression, with this
 * object as each child's container. Each setter detaches the old child, attaches the new one and
 * then updates the field. All notifications from one change go into a single chain, which is
 * dispatched once at the end. The reflective eGet, eSet, eUnset and eIsSet switches map feature
 * IDs 0, 1 and 2 to the three slots. eInverseRemove clears a slot when its child is moved
 * elsewhere, and any other ID falls through to the superclass.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionParameter;

/**
 * Implementation of the model object ClojureOperator.
 */
public class ClojureOperatorImpl extends MinimalEObjectImpl.Container implements ClojureOperator
{
  /**
   * Feature ID 0; a null value is what eIsSet reports as unset.
   */
  protected FunctionParameter param1;
  /**
   * Feature ID 1, stored and notified exactly like the two parameter slots.
   */
  protected Expression expression;
  /**
   * Feature ID 2.
   */
  protected FunctionParameter param2;

  protected ClojureOperatorImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getClojureOperator();
  }

  @Override
  public FunctionParameter getParam1()
  {
    return param1;
  }

  /**
   * Low-level assignment that leaves the child's container link alone; setParam1 and
   * eInverseRemove both rely on it. When observers exist it appends a SET notification (feature 0,
   * old and new value) to msgs, or starts the chain with it when msgs is null. The caller must
   * dispatch the returned chain.
   */
  public NotificationChain basicSetParam1(FunctionParameter newParam1, NotificationChain msgs)
  {
    FunctionParameter oldParam1 = param1;
    param1 = newParam1;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldParam1, newParam1);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setParam1(FunctionParameter newParam1)
  {
    // Compared by identity. Setting the same instance again skips all container updates and, if
    // observers exist, only sends a SET notification whose old and new values are equal.
    if (newParam1 != param1)
    {
      NotificationChain msgs = null;
      // EOPPOSITE_FEATURE_BASE minus 0 tells the child that the link is this object's feature 0
      // rather than one of its own features, so the old child drops this object as its container.
      if (param1 != null)
        msgs = ((InternalEObject)param1).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      if (newParam1 != null)
        msgs = ((InternalEObject)newParam1).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      // The field changes after both inverse calls so every notification shares one chain. For
      // example, replacing a with b queues a's detach, then b's attach, then SET(old a, new b).
      msgs = basicSetParam1(newParam1, msgs);
      // Nothing reaches observers before this point, so they see the whole replacement at once.
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, newParam1, newParam1));
  }

  @Override
  public Expression getExpression()
  {
    return expression;
  }

  public NotificationChain basicSetExpression(Expression newExpression, NotificationChain msgs)
  {
    Expression oldExpression = expression;
    expression = newExpression;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldExpression, newExpression);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setExpression(Expression newExpression)
  {
    if (newExpression != expression)
    {
      NotificationChain msgs = null;
      if (expression != null)
        msgs = ((InternalEObject)expression).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      if (newExpression != null)
        msgs = ((InternalEObject)newExpression).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      msgs = basicSetExpression(newExpression, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, newExpression, newExpression));
  }

  @Override
  public FunctionParameter getParam2()
  {
    return param2;
  }

  public NotificationChain basicSetParam2(FunctionParameter newParam2, NotificationChain msgs)
  {
    FunctionParameter oldParam2 = param2;
    param2 = newParam2;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldParam2, newParam2);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setParam2(FunctionParameter newParam2)
  {
    if (newParam2 != param2)
    {
      NotificationChain msgs = null;
      if (param2 != null)
        msgs = ((InternalEObject)param2).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newParam2 != null)
        msgs = ((InternalEObject)newParam2).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetParam2(newParam2, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newParam2, newParam2));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // Reached from the child's side when a child is moved to another container. It clears the
    // field through basicSet rather than the public setter, which would call back into the child.
    switch (featureID)
    {
      case 0:
        return basicSetParam1(null, msgs);
      case 1:
        return basicSetExpression(null, msgs);
      case 2:
        return basicSetParam2(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    // resolve and coreType change nothing for these fields; the stored reference is returned as it
    // is.
    switch (featureID)
    {
      case 0:
        return getParam1();
      case 1:
        return getExpression();
      case 2:
        return getParam2();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    // Each cast follows the field type, so a value of the wrong type for the ID throws
    // ClassCastException. Using the public setters keeps the container links consistent.
    switch (featureID)
    {
      case 0:
        setParam1((FunctionParameter)newValue);
        return;
      case 1:
        setExpression((Expression)newValue);
        return;
      case 2:
        setParam2((FunctionParameter)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    // Unsetting means setting null through the normal setter, which also detaches the current
    // child.
    switch (featureID)
    {
      case 0:
        setParam1((FunctionParameter)null);
        return;
      case 1:
        setExpression((Expression)null);
        return;
      case 2:
        setParam2((FunctionParameter)null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    // A slot counts as set exactly when its field is non-null.
    switch (featureID)
    {
      case 0:
        return param1 != null;
      case 1:
        return expression != null;
      case 2:
        return param2 != null;
    }
    return super.eIsSet(featureID);
  }

} //ClojureOperatorImpl
