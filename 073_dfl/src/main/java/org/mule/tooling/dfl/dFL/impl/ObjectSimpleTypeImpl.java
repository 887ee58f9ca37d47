/*
 * Model object for an object type made of a contained, ordered list of KeyValuePairType entries
 * under feature ID 1 and one contained Schema under feature ID 2. The pairs list is created lazily
 * by getPairs. The schema is a single reference swapped through setSchema, which detaches the old
 * child, attaches the new one and then records the change through basicSetSchema. The reflective
 * methods route IDs 1 and 2 to these accessors and hand any other ID to BasicTypeExpressionImpl.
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
import org.mule.tooling.dfl.dFL.KeyValuePairType;
import org.mule.tooling.dfl.dFL.ObjectSimpleType;
import org.mule.tooling.dfl.dFL.Schema;

/**
 * Implementation of the model object ObjectSimpleType.
 */
public class ObjectSimpleTypeImpl extends BasicTypeExpressionImpl implements ObjectSimpleType
{
  /**
   * Null until getPairs is first called; eIsSet treats null and empty alike.
   */
  protected EList<KeyValuePairType> pairs;
  /**
   * Owned child: assigning it through setSchema makes this object its container.
   */
  protected Schema schema;

  protected ObjectSimpleTypeImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getObjectSimpleType();
  }

  @Override
  public EList<KeyValuePairType> getPairs()
  {
    if (pairs == null)
    {
      // Feature ID 1 ties the list's notifications and containment links to the pairs feature.
      pairs = new EObjectContainmentEList<KeyValuePairType>(KeyValuePairType.class, this, 1);
    }
    return pairs;
  }

  @Override
  public Schema getSchema()
  {
    return schema;
  }

  /**
   * Swaps the field and queues a SET notification without touching the child's container link;
   * callers handle that link, as setSchema does, or it is already being handled, as when
   * eInverseRemove runs. Returns the chain so the caller dispatches it once.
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
    // Reference equality: passing the current instance skips the container updates and only sends
    // a notification whose old and new values are equal.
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
      case 1:
        return ((InternalEList<?>)getPairs()).basicRemove(otherEnd, msgs);
      case 2:
        // The schema is leaving this container from its own side, so only the field is cleared;
        // calling setSchema here would call back into the child.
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
        return getPairs();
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
        getPairs().clear();
        getPairs().addAll((Collection<? extends KeyValuePairType>)newValue);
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
        getPairs().clear();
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
        return pairs != null && !pairs.isEmpty();
      case 2:
        return schema != null;
    }
    return super.eIsSet(featureID);
  }

} //ObjectSimpleTypeImpl
