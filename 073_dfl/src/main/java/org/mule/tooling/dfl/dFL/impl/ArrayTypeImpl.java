/*
 * Holds two independent contained children of an array type node: a TypeExpression as feature 1
 * and a Schema as feature 2. Ids outside these are delegated to BasicTypeExpressionImpl. Each
 * setter detaches the old child and attaches the new one. It then updates its own field and
 * dispatches the gathered notifications once. Changing one child never touches the other field.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.ArrayType;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Schema;
import org.mule.tooling.dfl.dFL.TypeExpression;

/**
 * Implementation of the model object ArrayType.
 */
public class ArrayTypeImpl extends BasicTypeExpressionImpl implements ArrayType
{
  /**
   * Contained element type child, feature 1; null means unset.
   */
  protected TypeExpression typeExpression;
  /**
   * Contained schema child, feature 2; kept separately from typeExpression with its own
   * notifications.
   */
  protected Schema schema;

  protected ArrayTypeImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getArrayType();
  }

  @Override
  public TypeExpression getTypeExpression()
  {
    return typeExpression;
  }

  /**
   * Sets typeExpression and appends a SET for feature 1 to msgs, leaving container links and
   * dispatch to the caller.
   */
  public NotificationChain basicSetTypeExpression(TypeExpression newTypeExpression, NotificationChain msgs)
  {
    TypeExpression oldTypeExpression = typeExpression;
    typeExpression = newTypeExpression;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldTypeExpression, newTypeExpression);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setTypeExpression(TypeExpression newTypeExpression)
  {
    // Same instance: no ownership change, only a SET with equal old and new values if anyone
    // listens.
    if (newTypeExpression != typeExpression)
    {
      NotificationChain msgs = null;
      if (typeExpression != null)
        msgs = ((InternalEObject)typeExpression).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      if (newTypeExpression != null)
        msgs = ((InternalEObject)newTypeExpression).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      msgs = basicSetTypeExpression(newTypeExpression, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, newTypeExpression, newTypeExpression));
  }

  @Override
  public Schema getSchema()
  {
    return schema;
  }

  /**
   * Sets schema and appends a SET for feature 2 to msgs without dispatching it.
   */
  public NotificationChain basicSetSchema(Schema newSchema, NotificationChain msgs)
  {
    Schema oldSchema = schema;
    schema = newSchema;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldSchema, newSchema);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setSchema(Schema newSchema)
  {
    if (newSchema != schema)
    {
      NotificationChain msgs = null;
      if (schema != null)
        msgs = ((InternalEObject)schema).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newSchema != null)
        msgs = ((InternalEObject)newSchema).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetSchema(newSchema, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newSchema, newSchema));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      // Reached when a contained child is taken by another container; the featureID picks which of
      // the two fields to clear, e.g. 2 nulls only schema.
      case 1:
        return basicSetTypeExpression(null, msgs);
      case 2:
        return basicSetSchema(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 1:
        return getTypeExpression();
      case 2:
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
      case 1:
        setTypeExpression((TypeExpression)newValue);
        return;
      case 2:
        setSchema((Schema)newValue);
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
        setTypeExpression((TypeExpression)null);
        return;
      case 2:
        setSchema((Schema)null);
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
        // A field counts as set exactly when it is non-null; there is no separate unset flag.
        return typeExpression != null;
      case 2:
        return schema != null;
    }
    return super.eIsSet(featureID);
  }

} //ArrayTypeImpl
