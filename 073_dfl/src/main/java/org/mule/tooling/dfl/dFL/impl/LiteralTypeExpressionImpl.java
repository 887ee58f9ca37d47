/*
 * Keeps one Schema reference for a literal type expression in step with EMF's reflection and
 * notification machinery. The typed setter setSchema and the reflective eSet and eUnset take the
 * same path. The old and new values are told of the change through inverse calls, then
 * basicSetSchema stores the field and queues a SET notification, and the whole chain is dispatched
 * once at the end. eInverseRemove lets the schema object clear the field from its own side without
 * calling setSchema again.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.LiteralTypeExpression;
import org.mule.tooling.dfl.dFL.Schema;

/**
 * Implementation of the model object LiteralTypeExpression.
 */
public class LiteralTypeExpressionImpl extends LiteralTypeImpl implements LiteralTypeExpression
{
  /**
   * Null means unset, and eIsSet reports feature 1 from this field alone.
   */
  protected Schema schema;

  protected LiteralTypeExpressionImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getLiteralTypeExpression();
  }

  @Override
  public Schema getSchema()
  {
    return schema;
  }

  /**
   * Stores the value without any inverse calls, so both setSchema and eInverseRemove can use it.
   * When listeners are attached, it appends a SET notification for feature 1 to msgs, or starts a
   * new chain if msgs is null. Dispatching is left to the caller.
   */
  public NotificationChain basicSetSchema(Schema newSchema, NotificationChain msgs)
  {
    Schema oldSchema = schema;
    schema = newSchema;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldSchema, newSchema);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  /**
   * Passing the instance already held makes no inverse calls and only sends a SET notification
   * whose old and new values are the same object.
   */
  @Override
  public void setSchema(Schema newSchema)
  {
    if (newSchema != schema)
    {
      NotificationChain msgs = null;
      if (schema != null)
        msgs = ((InternalEObject)schema).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      if (newSchema != null)
        msgs = ((InternalEObject)newSchema).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      msgs = basicSetSchema(newSchema, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, newSchema, newSchema));
  }

  /**
   * Called back when the schema detaches from this object; the field is cleared with
   * basicSetSchema so no further inverse call loops back.
   */
  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 1:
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
        return schema != null;
    }
    return super.eIsSet(featureID);
  }

} //LiteralTypeExpressionImpl
