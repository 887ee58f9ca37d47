/*
 * Contains one Body as feature 0 and keeps the containment link consistent: setBody detaches the
 * old Body and attaches the new one before swapping the field, then dispatches everything once.
 * eInverseRemove clears the field when the Body is moved into another container, and the
 * reflective switches route feature 0 to the typed accessors.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Document;

/**
 * Implementation of the model object Document.
 */
public class DocumentImpl extends MinimalEObjectImpl.Container implements Document
{
  /**
   * Null until set; eIsSet for feature 0 tests exactly this.
   */
  protected Body body;

  protected DocumentImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getDocument();
  }

  @Override
  public Body getBody()
  {
    return body;
  }

  /**
   * Assignment and notification only, for feature 0; it skips the inverse calls, so calling it
   * directly leaves the Body's container link unchanged.
   */
  public NotificationChain basicSetBody(Body newBody, NotificationChain msgs)
  {
    Body oldBody = body;
    body = newBody;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldBody, newBody);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setBody(Body newBody)
  {
    // Identity check: the same Body yields a SET with equal old and new values and no inverse
    // work.
    if (newBody != body)
    {
      NotificationChain msgs = null;
      if (body != null)
        msgs = ((InternalEObject)body).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      if (newBody != null)
        msgs = ((InternalEObject)newBody).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      msgs = basicSetBody(newBody, msgs);
      // A single dispatch after both inverse calls and the field swap, so listeners observe a
      // consistent model.
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, newBody, newBody));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        return basicSetBody(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getBody();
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
        setBody((Body)newValue);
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
        // Unset passes null through setBody, so the old Body is detached through the inverse call
        // before the field is cleared.
        setBody((Body)null);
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
        return body != null;
    }
    return super.eIsSet(featureID);
  }

} //DocumentImpl
