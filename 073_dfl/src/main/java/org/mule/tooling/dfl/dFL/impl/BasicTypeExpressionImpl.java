/*
 * Holds one optional MetadataInjection child, contained under feature ID 0, and keeps EMF
 * containment consistent when it changes. setMetadata detaches the old child, attaches the new one
 * and then calls basicSetMetadata, which swaps the field and queues a SET notification. The
 * reflective eSet and eUnset route through setMetadata, while eInverseRemove calls
 * basicSetMetadata directly when another container takes the child away.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.BasicTypeExpression;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.MetadataInjection;

/**
 * Implementation of the model object BasicTypeExpression.
 */
public class BasicTypeExpressionImpl extends MinimalEObjectImpl.Container implements BasicTypeExpression
{
  protected MetadataInjection metadata;

  protected BasicTypeExpressionImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getBasicTypeExpression();
  }

  @Override
  public MetadataInjection getMetadata()
  {
    return metadata;
  }

  /**
   * Only swaps the field and adds a notification to msgs, creating the chain when msgs is null;
   * the caller must dispatch the chain and handle containment itself.
   */
  public NotificationChain basicSetMetadata(MetadataInjection newMetadata, NotificationChain msgs)
  {
    MetadataInjection oldMetadata = metadata;
    metadata = newMetadata;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldMetadata, newMetadata);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setMetadata(MetadataInjection newMetadata)
  {
    // Detach, then attach, then assign: the EOPPOSITE_FEATURE_BASE - 0 ID tells each child it is
    // leaving or entering this object's feature 0, and all resulting notifications go out together
    // in one dispatch after the field has changed.
    if (newMetadata != metadata)
    {
      NotificationChain msgs = null;
      if (metadata != null)
        msgs = ((InternalEObject)metadata).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      if (newMetadata != null)
        msgs = ((InternalEObject)newMetadata).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      msgs = basicSetMetadata(newMetadata, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, newMetadata, newMetadata));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        // Clears the field only, because the caller is already moving the child away.
        return basicSetMetadata(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getMetadata();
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
        setMetadata((MetadataInjection)newValue);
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
        setMetadata((MetadataInjection)null);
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
        return metadata != null;
    }
    return super.eIsSet(featureID);
  }

} //BasicTypeExpressionImpl
