/*
 * Model object that owns at most one Expression under feature ID 0. setExpression releases the
 * current expression, claims the new one from any earlier container and stores it through
 * basicSetExpression, sending all resulting notifications together. eInverseRemove clears the
 * field when the expression is detached from its own side. The reflective methods map ID 0 to
 * these accessors and hand other IDs to the superclass.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Pattern;

/**
 * Implementation of the model object Pattern.
 */
public class PatternImpl extends MinimalEObjectImpl.Container implements Pattern
{
  /**
   * Contained; null means no expression, and eIsSet then reports false.
   */
  protected Expression expression;

  protected PatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getPattern();
  }

  @Override
  public Expression getExpression()
  {
    return expression;
  }

  /**
   * Stores the expression and appends a SET notification for feature 0 to msgs, creating the chain
   * if msgs is null; it leaves the child's container link alone.
   */
  public NotificationChain basicSetExpression(Expression newExpression, NotificationChain msgs)
  {
    Expression oldExpression = expression;
    expression = newExpression;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldExpression, newExpression);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setExpression(Expression newExpression)
  {
    // Reference comparison: the same instance only produces a notification with equal old and new
    // values, and only when listeners are attached.
    if (newExpression != expression)
    {
      NotificationChain msgs = null;
      // The code EOPPOSITE_FEATURE_BASE - 0 marks feature 0 in the child's container link; without
      // these calls the old expression would keep this pattern as its container.
      if (expression != null)
        msgs = ((InternalEObject)expression).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      if (newExpression != null)
        msgs = ((InternalEObject)newExpression).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      msgs = basicSetExpression(newExpression, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, newExpression, newExpression));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        // Invoked when the expression moves elsewhere; only the field is cleared, so no call goes
        // back into the child.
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
        return getExpression();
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
        setExpression((Expression)newValue);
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
        // Unsetting uses the full setter, so the removed expression's container link is cleared
        // too.
        setExpression((Expression)null);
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
        return expression != null;
    }
    return super.eIsSet(featureID);
  }

} //PatternImpl
