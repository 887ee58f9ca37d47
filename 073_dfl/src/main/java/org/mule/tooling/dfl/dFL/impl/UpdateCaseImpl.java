/*
 * Describes one update case made of two plain strings, arg (0) and index (1), and three contained
 * children: a Selector (2), a condition expression (3) and a result expression (4). The string
 * setters just assign and notify. The child setters detach the old child, attach the new one,
 * update the field and dispatch all notifications at once. eInverseRemove clears a child field
 * when that child moves elsewhere. The reflective methods map IDs 0 to 4 to these accessors and
 * pass others to the superclass.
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
import org.mule.tooling.dfl.dFL.Selector;
import org.mule.tooling.dfl.dFL.UpdateCase;

/**
 * Implementation of the model object UpdateCase.
 */
public class UpdateCaseImpl extends MinimalEObjectImpl.Container implements UpdateCase
{
  /**
   * Feature 0, a plain string; null is the only unset state.
   */
  protected String arg = null;
  /**
   * Feature 1, held as a string rather than a number.
   */
  protected String index = null;
  /**
   * Feature 2, a contained Selector owned by this case.
   */
  protected Selector selector;
  protected Expression condition;
  protected Expression expression;

  protected UpdateCaseImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getUpdateCase();
  }

  @Override
  public String getArg()
  {
    return arg;
  }

  @Override
  public void setArg(String newArg)
  {
    String oldArg = arg;
    arg = newArg;
    // Fires only when adapters are listening, and reports old and new values without comparing
    // them.
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldArg, arg));
  }

  @Override
  public String getIndex()
  {
    return index;
  }

  @Override
  public void setIndex(String newIndex)
  {
    String oldIndex = index;
    index = newIndex;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, oldIndex, index));
  }

  @Override
  public Selector getSelector()
  {
    return selector;
  }

  /**
   * Swaps the selector field and queues a SET notification for ID 2, leaving container links to
   * the caller.
   */
  public NotificationChain basicSetSelector(Selector newSelector, NotificationChain msgs)
  {
    Selector oldSelector = selector;
    selector = newSelector;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldSelector, newSelector);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setSelector(Selector newSelector)
  {
    // Re-assigning the same selector only sends a touch notification.
    if (newSelector != selector)
    {
      NotificationChain msgs = null;
      if (selector != null)
        msgs = ((InternalEObject)selector).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newSelector != null)
        msgs = ((InternalEObject)newSelector).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetSelector(newSelector, msgs);
      // One dispatch sends the detach, attach and SET notifications together.
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newSelector, newSelector));
  }

  @Override
  public Expression getCondition()
  {
    return condition;
  }

  /**
   * Same role for feature 3: it changes the field and queues the notification.
   */
  public NotificationChain basicSetCondition(Expression newCondition, NotificationChain msgs)
  {
    Expression oldCondition = condition;
    condition = newCondition;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldCondition, newCondition);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setCondition(Expression newCondition)
  {
    if (newCondition != condition)
    {
      NotificationChain msgs = null;
      if (condition != null)
        msgs = ((InternalEObject)condition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      if (newCondition != null)
        msgs = ((InternalEObject)newCondition).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      msgs = basicSetCondition(newCondition, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, newCondition, newCondition));
  }

  @Override
  public Expression getExpression()
  {
    return expression;
  }

  /**
   * Same role for feature 4.
   */
  public NotificationChain basicSetExpression(Expression newExpression, NotificationChain msgs)
  {
    Expression oldExpression = expression;
    expression = newExpression;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 4, oldExpression, newExpression);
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
        msgs = ((InternalEObject)expression).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
      if (newExpression != null)
        msgs = ((InternalEObject)newExpression).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
      msgs = basicSetExpression(newExpression, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 4, newExpression, newExpression));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // Only the three contained features appear here; the string features 0 and 1 cannot be the
    // target of an inverse removal.
    switch (featureID)
    {
      // The selector has already been re-parented, so only the field is cleared.
      case 2:
        return basicSetSelector(null, msgs);
      case 3:
        return basicSetCondition(null, msgs);
      case 4:
        return basicSetExpression(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      // Strings come back exactly as stored, including null.
      case 0:
        return getArg();
      case 1:
        return getIndex();
      case 2:
        return getSelector();
      case 3:
        return getCondition();
      case 4:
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
      // Casts are unchecked against the feature: a value of the wrong type throws
      // ClassCastException before anything changes.
      case 0:
        setArg((String)newValue);
        return;
      case 1:
        setIndex((String)newValue);
        return;
      case 2:
        setSelector((Selector)newValue);
        return;
      case 3:
        setCondition((Expression)newValue);
        return;
      case 4:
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
        // Unsetting a string assigns null, which also sends a notification.
        setArg(null);
        return;
      case 1:
        setIndex(null);
        return;
      case 2:
        // Going through setSelector detaches the current selector before the field is cleared.
        setSelector((Selector)null);
        return;
      case 3:
        setCondition((Expression)null);
        return;
      case 4:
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
        // For every feature, set means non-null; an empty string still counts as set.
        return arg != null;
      case 1:
        return index != null;
      case 2:
        return selector != null;
      case 3:
        return condition != null;
      case 4:
        return expression != null;
    }
    return super.eIsSet(featureID);
  }

} //UpdateCaseImpl
