/*
 * Holds up to three contained children, a Content at feature 0, a Header at feature 1 and a
 * HeaderSeparator at feature 2, each independently optional. Every child is set through the same
 * path: the public setter updates the containment of the outgoing and incoming child, the basicSet
 * method assigns the field and queues a notification, and one dispatch delivers the batch.
 * Reflective eGet, eSet, eUnset and eIsSet map feature IDs 0 to 2 onto these members and pass any
 * other ID to the superclass.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.HeaderSeparator;

/**
 * Implementation of the model object Body.
 */
public class BodyImpl extends MinimalEObjectImpl.Container implements Body
{
  /**
   * Fields for features 0, 1 and 2; null means the part is absent, which is also what eIsSet
   * reports as unset.
   */
  protected Content content;
  protected Header header;
  protected HeaderSeparator separator;

  protected BodyImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getBody();
  }

  @Override
  public Content getContent()
  {
    return content;
  }

  /**
   * Used both by setContent and by eInverseRemove; it never calls back into the child, which keeps
   * the inverse handshake from looping.
   */
  public NotificationChain basicSetContent(Content newContent, NotificationChain msgs)
  {
    Content oldContent = content;
    content = newContent;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldContent, newContent);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setContent(Content newContent)
  {
    // The identity check skips all containment work when the same Content is passed again;
    // otherwise the old child is released and the new one claimed under EOPPOSITE_FEATURE_BASE - 0
    // before the field changes.
    if (newContent != content)
    {
      NotificationChain msgs = null;
      if (content != null)
        msgs = ((InternalEObject)content).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      if (newContent != null)
        msgs = ((InternalEObject)newContent).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      msgs = basicSetContent(newContent, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, newContent, newContent));
  }

  @Override
  public Header getHeader()
  {
    return header;
  }

  /**
   * Mirrors basicSetContent for feature 1; with no listeners attached it only assigns the field
   * and returns msgs unchanged.
   */
  public NotificationChain basicSetHeader(Header newHeader, NotificationChain msgs)
  {
    Header oldHeader = header;
    header = newHeader;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldHeader, newHeader);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setHeader(Header newHeader)
  {
    // Same sequence keyed on feature 1: release the old header, claim the new one, assign, then
    // dispatch the chain if any step produced notifications.
    if (newHeader != header)
    {
      NotificationChain msgs = null;
      if (header != null)
        msgs = ((InternalEObject)header).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      if (newHeader != null)
        msgs = ((InternalEObject)newHeader).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      msgs = basicSetHeader(newHeader, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, newHeader, newHeader));
  }

  @Override
  public HeaderSeparator getSeparator()
  {
    return separator;
  }

  public NotificationChain basicSetSeparator(HeaderSeparator newSeparator, NotificationChain msgs)
  {
    HeaderSeparator oldSeparator = separator;
    separator = newSeparator;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldSeparator, newSeparator);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setSeparator(HeaderSeparator newSeparator)
  {
    // Same sequence for feature 2; passing null only releases the current separator.
    if (newSeparator != separator)
    {
      NotificationChain msgs = null;
      if (separator != null)
        msgs = ((InternalEObject)separator).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newSeparator != null)
        msgs = ((InternalEObject)newSeparator).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetSeparator(newSeparator, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newSeparator, newSeparator));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // Reached when one of the three children is moved into another container; only the matching
    // field is cleared here.
    switch (featureID)
    {
      case 0:
        return basicSetContent(null, msgs);
      case 1:
        return basicSetHeader(null, msgs);
      case 2:
        return basicSetSeparator(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getContent();
      case 1:
        return getHeader();
      case 2:
        return getSeparator();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      // newValue is cast to the feature's type, so a value of the wrong type fails with
      // ClassCastException before anything changes.
      case 0:
        setContent((Content)newValue);
        return;
      case 1:
        setHeader((Header)newValue);
        return;
      case 2:
        setSeparator((HeaderSeparator)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      // Unsetting a child goes through the public setter with null, so the released child no
      // longer has this object as its container.
      case 0:
        setContent((Content)null);
        return;
      case 1:
        setHeader((Header)null);
        return;
      case 2:
        setSeparator((HeaderSeparator)null);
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
        return content != null;
      case 1:
        return header != null;
      case 2:
        return separator != null;
    }
    return super.eIsSet(featureID);
  }

} //BodyImpl
