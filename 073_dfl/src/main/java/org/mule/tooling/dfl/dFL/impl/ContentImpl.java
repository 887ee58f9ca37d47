/*
 * Wraps a single owned expression child, held in feature ID 0. setElement releases the previous
 * child, claims the new one, writes the field and then sends every queued notification together.
 * The reflective switches map ID 0 to the element and pass other IDs to the base container class.
 * eInverseRemove clears the slot when the child is moved into a different container.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;

/**
 * Implementation of the model object Content.
 */
public class ContentImpl extends MinimalEObjectImpl.Container implements Content
{
  /**
   * Feature ID 0; null means no element and eIsSet returns false.
   */
  protected Expression element;

  protected ContentImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getContent();
  }

  @Override
  public Expression getElement()
  {
    return element;
  }

  /**
   * Stores the value without touching the child's container link. When observers exist, it appends
   * a SET for feature 0 or starts the chain if msgs is null. The caller dispatches.
   */
  public NotificationChain basicSetElement(Expression newElement, NotificationChain msgs)
  {
    Expression oldElement = element;
    element = newElement;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldElement, newElement);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setElement(Expression newElement)
  {
    // Identity check; setting the same element again only sends an equal-valued SET, and only to
    // observers.
    if (newElement != element)
    {
      NotificationChain msgs = null;
      // EOPPOSITE_FEATURE_BASE minus 0 refers to this object's feature 0, so the previous element
      // releases this container.
      if (element != null)
        msgs = ((InternalEObject)element).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      if (newElement != null)
        msgs = ((InternalEObject)newElement).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      // Updated last, so the notification order is detach, attach, then SET, all sent in one
      // dispatch.
      msgs = basicSetElement(newElement, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, newElement, newElement));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // The child has already left, so only the field needs clearing.
    switch (featureID)
    {
      case 0:
        return basicSetElement(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getElement();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      // Goes through setElement so reflective writes also move ownership; a non-Expression value
      // throws ClassCastException.
      case 0:
        setElement((Expression)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      // Unset assigns null, which detaches the current element.
      case 0:
        setElement((Expression)null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      // The element counts as set exactly when it is non-null.
      case 0:
        return element != null;
    }
    return super.eIsSet(featureID);
  }

} //ContentImpl
