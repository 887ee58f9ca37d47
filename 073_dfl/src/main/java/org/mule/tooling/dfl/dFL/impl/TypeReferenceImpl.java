/*
 * Models a type reference with annotations, attributes, a nested type expression, a qualified name
 * string, generic arguments, type selector expressions and a schema, as features 1 to 7 on top of
 * BasicTypeExpressionImpl. The three lists are containment lists created on first use. The three
 * single-child setters detach the old child, attach the new one, update the field, and dispatch
 * all notifications together. eInverseRemove clears the matching field or list entry when a child
 * leaves, and the reflective methods map each ID to its accessor. The last two methods translate
 * between these IDs and the IDs KeyValuePairType uses for the first three features.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.mule.tooling.dfl.dFL.KeyValuePairType;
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
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Schema;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dfl.dFL.TypeReference;

/**
 * Implementation of the model object TypeReference.
 */
public class TypeReferenceImpl extends BasicTypeExpressionImpl implements TypeReference
{
  /**
   * Feature 1; stays null until getAnnotations runs.
   */
  protected EList<Annotation> annotations;
  protected Attributes attributes;
  protected TypeExpression type;
  /**
   * A plain attribute rather than a contained object, so feature 4 has no case in eInverseRemove.
   */
  protected String fullQualifiedName = null;
  /**
   * Feature 5, created by getGenerics on first use.
   */
  protected EList<TypeExpression> generics;
  protected EList<Expression> typeSelectors;
  protected Schema schema;

