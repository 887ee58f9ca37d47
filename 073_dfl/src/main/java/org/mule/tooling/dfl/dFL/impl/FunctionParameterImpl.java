/*
 * Models one declared parameter of a function: an optional contained annotation (feature 0), a
 * name string (1), a contained type expression (2) and a contained default value expression (3).
 * Each contained feature follows the same steps. The public setter detaches the old child and
 * attaches the new one through inverse calls, the basicSet method stores the field and queues a
 * notification, and a single dispatch sends the batch. The reflective methods switch on these IDs,
 * and eInverseRemove clears the matching field when another container takes over a child.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.Annotation;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.TypeExpression;

/**
 * Implementation of the model object FunctionParameter.
 */
public class FunctionParameterImpl extends MinimalEObjectImpl.Container implements FunctionParameter
{
  /**
   * A contained child that is null when the parameter has no annotation. All four fields start
   * null, and eIsSet reports each one as set only while it is non-null.
   */
  protected Annotation annotation;
  protected String name = null;
  protected TypeExpression type;
  protected Expression initialValue;

  protected FunctionParameterImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getFunctionParameter();
  }

  @Override
  public Annotation getAnnotation()
  {
    return annotation;
  }

  /**
   * Stores the annotation and adds a SET notification with feature ID 0 to msgs, starting the
   * chain when msgs is null. It makes no inverse calls, which lets eInverseRemove use it while the
   * child is already leaving.
   */
  public NotificationChain basicSetAnnotation(Annotation newAnnotation, NotificationChain msgs)
  {
    Annotation oldAnnotation = annotation;
    annotation = newAnnotation;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldAnnotation, newAnnotation);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setAnnotation(Annotation newAnnotation)
  {
    if (newAnnotation != annotation)
    {
      NotificationChain msgs = null;
      // The old annotation first gives up its containment link to this object. The offset 0
      // matches the annotation's feature ID.
      if (annotation != null)
        msgs = ((InternalEObject)annotation).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      // The new annotation is then linked to this object, which also takes it out of any container
      // it had before. The notifications from both calls join msgs.
      if (newAnnotation != null)
        msgs = ((InternalEObject)newAnnotation).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      msgs = basicSetAnnotation(newAnnotation, msgs);
      // Dispatch happens once, after the field has been updated, so listeners that read the
      // parameter see the new annotation.
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, newAnnotation, newAnnotation));
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public void setName(String newName)
  {
    // The name is a plain attribute, not a contained object, so no inverse calls are needed and
    // the SET notification is sent directly.
    String oldName = name;
    name = newName;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name));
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
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldType, newType);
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
      // The same detach-then-attach sequence as setAnnotation, using offset 2 for the type
      // feature.
      if (type != null)
        msgs = ((InternalEObject)type).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newType != null)
        msgs = ((InternalEObject)newType).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetType(newType, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newType, newType));
  }

  @Override
  public Expression getInitialValue()
  {
    return initialValue;
  }

  public NotificationChain basicSetInitialValue(Expression newInitialValue, NotificationChain msgs)
  {
    Expression oldInitialValue = initialValue;
    initialValue = newInitialValue;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldInitialValue, newInitialValue);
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
      if (initialValue != null)
        msgs = ((InternalEObject)initialValue).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      if (newInitialValue != null)
        msgs = ((InternalEObject)newInitialValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      msgs = basicSetInitialValue(newInitialValue, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, newInitialValue, newInitialValue));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        // Reached when the annotation is moved to another container. The field is cleared through
        // basicSetAnnotation, so no further inverse call goes back to the child.
        return basicSetAnnotation(null, msgs);
      case 2:
        return basicSetType(null, msgs);
      case 3:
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
        return getAnnotation();
      case 1:
        return getName();
      case 2:
        return getType();
      case 3:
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
        setAnnotation((Annotation)newValue);
        return;
      case 1:
        setName((String)newValue);
        return;
      case 2:
        setType((TypeExpression)newValue);
        return;
      case 3:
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
        // Unsetting a contained feature calls the setter with null, so the old child is detached
        // and notifications fire just as in a normal set.
        setAnnotation((Annotation)null);
        return;
      case 1:
        setName(null);
        return;
      case 2:
        setType((TypeExpression)null);
        return;
      case 3:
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
        return annotation != null;
      case 1:
        return name != null;
      case 2:
        return type != null;
      case 3:
        return initialValue != null;
    }
    return super.eIsSet(featureID);
  }

} //FunctionParameterImpl
