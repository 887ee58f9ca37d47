/*
 * Type-expression node holding two lazily created containment lists, annotations (feature 1) and
 * intersection types (feature 2), plus one contained Schema (feature 3). The lists own their
 * members as they are added. The schema is changed through setSchema, which detaches the old
 * schema, attaches the new one, writes the field through basicSetSchema and dispatches the
 * notifications together. eInverseRemove takes a departing child out of whichever list or field
 * matches its feature ID. The reflective switches route IDs 1 to 3 here, while feature 0 and any
 * other ID go to EnclosedTypeExpressionImpl.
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
import org.mule.tooling.dfl.dFL.Annotation;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.IntersectionTypeExpression;
import org.mule.tooling.dfl.dFL.Schema;
import org.mule.tooling.dfl.dFL.TypeExpression;

/**
 * Implementation of the model object TypeExpression.
 */
public class TypeExpressionImpl extends EnclosedTypeExpressionImpl implements TypeExpression
{
  protected EList<Annotation> annotations;
  protected EList<IntersectionTypeExpression> types;
  protected Schema schema;

  protected TypeExpressionImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getTypeExpression();
  }

  @Override
  public EList<Annotation> getAnnotations()
  {
    if (annotations == null)
    {
      // Feature ID 1 here must match case 1 in eInverseRemove, which removes a departing
      // annotation from this list.
      annotations = new EObjectContainmentEList<Annotation>(Annotation.class, this, 1);
    }
    return annotations;
  }

  @Override
  public EList<IntersectionTypeExpression> getTypes()
  {
    if (types == null)
    {
      // Feature ID 2 ties this list to case 2 in eInverseRemove for intersection types.
      types = new EObjectContainmentEList<IntersectionTypeExpression>(IntersectionTypeExpression.class, this, 2);
    }
    return types;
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
    // Passing the same instance only sends a SET with equal old and new values. A different schema
    // is detached and attached with inverse ID EOPPOSITE_FEATURE_BASE - 3 before the field
    // changes.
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
        return ((InternalEList<?>)getAnnotations()).basicRemove(otherEnd, msgs);
      case 2:
        return ((InternalEList<?>)getTypes()).basicRemove(otherEnd, msgs);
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
        return getAnnotations();
      case 2:
        return getTypes();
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
        // Replaces the list: clear detaches every current annotation, then addAll adopts the given
        // ones. A non-Collection argument fails the cast.
        getAnnotations().clear();
        getAnnotations().addAll((Collection<? extends Annotation>)newValue);
        return;
      case 2:
        getTypes().clear();
        getTypes().addAll((Collection<? extends IntersectionTypeExpression>)newValue);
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
        getAnnotations().clear();
        return;
      case 2:
        getTypes().clear();
        return;
      case 3:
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
        // Both list checks test for null first so they never force list creation, and an empty
        // list counts as unset.
        return annotations != null && !annotations.isEmpty();
      case 2:
        return types != null && !types.isEmpty();
      case 3:
        return schema != null;
    }
    return super.eIsSet(featureID);
  }

} //TypeExpressionImpl
