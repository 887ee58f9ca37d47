/*
 * Holds two contained Expressions, element as feature 2 and default_ as feature 3, on top of what
 * ExpressionImpl provides. Each typed setter detaches the previous child, attaches the new one,
 * swaps the field and dispatches the collected notifications once. The reflective switches route
 * features 2 and 3 to those setters and any other ID to the superclass, and eInverseRemove clears
 * a field when its child is taken by another container.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.DefaultValueExpression;
import org.mule.tooling.dfl.dFL.Expression;

/**
 * Implementation of the model object DefaultValueExpression.
 */
public class DefaultValueExpressionImpl extends ExpressionImpl implements DefaultValueExpression
{
  protected Expression element;
  /**
   * Trailing underscore because default is a Java keyword; the accessors are still getDefault and
   * setDefault.
   */
  protected Expression default_;

  protected DefaultValueExpressionImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getDefaultValueExpression();
  }

  @Override
  public Expression getElement()
  {
    return element;
  }

  /**
   * Field swap plus notification only; setElement and eInverseRemove call this after, or instead
   * of, the inverse bookkeeping.
   */
  public NotificationChain basicSetElement(Expression newElement, NotificationChain msgs)
  {
    Expression oldElement = element;
    element = newElement;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldElement, newElement);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setElement(Expression newElement)
  {
    // Same instance: no detach or attach, but listeners still get a SET with equal old and new
    // values.
    if (newElement != element)
    {
      NotificationChain msgs = null;
      // Detaching first lets the old child drop its container link before the new child claims
      // feature 2.
      if (element != null)
        msgs = ((InternalEObject)element).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newElement != null)
        msgs = ((InternalEObject)newElement).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetElement(newElement, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newElement, newElement));
  }

  @Override
  public Expression getDefault()
  {
    return default_;
  }

  public NotificationChain basicSetDefault(Expression newDefault, NotificationChain msgs)
  {
    Expression oldDefault = default_;
    default_ = newDefault;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldDefault, newDefault);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setDefault(Expression newDefault)
  {
    // Mirrors setElement with feature 3; the two fields are independent, so setting default_ never
    // touches element.
    if (newDefault != default_)
    {
      NotificationChain msgs = null;
      if (default_ != null)
        msgs = ((InternalEObject)default_).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      if (newDefault != null)
        msgs = ((InternalEObject)newDefault).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      msgs = basicSetDefault(newDefault, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, newDefault, newDefault));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // Only the two containment features appear here; for example a child removed from feature 3 by
    // another container clears default_ through basicSetDefault with null, leaving element as it
    // was.
    switch (featureID)
    {
      case 2:
        return basicSetElement(null, msgs);
      case 3:
        return basicSetDefault(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 2:
        return getElement();
      case 3:
        return getDefault();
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
        setElement((Expression)newValue);
        return;
      case 3:
        setDefault((Expression)newValue);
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
        setElement((Expression)null);
        return;
      case 3:
        setDefault((Expression)null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      // Set means non-null, so eUnset on either feature, which passes null to the setter, makes
      // this return false.
      case 2:
        return element != null;
      case 3:
        return default_ != null;
    }
    return super.eIsSet(featureID);
  }

} //DefaultValueExpressionImpl
