/*
 * Models a conversion expression with three contained children. The children are an element
 * Expression as feature 2, a TypeExpression as feature 3 and a schema Expression as feature 4. Ids
 * outside 2 to 4 go to ExpressionImpl. Every setter follows the same order: detach the old child,
 * attach the new one, store the field, then dispatch the combined notification chain. The
 * reflective methods map each id to these setters and getters.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.As;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.TypeExpression;

/**
 * Implementation of the model object As.
 */
public class AsImpl extends ExpressionImpl implements As
{
  /**
   * Contained expression being converted, feature 2; null when unset.
   */
  protected Expression element;
  /**
   * Contained target type, feature 3.
   */
  protected TypeExpression type;
  /**
   * Contained schema, feature 4; typed as a general Expression rather than a Schema.
   */
  protected Expression schema;

  protected AsImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getAs();
  }

  @Override
  public Expression getElement()
  {
    return element;
  }

  /**
   * Replaces element and queues a SET for feature 2 on msgs; container links are left to
   * setElement or to the child that called eInverseRemove.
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
    // When the same object is passed again, containment is untouched and only a touch notification
    // is sent.
    if (newElement != element)
    {
      NotificationChain msgs = null;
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
  public TypeExpression getType()
  {
    return type;
  }

  public NotificationChain basicSetType(TypeExpression newType, NotificationChain msgs)
  {
    TypeExpression oldType = type;
    type = newType;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldType, newType);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setType(TypeExpression newType)
  {
    // Identity check; a different but equal-looking type object still counts as a change and
    // triggers detach and attach.
    if (newType != type)
    {
      NotificationChain msgs = null;
      if (type != null)
        msgs = ((InternalEObject)type).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      if (newType != null)
        msgs = ((InternalEObject)newType).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      msgs = basicSetType(newType, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, newType, newType));
  }

  @Override
  public Expression getSchema()
  {
    return schema;
  }

  public NotificationChain basicSetSchema(Expression newSchema, NotificationChain msgs)
  {
    Expression oldSchema = schema;
    schema = newSchema;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 4, oldSchema, newSchema);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setSchema(Expression newSchema)
  {
    if (newSchema != schema)
    {
      NotificationChain msgs = null;
      if (schema != null)
        msgs = ((InternalEObject)schema).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
      if (newSchema != null)
        msgs = ((InternalEObject)newSchema).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
      msgs = basicSetSchema(newSchema, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 4, newSchema, newSchema));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      // Called when one of the three children is moved under a different owner; the id selects
      // which single field becomes null, e.g. 3 clears only type.
      case 2:
        return basicSetElement(null, msgs);
      case 3:
        return basicSetType(null, msgs);
      case 4:
        return basicSetSchema(null, msgs);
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
        return getType();
      case 4:
        return getSchema();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      // The cast fails with ClassCastException if newValue does not match the feature's type, such
      // as a TypeExpression passed for feature 2 only when it is not also an Expression.
      case 2:
        setElement((Expression)newValue);
        return;
      case 3:
        setType((TypeExpression)newValue);
        return;
      case 4:
        setSchema((Expression)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      // Unset goes through the setters, so the removed child is detached and listeners receive a
      // SET to null.
      case 2:
        setElement((Expression)null);
        return;
      case 3:
        setType((TypeExpression)null);
        return;
      case 4:
        setSchema((Expression)null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      case 2:
        return element != null;
      case 3:
        return type != null;
      case 4:
        return schema != null;
    }
    return super.eIsSet(featureID);
  }

} //AsImpl
