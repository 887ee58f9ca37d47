/*
 * Holds a single contained Selector under feature ID 0 and exposes it both through typed accessors
 * and through EMF's reflective eGet, eSet, eUnset and eIsSet. Changing the selector runs in three
 * steps: the outgoing selector is detached, the incoming one is attached to this node, and
 * basicSetSelector stores the field and queues a SET notification. The whole chain is dispatched
 * once at the end. Because it extends MinimalEObjectImpl.Container directly, its own feature
 * numbering starts at 0.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Selector;
import org.mule.tooling.dfl.dFL.UpdateSelectorExpression;

/**
 * Implementation of the model object UpdateSelectorExpression.
 */
public class UpdateSelectorExpressionImpl extends MinimalEObjectImpl.Container implements UpdateSelectorExpression
{
  protected Selector selector;

  protected UpdateSelectorExpressionImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getUpdateSelectorExpression();
  }

  @Override
  public Selector getSelector()
  {
    return selector;
  }

  public NotificationChain basicSetSelector(Selector newSelector, NotificationChain msgs)
  {
    Selector oldSelector = selector;
    selector = newSelector;
    if (eNotificationRequired())
    {
      // Queued rather than sent, so setSelector can dispatch it together with the container-change
      // events.
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldSelector, newSelector);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setSelector(Selector newSelector)
  {
    // A call with the same instance skips the container changes and only reports a SET whose old
    // and new values are identical.
    if (newSelector != selector)
    {
      NotificationChain msgs = null;
      if (selector != null)
        msgs = ((InternalEObject)selector).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      if (newSelector != null)
        msgs = ((InternalEObject)newSelector).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      msgs = basicSetSelector(newSelector, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, newSelector, newSelector));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        // Inverse path from the child: clears the field and queues the event without detaching
        // again.
        return basicSetSelector(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getSelector();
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
        setSelector((Selector)newValue);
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
        setSelector((Selector)null);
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
        // Null means unset; there is no default selector.
        return selector != null;
    }
    return super.eIsSet(featureID);
  }

} //UpdateSelectorExpressionImpl
