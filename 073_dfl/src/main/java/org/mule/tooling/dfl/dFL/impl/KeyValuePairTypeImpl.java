/*
 * Models a key-value pair type node that owns three children: a list of annotations (feature 0),
 * an attributes node (1) and a type expression (2). The two single-valued features follow one
 * pattern: the setter detaches the old child, lets EMF move the new child under this object,
 * stores it through the basicSet method and dispatches all queued notifications together. The
 * reflective methods switch on IDs 0 to 2 and hand every other ID to the
 * MinimalEObjectImpl.Container base.
 */
package org.mule.tooling.dfl.dFL.impl;

import java.util.Collection;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.mule.tooling.dfl.dFL.Annotation;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.KeyValuePairType;
import org.mule.tooling.dfl.dFL.TypeExpression;

/**
 * Implementation of the model object KeyValuePairType.
 */
public class KeyValuePairTypeImpl extends MinimalEObjectImpl.Container implements KeyValuePairType
{
  /**
   * Created lazily by getAnnotations, so a null field and an empty list both mean there are no
   * annotations.
   */
  protected EList<Annotation> annotations;
  protected Attributes attributes;
  protected TypeExpression type;

  protected KeyValuePairTypeImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getKeyValuePairType();
  }

  @Override
  public EList<Annotation> getAnnotations()
  {
    if (annotations == null)
    {
      // A containment list bound to feature 0: adding an annotation makes this object its
      // container, and removing it clears that link.
      annotations = new EObjectContainmentEList<Annotation>(Annotation.class, this, 0);
    }
    return annotations;
  }

  @Override
  public Attributes getAttributes()
  {
    return attributes;
  }

  /**
   * Only writes the field and queues a notification. The inverse container bookkeeping is left to
   * setAttributes, or to eInverseRemove, which calls this with null.
   */
  public NotificationChain basicSetAttributes(Attributes newAttributes, NotificationChain msgs)
  {
    Attributes oldAttributes = attributes;
    attributes = newAttributes;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldAttributes, newAttributes);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setAttributes(Attributes newAttributes)
  {
    if (newAttributes != attributes)
    {
      NotificationChain msgs = null;
      // The negative ID EOPPOSITE_FEATURE_BASE - 1 tells the child that it leaves containment
      // feature 1 of this object. Its notifications join msgs, so nothing fires before the field
      // is updated.
      if (attributes != null)
        msgs = ((InternalEObject)attributes).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      if (newAttributes != null)
        msgs = ((InternalEObject)newAttributes).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      msgs = basicSetAttributes(newAttributes, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, newAttributes, newAttributes));
  }

  @Override
  public TypeExpression getType()
  {
    return type;
  }

  /**
   * Same contract as basicSetAttributes, but for feature 2.
   */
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

  /**
   * Called from the child side when a contained child is detached, for example because it is being
   * added under another container. It only drops the local reference or list entry and does not
   * call back into the child.
   */
  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        return ((InternalEList<?>)getAnnotations()).basicRemove(otherEnd, msgs);
      case 1:
        return basicSetAttributes(null, msgs);
      case 2:
        return basicSetType(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getAnnotations();
      case 1:
        return getAttributes();
      case 2:
        return getType();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      // Replaces the whole annotation list: it is cleared first, then each element of the given
      // collection is added and becomes contained by this object.
      case 0:
        getAnnotations().clear();
        getAnnotations().addAll((Collection<? extends Annotation>)newValue);
        return;
      case 1:
        setAttributes((Attributes)newValue);
        return;
      case 2:
        setType((TypeExpression)newValue);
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
        getAnnotations().clear();
        return;
      case 1:
        setAttributes((Attributes)null);
        return;
      case 2:
        setType((TypeExpression)null);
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
        // An empty list counts as unset, so a list emptied by eUnset and a list never created look
        // the same to callers.
        return annotations != null && !annotations.isEmpty();
      case 1:
        return attributes != null;
      case 2:
        return type != null;
    }
    return super.eIsSet(featureID);
  }

} //KeyValuePairTypeImpl