  protected TypeReferenceImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getTypeReference();
  }

  @Override
  public EList<Annotation> getAnnotations()
  {
    if (annotations == null)
    {
      // The ID 1 passed here is the one the list reports back through eInverseRemove when an
      // annotation moves to another container.
      annotations = new EObjectContainmentEList<Annotation>(Annotation.class, this, 1);
    }
    return annotations;
  }

  @Override
  public Attributes getAttributes()
  {
    return attributes;
  }

  /**
   * Replaces the attributes field and queues a SET notification for ID 2. It never re-parents
   * either object; setAttributes and eInverseRemove handle that side.
   */
  public NotificationChain basicSetAttributes(Attributes newAttributes, NotificationChain msgs)
  {
    Attributes oldAttributes = attributes;
    attributes = newAttributes;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldAttributes, newAttributes);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setAttributes(Attributes newAttributes)
  {
    // Re-assigning the held object skips containment work and only emits a touch notification.
    if (newAttributes != attributes)
    {
      NotificationChain msgs = null;
      if (attributes != null)
        msgs = ((InternalEObject)attributes).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newAttributes != null)
        msgs = ((InternalEObject)newAttributes).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetAttributes(newAttributes, msgs);
      // A single dispatch delivers the detach, attach and SET notifications after all three steps
      // have run.
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newAttributes, newAttributes));
  }

  @Override
  public TypeExpression getType()
  {
    return type;
  }

  /**
   * Same role as basicSetAttributes, but for feature 3: it swaps the field and queues a
   * notification only.
   */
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
  public String getFullQualifiedName()
  {
    return fullQualifiedName;
  }

  @Override
  public void setFullQualifiedName(String newFullQualifiedName)
  {
    String oldFullQualifiedName = fullQualifiedName;
    fullQualifiedName = newFullQualifiedName;
    // Old and new names are reported even when equal, since no equality check is made before
    // notifying.
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 4, oldFullQualifiedName, fullQualifiedName));
  }

  @Override
  public EList<TypeExpression> getGenerics()
  {
    if (generics == null)
    {
      // ID 5 ties removals from this list back to eInverseRemove case 5.
      generics = new EObjectContainmentEList<TypeExpression>(TypeExpression.class, this, 5);
    }
    return generics;
  }

  @Override
  public EList<Expression> getTypeSelectors()
  {
    if (typeSelectors == null)
    {
      // ID 6 ties removals from this list back to eInverseRemove case 6.
      typeSelectors = new EObjectContainmentEList<Expression>(Expression.class, this, 6);
    }
    return typeSelectors;
  }

  @Override
  public Schema getSchema()
  {
    return schema;
  }

  /**
   * Swaps the schema field for feature 7 and queues the notification, leaving re-parenting to the
   * caller.
   */
  public NotificationChain basicSetSchema(Schema newSchema, NotificationChain msgs)
  {
    Schema oldSchema = schema;
    schema = newSchema;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 7, oldSchema, newSchema);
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
        msgs = ((InternalEObject)schema).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 7, null, msgs);
      if (newSchema != null)
        msgs = ((InternalEObject)newSchema).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 7, null, msgs);
      msgs = basicSetSchema(newSchema, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 7, newSchema, newSchema));
  }

  /**
   * Each case matches a contained feature. List features use basicRemove and single features use
   * basicSet with null, so the child, already moved, is not detached again. ID 4 is a string and
   * falls through to the superclass.
   */
  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 1:
        return ((InternalEList<?>)getAnnotations()).basicRemove(otherEnd, msgs);
      case 2:
        return basicSetAttributes(null, msgs);
      case 3:
        return basicSetType(null, msgs);
      case 5:
        return ((InternalEList<?>)getGenerics()).basicRemove(otherEnd, msgs);
      case 6:
        return ((InternalEList<?>)getTypeSelectors()).basicRemove(otherEnd, msgs);
      case 7:
        return basicSetSchema(null, msgs);
    }
    // IDs not handled here, including 0, belong to BasicTypeExpressionImpl.
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    // Getters for list features create the list if it is still null, so a reflective read of IDs
    // 1, 5 or 6 allocates it.
    switch (featureID)
    {
      case 1:
        return getAnnotations();
      case 2:
        return getAttributes();
      case 3:
        return getType();
      case 4:
        return getFullQualifiedName();
      case 5:
        return getGenerics();
      case 6:
        return getTypeSelectors();
      case 7:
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
      // For list features the whole content is replaced: the old elements are removed first, then
      // the new collection is added in its own order.
      case 1:
        getAnnotations().clear();
        getAnnotations().addAll((Collection<? extends Annotation>)newValue);
        return;
      case 2:
        setAttributes((Attributes)newValue);
        return;
      case 3:
        setType((TypeExpression)newValue);
        return;
      case 4:
        setFullQualifiedName((String)newValue);
        return;
      case 5:
        getGenerics().clear();
        getGenerics().addAll((Collection<? extends TypeExpression>)newValue);
        return;
      case 6:
        getTypeSelectors().clear();
        getTypeSelectors().addAll((Collection<? extends Expression>)newValue);
        return;
      case 7:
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
        setAttributes((Attributes)null);
        return;
      case 3:
        setType((TypeExpression)null);
        return;
      case 4:
        // Clearing the name notifies listeners the same way as any other assignment.
        setFullQualifiedName(null);
        return;
      case 5:
        getGenerics().clear();
        return;
      case 6:
        getTypeSelectors().clear();
        return;
      case 7:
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
        // For the three list features, empty and never-created both mean unset, and the field is
        // read directly so no list is allocated.
        return annotations != null && !annotations.isEmpty();
      case 2:
        return attributes != null;
      case 3:
        return type != null;
      case 4:
        return fullQualifiedName != null;
      case 5:
        return generics != null && !generics.isEmpty();
      case 6:
        return typeSelectors != null && !typeSelectors.isEmpty();
      case 7:
        return schema != null;
    }
    return super.eIsSet(featureID);
  }

  /**
   * Converts an ID of this class into the matching ID of KeyValuePairType. For example, attributes
   * (2) maps to 1 and type (3) maps to 2.
   */
  @Override
  public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass)
  {
    if (baseClass == KeyValuePairType.class)
    {
      switch (derivedFeatureID)
      {
        case 1: return 0;
        case 2: return 1;
        case 3: return 2;
        // IDs 0 and 4 to 7 have no counterpart in KeyValuePairType.
        default: return -1;
      }
    }
    // Other base classes are resolved by the superclass.
    return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
  }

  /**
   * The reverse of the mapping above: KeyValuePairType ID 0 becomes annotations (1), so a round
   * trip from 3 to 2 and back gives 3.
   */
  @Override
  public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass)
  {
    if (baseClass == KeyValuePairType.class)
    {
      switch (baseFeatureID)
      {
        case 0: return 1;
        case 1: return 2;
        case 2: return 3;
        default: return -1;
      }
    }
    return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
  }

} //TypeReferenceImpl
