/*
 * Wraps a directive together with its annotations. The annotations are a containment list under
 * feature 0, created on first read, and the wrapped directive is a single containment reference
 * under feature 1. Typed accessors and the reflective switches share these IDs, and other IDs fall
 * through to DirectiveImpl.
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
import org.mule.tooling.dfl.dFL.AnnotatedDirective;
import org.mule.tooling.dfl.dFL.Annotation;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Directive;

/**
 * Implementation of the model object AnnotatedDirective.
 */
public class AnnotatedDirectiveImpl extends DirectiveImpl implements AnnotatedDirective
{
  protected EList<Annotation> annotations;
  protected Directive directive;

  protected AnnotatedDirectiveImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getAnnotatedDirective();
  }

  @Override
  public EList<Annotation> getAnnotations()
  {
    // The list is built lazily, so the field stays null until something reads it, and code in this
    // class must not assume it exists.
    if (annotations == null)
    {
      annotations = new EObjectContainmentEList<Annotation>(Annotation.class, this, 0);
    }
    return annotations;
  }

  @Override
  public Directive getDirective()
  {
    return directive;
  }

  public NotificationChain basicSetDirective(Directive newDirective, NotificationChain msgs)
  {
    Directive oldDirective = directive;
    directive = newDirective;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldDirective, newDirective);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setDirective(Directive newDirective)
  {
    // Follows the single-containment pattern: detach the old directive, attach the new one, then
    // dispatch one batched notification. Setting the same value only sends a touch notification.
    if (newDirective != directive)
    {
      NotificationChain msgs = null;
      if (directive != null)
        msgs = ((InternalEObject)directive).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      if (newDirective != null)
        msgs = ((InternalEObject)newDirective).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      msgs = basicSetDirective(newDirective, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, newDirective, newDirective));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        // basicRemove takes the annotation out of the list without calling back into it, since the
        // child side is already being handled.
        return ((InternalEList<?>)getAnnotations()).basicRemove(otherEnd, msgs);
      case 1:
        return basicSetDirective(null, msgs);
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
        return getDirective();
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
        // Reflective set replaces the whole list. Clearing first removes the old annotations from
        // this container, then every element of the given collection is added. A value that is not
        // a Collection fails at the cast.
        getAnnotations().clear();
        getAnnotations().addAll((Collection<? extends Annotation>)newValue);
        return;
      case 1:
        setDirective((Directive)newValue);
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
        setDirective((Directive)null);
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
        // Reads the field rather than calling getAnnotations, so asking does not create the list;
        // null and empty both count as unset.
        return annotations != null && !annotations.isEmpty();
      case 1:
        return directive != null;
    }
    return super.eIsSet(featureID);
  }

} //AnnotatedDirectiveImpl
