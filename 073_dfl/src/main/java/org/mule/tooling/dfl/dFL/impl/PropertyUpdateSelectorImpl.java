/*
 * Models a property update selector whose only own feature, ID 1, is a contained field-name
 * expression; other feature IDs go to UpdateSelectorExpressionImpl. setFieldName detaches the old
 * child and attaches the new one through EOPPOSITE_FEATURE_BASE - 1. Then basicSetFieldName writes
 * the field and queues a SET notification, so a single dispatch sends everything. eInverseRemove
 * calls basicSetFieldName with null when the child is removed from this object.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.PropertyUpdateSelector;

/**
 * Implementation of the model object PropertyUpdateSelector.
 */
public class PropertyUpdateSelectorImpl extends UpdateSelectorExpressionImpl implements PropertyUpdateSelector
{
  protected Expression fieldName;

  protected PropertyUpdateSelectorImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getPropertyUpdateSelector();
  }

  @Override
  public Expression getFieldName()
  {
    return fieldName;
  }

  /**
   * Returns the notification chain, creating it from this change when msgs is null; the caller
   * must dispatch it.
   */
  public NotificationChain basicSetFieldName(Expression newFieldName, NotificationChain msgs)
  {
    Expression oldFieldName = fieldName;
    fieldName = newFieldName;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldFieldName, newFieldName);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setFieldName(Expression newFieldName)
  {
    // Re-setting the same object does no container work but still fires SET with identical old and
    // new values, and only when listeners are attached.
    if (newFieldName != fieldName)
    {
      NotificationChain msgs = null;
      if (fieldName != null)
        msgs = ((InternalEObject)fieldName).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      if (newFieldName != null)
        msgs = ((InternalEObject)newFieldName).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      msgs = basicSetFieldName(newFieldName, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, newFieldName, newFieldName));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      // Feature 1 is the only containment handled here; any other ID falls to the superclass.
      case 1:
        return basicSetFieldName(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 1:
        return getFieldName();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      case 1:
        setFieldName((Expression)newValue);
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
        // Going through setFieldName with null detaches the current child rather than just
        // dropping the reference.
        setFieldName((Expression)null);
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
        // A null field name is reported as unset.
        return fieldName != null;
    }
    return super.eIsSet(featureID);
  }

} //PropertyUpdateSelectorImpl
