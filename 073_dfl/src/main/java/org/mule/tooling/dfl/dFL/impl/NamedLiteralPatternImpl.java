/*
 * Pattern node that pairs a nested NamedPattern name (feature 0) with a LiteralValuePattern
 * literal (feature 1) and an Expression (feature 2). Since the class is itself a NamedPattern,
 * name allows patterns to nest. Each typed setter detaches the previous child and attaches the new
 * one with inverse calls keyed to its feature ID. It then stores the value through its basicSet
 * method and dispatches the accumulated notifications once. eGet, eSet, eUnset and eIsSet map IDs
 * 0 to 2 onto those accessors and pass other IDs to NamedPatternImpl. eInverseRemove is the hook a
 * departing child uses to clear its slot.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.LiteralValuePattern;
import org.mule.tooling.dfl.dFL.NamedLiteralPattern;
import org.mule.tooling.dfl.dFL.NamedPattern;

/**
 * Implementation of the model object NamedLiteralPattern.
 */
public class NamedLiteralPatternImpl extends NamedPatternImpl implements NamedLiteralPattern
{
  /**
   * Three independent slots, each null when unset; literal is the only one typed as a pattern of
   * literal values rather than a named pattern or expression.
   */
  protected NamedPattern name;
  protected LiteralValuePattern literal;
  protected Expression expression;

  protected NamedLiteralPatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getNamedLiteralPattern();
  }

  @Override
  public NamedPattern getName()
  {
    return name;
  }

  /**
   * Stores name without inverse calls and appends a SET notification for feature 0 when listeners
   * are attached, starting a chain if msgs is null.
   */
  public NotificationChain basicSetName(NamedPattern newName, NotificationChain msgs)
  {
    NamedPattern oldName = name;
    name = newName;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldName, newName);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  /**
   * Example: name = p and setName(q) runs p.eInverseRemove, q.eInverseAdd and basicSetName, then
   * dispatches the SET from p to q. Re-passing p skips the inverse calls and only sends a SET from
   * p to p.
   */
  @Override
  public void setName(NamedPattern newName)
  {
    if (newName != name)
    {
      NotificationChain msgs = null;
      if (name != null)
        msgs = ((InternalEObject)name).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      if (newName != null)
        msgs = ((InternalEObject)newName).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      msgs = basicSetName(newName, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, newName, newName));
  }

  @Override
  public LiteralValuePattern getLiteral()
  {
    return literal;
  }

  /**
   * Stores literal and reports feature 1; leaves the other end untouched so eInverseRemove can
   * reuse it.
   */
  public NotificationChain basicSetLiteral(LiteralValuePattern newLiteral, NotificationChain msgs)
  {
    LiteralValuePattern oldLiteral = literal;
    literal = newLiteral;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldLiteral, newLiteral);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  /**
   * Replaces the literal pattern with the feature 1 offset. Because LiteralValuePatternImpl
   * records its container, the old literal is detached before the new one is attached.
   */
  @Override
  public void setLiteral(LiteralValuePattern newLiteral)
  {
    if (newLiteral != literal)
    {
      NotificationChain msgs = null;
      if (literal != null)
        msgs = ((InternalEObject)literal).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      if (newLiteral != null)
        msgs = ((InternalEObject)newLiteral).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      msgs = basicSetLiteral(newLiteral, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, newLiteral, newLiteral));
  }

  @Override
  public Expression getExpression()
  {
    return expression;
  }

  /**
   * Stores expression and reports feature 2; the returned chain must be dispatched by the caller.
   */
  public NotificationChain basicSetExpression(Expression newExpression, NotificationChain msgs)
  {
    Expression oldExpression = expression;
    expression = newExpression;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldExpression, newExpression);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  /**
   * Same detach, attach, store and dispatch order as the other setters, for feature 2.
   */
  @Override
  public void setExpression(Expression newExpression)
  {
    if (newExpression != expression)
    {
      NotificationChain msgs = null;
      if (expression != null)
        msgs = ((InternalEObject)expression).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newExpression != null)
        msgs = ((InternalEObject)newExpression).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetExpression(newExpression, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newExpression, newExpression));
  }

  /**
   * Clears only the slot whose ID the departing child passes, through basicSet so no inverse call
   * repeats; other IDs go to the superclass.
   */
  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        return basicSetName(null, msgs);
      case 1:
        return basicSetLiteral(null, msgs);
      case 2:
        return basicSetExpression(null, msgs);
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
        return getLiteral();
      case 2:
        return getExpression();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  /**
   * Each case casts to its slot's type, so a value of the wrong type fails with a
   * ClassCastException before the setter runs.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      case 0:
        setName((NamedPattern)newValue);
        return;
      case 1:
        setLiteral((LiteralValuePattern)newValue);
        return;
      case 2:
        setExpression((Expression)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  /**
   * Unset uses the setters with null, so the old child is detached and listeners are told.
   */
  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      case 0:
        setName((NamedPattern)null);
        return;
      case 1:
        setLiteral((LiteralValuePattern)null);
        return;
      case 2:
        setExpression((Expression)null);
        return;
    }
    super.eUnset(featureID);
  }

  /**
   * Reports each slot as set exactly when its field is non-null.
   */
  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      case 0:
        return name != null;
      case 1:
        return literal != null;
      case 2:
        return expression != null;
    }
    return super.eIsSet(featureID);
  }

} //NamedLiteralPatternImpl
