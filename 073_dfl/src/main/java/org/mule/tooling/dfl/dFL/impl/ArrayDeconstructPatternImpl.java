/*
 * Stores two strings of an array deconstruct pattern, head under feature ID 1 and tail under
 * feature ID 2, with change notifications and reflective access. Any other feature ID goes to
 * DeconstructPatternImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.ArrayDeconstructPattern;
import org.mule.tooling.dfl.dFL.DFLPackage;

/**
 * Implementation of the model object ArrayDeconstructPattern.
 */
public class ArrayDeconstructPatternImpl extends DeconstructPatternImpl implements ArrayDeconstructPattern
{
  /**
   * Plain string attributes rather than child objects, so no containment handling is needed; null
   * is the unset state.
   */
  protected String head = null;
  protected String tail = null;

  protected ArrayDeconstructPatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getArrayDeconstructPattern();
  }

  @Override
  public String getHead()
  {
    return head;
  }

  /**
   * Fires SET for ID 1 after assigning the field; setTail does the same for ID 2.
   */
  @Override
  public void setHead(String newHead)
  {
    String oldHead = head;
    head = newHead;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, oldHead, head));
  }

  @Override
  public String getTail()
  {
    return tail;
  }

  @Override
  public void setTail(String newTail)
  {
    String oldTail = tail;
    tail = newTail;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, oldTail, tail));
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 1:
        return getHead();
      case 2:
        return getTail();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      case 1:
        setHead((String)newValue);
        return;
      case 2:
        setTail((String)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      // Both unset cases go through the setters, so listeners see the change back to null.
      case 1:
        setHead(null);
        return;
      case 2:
        setTail(null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      case 1:
        // Each string counts as set exactly when it is non-null, so an empty string still counts
        // as set.
        return head != null;
      case 2:
        return tail != null;
    }
    return super.eIsSet(featureID);
  }

} //ArrayDeconstructPatternImpl
