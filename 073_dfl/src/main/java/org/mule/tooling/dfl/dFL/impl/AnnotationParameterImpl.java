/*
 * Models a named annotation parameter with an optional owned type expression and an optional owned
 * initial-value expression. Feature ID 0 is the name, ID 1 the type and ID 2 the initial value.
 * Each single-valued child has a basicSet method that only swaps the field and queues a
 * notification, and a public setter that wraps it with containment bookkeeping. eInverseRemove
 * reuses the basicSet methods with null when a child is taken away, and the reflective switches
 * map the three IDs onto the typed accessors.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.AnnotationParameter;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.TypeExpression;

/**
 * Implementation of the model object AnnotationParameter.
 */
public class AnnotationParameterImpl extends MinimalEObjectImpl.Container implements AnnotationParameter
{
  protected String name = null;
  /**
   * Owned child under feature ID 1; null means no type is held.
   */
  protected TypeExpression type;
  /**
   * Owned child under feature ID 2; null means no initial value is held.
   */
  protected Expression initialValue;

  protected AnnotationParameterImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getAnnotationParameter();
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public void setName(String newName)
  {
    String oldName = name;
    name = newName;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name));
  }

  @Override
  public TypeExpression getType()
  {
    return type;
  }

  /**
   * Swaps the field and adds a SET notification for ID 1 to the chain, creating the chain when
   * msgs is null; callers must dispatch the returned chain.
   */
  public NotificationChain basicSetType(TypeExpression newType, NotificationChain msgs)
  {
    TypeExpression oldType = type;
    type = newType;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldType, newType);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setType(TypeExpression newType)
  {
    // Order matters here. The old type is released and the new one adopted before the field is
    // assigned, and one dispatch then delivers every queued notification. Passing null releases
    // the old child and leaves the field empty.
    if (newType != type)
    {
      NotificationChain msgs = null;
      if (type != null)
        msgs = ((InternalEObject)type).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      if (newType != null)
        msgs = ((InternalEObject)newType).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      msgs = basicSetType(newType, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, newType, newType));
  }

  @Override
  public Expression getInitialValue()
  {
    return initialValue;
  }

  /**
   * Same pattern as basicSetType but for feature ID 2; containment links are left to the caller.
   */
  public NotificationChain basicSetInitialValue(Expression newInitialValue, NotificationChain msgs)
  {
    Expression oldInitialValue = initialValue;
    initialValue = newInitialValue;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldInitialValue, newInitialValue);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setInitialValue(Expression newInitialValue)
  {
    if (newInitialValue != initialValue)
    {
      NotificationChain msgs = null;
      // The offset EOPPOSITE_FEATURE_BASE - 2 names this parameter's feature 2 as the containing
      // slot, since the child has no opposite reference of its own.
      if (initialValue != null)
        msgs = ((InternalEObject)initialValue).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newInitialValue != null)
        msgs = ((InternalEObject)newInitialValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetInitialValue(newInitialValue, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newInitialValue, newInitialValue));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      // A type or initial value leaving this node clears the slot directly, without calling back
      // into the child that is leaving.
      case 1:
        return basicSetType(null, msgs);
      case 2:
        return basicSetInitialValue(null, msgs);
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
        return getType();
      case 2:
        return getInitialValue();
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
        setName((String)newValue);
        return;
      case 1:
        setType((TypeExpression)newValue);
        return;
      case 2:
        setInitialValue((Expression)newValue);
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
        setName(null);
        return;
      case 1:
        // Routed through setType so that unsetting releases the old child and notifies listeners,
        // rather than only nulling the field.
        setType((TypeExpression)null);
        return;
      case 2:
        setInitialValue((Expression)null);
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
        return name != null;
      case 1:
        // Presence of a child is the only test, since null is the sole default.
        return type != null;
      case 2:
        return initialValue != null;
    }
    return super.eIsSet(featureID);
  }

} //AnnotationParameterImpl
