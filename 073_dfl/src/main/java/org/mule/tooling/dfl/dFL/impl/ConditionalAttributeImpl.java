/*
 * An attribute element that adds one owned expression child, a condition, as feature ID 4; the
 * other features come from AttributeElementImpl. setCondition releases the old condition, claims
 * the new one, writes the field and then sends the batched notifications. The reflective methods
 * handle ID 4 and forward every other ID to the superclass.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.ConditionalAttribute;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;

/**
 * Implementation of the model object ConditionalAttribute.
 */
public class ConditionalAttributeImpl extends AttributeElementImpl implements ConditionalAttribute
{
  /**
   * Feature ID 4; null means no condition.
   */
  protected Expression condition;

  protected ConditionalAttributeImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getConditionalAttribute();
  }

  @Override
  public Expression getCondition()
  {
    return condition;
  }

  /**
   * Writes the field and, if observers exist, adds a SET for feature 4 to msgs or makes it the
   * start of the chain. It leaves container links unchanged and leaves dispatch to the caller.
   */
  public NotificationChain basicSetCondition(Expression newCondition, NotificationChain msgs)
  {
    Expression oldCondition = condition;
    condition = newCondition;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 4, oldCondition, newCondition);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setCondition(Expression newCondition)
  {
    // An identical instance causes no ownership change, only an equal-valued SET when observed.
    if (newCondition != condition)
    {
      NotificationChain msgs = null;
      // The offset uses 4, this feature's ID, so the old condition drops this object as its
      // container.
      if (condition != null)
        msgs = ((InternalEObject)condition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
      if (newCondition != null)
        msgs = ((InternalEObject)newCondition).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
      // Coming last puts the SET after the detach and attach notifications in the same chain.
      msgs = basicSetCondition(newCondition, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 4, newCondition, newCondition));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // ID 4 is cleared locally; other IDs are handled by the superclass.
    switch (featureID)
    {
      case 4:
        return basicSetCondition(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 4:
        return getCondition();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      // Reflective writes use the public setter so container links stay consistent; a
      // non-Expression value throws ClassCastException.
      case 4:
        setCondition((Expression)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      // Unset releases the current condition by assigning null.
      case 4:
        setCondition((Expression)null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      // Set means non-null.
      case 4:
        return condition != null;
    }
    return super.eIsSet(featureID);
  }

} //ConditionalAttributeImpl
