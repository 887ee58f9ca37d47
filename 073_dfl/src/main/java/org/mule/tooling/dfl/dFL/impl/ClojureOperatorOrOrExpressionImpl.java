/*
 * Models a node that owns two children: an operator node in feature 0 and an expression in feature
 * 1. A public setter first moves container ownership: the old child is released and the new one is
 * claimed. It then records the field change and dispatches every queued notification together. The
 * reflective switches route IDs 0 and 1 to these two fields. eInverseRemove lets a child that
 * moves to another container clear its slot here without a round trip.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.ClojureOperator;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;

/**
 * Implementation of the model object ClojureOperatorOrOrExpression.
 */
public class ClojureOperatorOrOrExpressionImpl extends MinimalEObjectImpl.Container implements ClojureOperatorOrOrExpression
{
  /**
   * Feature ID 0; null means no operator is present and eIsSet returns false.
   */
  protected ClojureOperator clojureOperator;
  /**
   * Feature ID 1.
   */
  protected Expression orExpression;

  protected ClojureOperatorOrOrExpressionImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getClojureOperatorOrOrExpression();
  }

  @Override
  public ClojureOperator getClojureOperator()
  {
    return clojureOperator;
  }

  /**
   * Writes the field and, only if observers are listening, adds a SET notification for feature 0
   * to the chain (creating the chain when msgs is null). It never touches container links, so
   * callers must handle those and dispatch the result.
   */
  public NotificationChain basicSetClojureOperator(ClojureOperator newClojureOperator, NotificationChain msgs)
  {
    ClojureOperator oldClojureOperator = clojureOperator;
    clojureOperator = newClojureOperator;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldClojureOperator, newClojureOperator);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setClojureOperator(ClojureOperator newClojureOperator)
  {
    // An identical instance skips the ownership work; observers then get only a SET whose old and
    // new values are the same object.
    if (newClojureOperator != clojureOperator)
    {
      NotificationChain msgs = null;
      // The negative ID marks this as a link held by this container, so the departing child clears
      // its container pointer.
      if (clojureOperator != null)
        msgs = ((InternalEObject)clojureOperator).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      if (newClojureOperator != null)
        msgs = ((InternalEObject)newClojureOperator).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      // Run last so its notification follows the detach and attach ones in the same chain.
      msgs = basicSetClojureOperator(newClojureOperator, msgs);
      // A null chain means no observer needed anything, so there is nothing to send.
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, newClojureOperator, newClojureOperator));
  }

  @Override
  public Expression getOrExpression()
  {
    return orExpression;
  }

  public NotificationChain basicSetOrExpression(Expression newOrExpression, NotificationChain msgs)
  {
    Expression oldOrExpression = orExpression;
    orExpression = newOrExpression;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldOrExpression, newOrExpression);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setOrExpression(Expression newOrExpression)
  {
    if (newOrExpression != orExpression)
    {
      NotificationChain msgs = null;
      if (orExpression != null)
        msgs = ((InternalEObject)orExpression).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      if (newOrExpression != null)
        msgs = ((InternalEObject)newOrExpression).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      msgs = basicSetOrExpression(newOrExpression, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, newOrExpression, newOrExpression));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // Clears only the local field for the child that is leaving; the child already handles its own
    // side of the link.
    switch (featureID)
    {
      case 0:
        return basicSetClojureOperator(null, msgs);
      case 1:
        return basicSetOrExpression(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    // The resolve and coreType flags are not used for either field.
    switch (featureID)
    {
      case 0:
        return getClojureOperator();
      case 1:
        return getOrExpression();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    // Routes through the public setters so that reflective writes keep container links and
    // notifications identical to direct calls.
    switch (featureID)
    {
      case 0:
        setClojureOperator((ClojureOperator)newValue);
        return;
      case 1:
        setOrExpression((Expression)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    // Unset is the same as assigning null, which releases the current child as its container.
    switch (featureID)
    {
      case 0:
        setClojureOperator((ClojureOperator)null);
        return;
      case 1:
        setOrExpression((Expression)null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    // Unset and null are the same state for both features.
    switch (featureID)
    {
      case 0:
        return clojureOperator != null;
      case 1:
        return orExpression != null;
    }
    return super.eIsSet(featureID);
  }

} //ClojureOperatorOrOrExpressionImpl
