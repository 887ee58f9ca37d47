/*
 * Holds the two operand expressions of an And node as EMF containment references under feature IDs
 * 2 and 3. It serves them through both the typed accessors and the reflective eGet, eSet, eUnset
 * and eIsSet switches, and any other feature ID goes to ExpressionImpl. Setting an operand moves
 * container links first and fires notifications last, in one batched chain.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.And;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;

/**
 * Implementation of the model object And.
 */
public class AndImpl extends ExpressionImpl implements And
{
  protected Expression left;
  protected Expression right;

  protected AndImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getAnd();
  }

  @Override
  public Expression getLeft()
  {
    return left;
  }

  /**
   * Swaps the field and queues a SET notification without touching container links; setLeft and
   * eInverseRemove call it once those links are handled.
   */
  public NotificationChain basicSetLeft(Expression newLeft, NotificationChain msgs)
  {
    Expression oldLeft = left;
    left = newLeft;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldLeft, newLeft);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setLeft(Expression newLeft)
  {
    // For example, when b is replaced with a, b is detached from this container and a is attached,
    // leaving any former container. One SET from b to a is then dispatched.
    if (newLeft != left)
    {
      NotificationChain msgs = null;
      if (left != null)
        msgs = ((InternalEObject)left).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newLeft != null)
        msgs = ((InternalEObject)newLeft).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetLeft(newLeft, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newLeft, newLeft));
  }

  @Override
  public Expression getRight()
  {
    return right;
  }

  public NotificationChain basicSetRight(Expression newRight, NotificationChain msgs)
  {
    Expression oldRight = right;
    right = newRight;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldRight, newRight);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setRight(Expression newRight)
  {
    // Same steps as setLeft, for the right operand under feature 3.
    if (newRight != right)
    {
      NotificationChain msgs = null;
      if (right != null)
        msgs = ((InternalEObject)right).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      if (newRight != null)
        msgs = ((InternalEObject)newRight).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      msgs = basicSetRight(newRight, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, newRight, newRight));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // Runs when an operand is being taken away by another container, so only the field is cleared
    // here, since the child's own side is already being handled.
    switch (featureID)
    {
      case 2:
        return basicSetLeft(null, msgs);
      case 3:
        return basicSetRight(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 2:
        return getLeft();
      case 3:
        return getRight();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    // Reflective writes go through the setters, so container links and notifications behave
    // exactly as in typed calls.
    switch (featureID)
    {
      case 2:
        setLeft((Expression)newValue);
        return;
      case 3:
        setRight((Expression)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    // Unsetting stores null, which detaches the current operand from this node.
    switch (featureID)
    {
      case 2:
        setLeft((And)null);
        return;
      case 3:
        setRight((Expression)null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    // An operand counts as set only when it is non-null.
    switch (featureID)
    {
      case 2:
        return left != null;
      case 3:
        return right != null;
    }
    return super.eIsSet(featureID);
  }

} //AndImpl
