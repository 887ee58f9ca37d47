/*
 * Expression node wrapping one contained ObjectElement as feature 2; the reflective switches pass
 * any other ID to ExpressionImpl. setObjectElement detaches the previous child, attaches the new
 * one, stores the field through basicSetObjectElement and dispatches the collected notifications
 * at once. eInverseRemove clears the field when the child is moved to another container.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.SingleKeyValuePairObj;

/**
 * Implementation of the model object SingleKeyValuePairObj.
 */
public class SingleKeyValuePairObjImpl extends ExpressionImpl implements SingleKeyValuePairObj
{
  protected ObjectElement objectElement;

  protected SingleKeyValuePairObjImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getSingleKeyValuePairObj();
  }

  @Override
  public ObjectElement getObjectElement()
  {
    return objectElement;
  }

  /**
   * Writes the field and queues a SET notification for feature 2. The chain is returned
   * undispatched so setObjectElement can send it together with the notifications from the inverse
   * calls.
   */
  public NotificationChain basicSetObjectElement(ObjectElement newObjectElement, NotificationChain msgs)
  {
    ObjectElement oldObjectElement = objectElement;
    objectElement = newObjectElement;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldObjectElement, newObjectElement);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setObjectElement(ObjectElement newObjectElement)
  {
    // This is an identity comparison, not equals. A different but equal ObjectElement still goes
    // through detach and attach, while the same instance only yields a notification with matching
    // old and new values.
    if (newObjectElement != objectElement)
    {
      NotificationChain msgs = null;
      if (objectElement != null)
        msgs = ((InternalEObject)objectElement).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newObjectElement != null)
        msgs = ((InternalEObject)newObjectElement).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetObjectElement(newObjectElement, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newObjectElement, newObjectElement));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 2:
        return basicSetObjectElement(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 2:
        return getObjectElement();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      case 2:
        setObjectElement((ObjectElement)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      case 2:
        setObjectElement((ObjectElement)null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      case 2:
        // Null and unset are the same state. eUnset routes through setObjectElement with null,
        // which also detaches the current child.
        return objectElement != null;
    }
    return super.eIsSet(featureID);
  }

} //SingleKeyValuePairObjImpl
