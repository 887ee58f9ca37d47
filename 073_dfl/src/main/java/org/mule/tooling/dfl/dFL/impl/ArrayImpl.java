/*
 * Models an array expression with two optional owned children: a head ArrayElement under feature
 * ID 2 and an ArrayPattern under feature ID 3. Each child has a basicSet method that swaps the
 * field and chains a notification, and a public setter that adds containment bookkeeping around
 * it. eInverseRemove calls the basicSet methods with null when a child is moved away. The
 * reflective switches route IDs 2 and 3 to the typed accessors and pass other IDs to
 * ExpressionImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.Array;
import org.mule.tooling.dfl.dFL.ArrayElement;
import org.mule.tooling.dfl.dFL.ArrayPattern;
import org.mule.tooling.dfl.dFL.DFLPackage;

/**
 * Implementation of the model object Array.
 */
public class ArrayImpl extends ExpressionImpl implements Array
{
  /**
   * Contained child; when set, its container is this array.
   */
  protected ArrayElement head;
  /**
   * Second contained child, independent of head, and either one may be null.
   */
  protected ArrayPattern pattern;

  protected ArrayImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getArray();
  }

  @Override
  public ArrayElement getHead()
  {
    return head;
  }

  /**
   * Makes no containment change: the caller must already have updated the child's container and
   * must dispatch the returned chain.
   */
  public NotificationChain basicSetHead(ArrayElement newHead, NotificationChain msgs)
  {
    ArrayElement oldHead = head;
    head = newHead;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldHead, newHead);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setHead(ArrayElement newHead)
  {
    // Example: replacing head a with b first detaches a so that its container becomes null, then
    // attaches b and removes it from any former container. Only then is the field assigned, and
    // all queued notifications are sent together.
    if (newHead != head)
    {
      NotificationChain msgs = null;
      if (head != null)
        msgs = ((InternalEObject)head).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newHead != null)
        msgs = ((InternalEObject)newHead).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetHead(newHead, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newHead, newHead));
  }

  @Override
  public ArrayPattern getPattern()
  {
    return pattern;
  }

  public NotificationChain basicSetPattern(ArrayPattern newPattern, NotificationChain msgs)
  {
    ArrayPattern oldPattern = pattern;
    pattern = newPattern;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldPattern, newPattern);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setPattern(ArrayPattern newPattern)
  {
    if (newPattern != pattern)
    {
      NotificationChain msgs = null;
      // EOPPOSITE_FEATURE_BASE - 3 names this array's feature 3 as the holding slot, because the
      // child has no opposite reference.
      if (pattern != null)
        msgs = ((InternalEObject)pattern).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      if (newPattern != null)
        msgs = ((InternalEObject)newPattern).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      msgs = basicSetPattern(newPattern, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, newPattern, newPattern));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      // Clearing through basicSet avoids a second inverse call into the child, which is already
      // leaving.
      case 2:
        return basicSetHead(null, msgs);
      case 3:
        return basicSetPattern(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 2:
        return getHead();
      case 3:
        return getPattern();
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
        setHead((ArrayElement)newValue);
        return;
      case 3:
        setPattern((ArrayPattern)newValue);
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
        // Unset goes through the setter, so the old child is released and a notification is sent
        // rather than the field just being cleared.
        setHead((ArrayElement)null);
        return;
      case 3:
        setPattern((ArrayPattern)null);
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
        // Set means a child is present, since there is no default other than null.
        return head != null;
      case 3:
        return pattern != null;
    }
    return super.eIsSet(featureID);
  }

} //ArrayImpl
