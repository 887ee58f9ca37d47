/*
 * Models a literal pattern node that owns one contained LiteralValuePattern at feature ID 1 and
 * passes every other feature ID to PatternImpl. The setter detaches the old literal, attaches the
 * new one under this node and dispatches the resulting notifications together. The reflective
 * eGet, eSet, eUnset and eIsSet methods route ID 1 to these accessors.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.LiteralPattern;
import org.mule.tooling.dfl.dFL.LiteralValuePattern;

/**
 * Implementation of the model object LiteralPattern.
 */
public class LiteralPatternImpl extends PatternImpl implements LiteralPattern
{
  /**
   * The contained literal value. eIsSet(1) is true exactly when this is non-null.
   */
  protected LiteralValuePattern literal;

  protected LiteralPatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getLiteralPattern();
  }

  @Override
  public LiteralValuePattern getLiteral()
  {
    return literal;
  }

  /**
   * Assigns the field and, if listeners exist, adds a SET notification for feature 1 to msgs. The
   * literal's container link is left to the caller.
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

  @Override
  public void setLiteral(LiteralValuePattern newLiteral)
  {
    // Passing the current literal again skips reparenting but still sends listeners a SET event
    // whose old and new values are equal.
    if (newLiteral != literal)
    {
      NotificationChain msgs = null;
      // EOPPOSITE_FEATURE_BASE - 1 names containment feature 1 from the literal's side. Detaching
      // happens before attaching, and then the field is set and everything is dispatched once.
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
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      // Called when the literal is detached from its own side, for example because it is being
      // moved elsewhere. It only clears the field.
      case 1:
        return basicSetLiteral(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 1:
        return getLiteral();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      // A null value clears the literal, with the same effect as eUnset(1).
      case 1:
        setLiteral((LiteralValuePattern)newValue);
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
        setLiteral((LiteralValuePattern)null);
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
        return literal != null;
    }
    return super.eIsSet(featureID);
  }

} //LiteralPatternImpl
