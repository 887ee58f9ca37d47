/*
 * Models an attribute entry with four features. Feature 0 is a lazily created containment list of
 * annotations, feature 1 a contained namespace, feature 2 a plain String name and feature 3 a
 * contained value expression. Ids outside 0 to 3 go to MinimalEObjectImpl.Container. Contained
 * single children are swapped by detaching, attaching and then recording the change. The name is a
 * simple attribute whose setter only notifies. The list manages containment itself, so
 * eInverseRemove removes entries from it directly.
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
import org.mule.tooling.dfl.dFL.AttributeElement;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.Expression;

/**
 * Implementation of the model object AttributeElement.
 */
public class AttributeElementImpl extends MinimalEObjectImpl.Container implements AttributeElement
{
  /**
   * Created on first call to getAnnotations; eIsSet reads the field directly so that a query does
   * not allocate an empty list.
   */
  protected EList<Annotation> annotations;
  protected DeclaredNamespace namespace;
  /**
   * Plain string attribute, not contained; null means unset.
   */
  protected String name = null;
  protected Expression value;

  protected AttributeElementImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getAttributeElement();
  }

  /**
   * The containment list is bound to feature 0, so adding an annotation makes this object its
   * container and removes it from any previous owner.
   */
  @Override
  public EList<Annotation> getAnnotations()
  {
    if (annotations == null)
    {
      annotations = new EObjectContainmentEList<Annotation>(Annotation.class, this, 0);
    }
    return annotations;
  }

  @Override
  public DeclaredNamespace getNamespace()
  {
    return namespace;
  }

  /**
   * Updates namespace and queues a SET for feature 1 on msgs; dispatching and container links are
   * the caller's job.
   */
  public NotificationChain basicSetNamespace(DeclaredNamespace newNamespace, NotificationChain msgs)
  {
    DeclaredNamespace oldNamespace = namespace;
    namespace = newNamespace;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldNamespace, newNamespace);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setNamespace(DeclaredNamespace newNamespace)
  {
    // Same instance again: only a touch notification; a different instance triggers the detach and
    // attach sequence.
    if (newNamespace != namespace)
    {
      NotificationChain msgs = null;
      if (namespace != null)
        msgs = ((InternalEObject)namespace).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      if (newNamespace != null)
        msgs = ((InternalEObject)newNamespace).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      msgs = basicSetNamespace(newNamespace, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, newNamespace, newNamespace));
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public void setName(String newName)
  {
    // There is no equality check, so setting the same name still fires a SET with old and new
    // values equal.
    String oldName = name;
    name = newName;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, oldName, name));
  }

  @Override
  public Expression getValue()
  {
    return value;
  }

  /**
   * Updates value and appends a SET for feature 3 to msgs.
   */
  public NotificationChain basicSetValue(Expression newValue, NotificationChain msgs)
  {
    Expression oldValue = value;
    value = newValue;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldValue, newValue);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setValue(Expression newValue)
  {
    if (newValue != value)
    {
      NotificationChain msgs = null;
      if (value != null)
        msgs = ((InternalEObject)value).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      if (newValue != null)
        msgs = ((InternalEObject)newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      msgs = basicSetValue(newValue, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, newValue, newValue));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      // A moved annotation is removed from the list with basicRemove, which skips the inverse call
      // the child side has already made.
      case 0:
        return ((InternalEList<?>)getAnnotations()).basicRemove(otherEnd, msgs);
      case 1:
        // Name has no case here because a String is never contained and so can never be moved
        // away.
        return basicSetNamespace(null, msgs);
      case 3:
        return basicSetValue(null, msgs);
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
        return getNamespace();
      case 2:
        return getName();
      case 3:
        return getValue();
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
        // Replaces the whole list: clear first, then add each element of newValue, which must be a
        // Collection or a ClassCastException follows.
        getAnnotations().clear();
        getAnnotations().addAll((Collection<? extends Annotation>)newValue);
        return;
      case 1:
        setNamespace((DeclaredNamespace)newValue);
        return;
      case 2:
        setName((String)newValue);
        return;
      case 3:
        setValue((Expression)newValue);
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
        // Clearing the list drops every contained annotation; the list object itself stays
        // allocated.
        getAnnotations().clear();
        return;
      case 1:
        setNamespace((DeclaredNamespace)null);
        return;
      case 2:
        setName(null);
        return;
      case 3:
        setValue((Expression)null);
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
        // A list that exists but is empty counts as unset, the same as one never created.
        return annotations != null && !annotations.isEmpty();
      case 1:
        return namespace != null;
      case 2:
        return name != null;
      case 3:
        return value != null;
    }
    return super.eIsSet(featureID);
  }

} //AttributeElementImpl
