/*
 * Models a function type expression with a contained list of parameter types (feature 1), a
 * contained return type (2) and a contained Schema (3); other IDs go to BasicTypeExpressionImpl.
 * The list is created on first use and replaced as a whole by eSet. The two single-valued children
 * use the setter pattern: detach the old child, attach the new one, store it with the basicSet
 * method, then dispatch the gathered notifications once. eInverseRemove keeps the fields
 * consistent when a child moves into another container, either removing it from the list or
 * setting the field to null.
 */
package org.mule.tooling.dfl.dFL.impl;

import java.util.Collection;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.FunctionType;
import org.mule.tooling.dfl.dFL.Schema;
import org.mule.tooling.dfl.dFL.TypeExpression;

/**
 * Implementation of the model object FunctionType.
 */
public class FunctionTypeImpl extends BasicTypeExpressionImpl implements FunctionType
{
  /**
   * Created on first use by getTypeParameters. eIsSet treats a null list and an empty list alike
   * as unset.
   */
  protected EList<TypeExpression> typeParameters;
  protected TypeExpression returnType;
  protected Schema schema;

  protected FunctionTypeImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getFunctionType();
  }

  @Override
  public EList<TypeExpression> getTypeParameters()
  {
    if (typeParameters == null)
    {
      // Feature ID 1 must match the case 1 branches so that inverse removals from this list reach
      // the right place.
      typeParameters = new EObjectContainmentEList<TypeExpression>(TypeExpression.class, this, 1);
    }
    return typeParameters;
  }

  @Override
  public TypeExpression getReturnType()
  {
    return returnType;
  }

  /**
   * Assigns the field and queues a SET notification for feature 2 on msgs without touching the
   * child's container, which is why eInverseRemove can call it with null.
   */
  public NotificationChain basicSetReturnType(TypeExpression newReturnType, NotificationChain msgs)
  {
    TypeExpression oldReturnType = returnType;
    returnType = newReturnType;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldReturnType, newReturnType);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setReturnType(TypeExpression newReturnType)
  {
    // A reference comparison decides between a real change and a touch notification that carries
    // the same value twice.
    if (newReturnType != returnType)
    {
      NotificationChain msgs = null;
      if (returnType != null)
        msgs = ((InternalEObject)returnType).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newReturnType != null)
        msgs = ((InternalEObject)newReturnType).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetReturnType(newReturnType, msgs);
      // All notifications queued by the inverse calls and by basicSetReturnType are sent together
      // here. When nothing is listening, msgs can stay null and nothing is dispatched.
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newReturnType, newReturnType));
  }

  @Override
  public Schema getSchema()
  {
    return schema;
  }

  public NotificationChain basicSetSchema(Schema newSchema, NotificationChain msgs)
  {
    Schema oldSchema = schema;
    schema = newSchema;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldSchema, newSchema);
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
        msgs = ((InternalEObject)schema).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      if (newSchema != null)
        msgs = ((InternalEObject)newSchema).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      msgs = basicSetSchema(newSchema, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, newSchema, newSchema));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 1:
        // basicRemove drops the child from the list without calling back into it, because the
        // child is already changing container.
        return ((InternalEList<?>)getTypeParameters()).basicRemove(otherEnd, msgs);
      case 2:
        return basicSetReturnType(null, msgs);
      case 3:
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
        return getTypeParameters();
      case 2:
        return getReturnType();
      case 3:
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
        getTypeParameters().clear();
        // newValue must be a Collection of TypeExpression. clear releases the old entries from
        // containment before the new ones are added.
        getTypeParameters().addAll((Collection<? extends TypeExpression>)newValue);
        return;
      case 2:
        setReturnType((TypeExpression)newValue);
        return;
      case 3:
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
        getTypeParameters().clear();
        return;
      case 2:
        setReturnType((TypeExpression)null);
        return;
      case 3:
        // Passing null through setSchema detaches the current schema from this object before the
        // field is cleared.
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
        return typeParameters != null && !typeParameters.isEmpty();
      case 2:
        return returnType != null;
      case 3:
        return schema != null;
    }
    return super.eIsSet(featureID);
  }

} //FunctionTypeImpl
