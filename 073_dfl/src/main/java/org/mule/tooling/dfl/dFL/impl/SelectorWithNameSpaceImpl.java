/*
 * Selector that also holds one contained DeclaredNamespace as feature 1, on top of the name
 * attribute inherited as feature 0. setNamespace is the path for changes: it detaches the old
 * namespace, attaches the new one, writes the field through basicSetNamespace and dispatches all
 * notifications together. The reflective switches handle only feature 1 here. Feature 0 and any
 * other ID go up the superclass chain, where SelectorOrFunctionImpl serves the name.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.DeclaredNamespace;
import org.mule.tooling.dfl.dFL.SelectorWithNameSpace;

/**
 * Implementation of the model object SelectorWithNameSpace.
 */
public class SelectorWithNameSpaceImpl extends SelectorImpl implements SelectorWithNameSpace
{
  protected DeclaredNamespace namespace;

  protected SelectorWithNameSpaceImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getSelectorWithNameSpace();
  }

  @Override
  public DeclaredNamespace getNamespace()
  {
    return namespace;
  }

  /**
   * Writes the field only and chains a SET notification into msgs without sending it.
   * eInverseRemove calls it with null so the departing namespace gets no further inverse call.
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
    if (newNamespace != namespace)
    {
      NotificationChain msgs = null;
      // The inverse ID EOPPOSITE_FEATURE_BASE - 1 tells the namespace that its containing feature
      // here is 1, matching the ID used in basicSetNamespace and eInverseRemove. Changing one of
      // these without the others breaks the container link.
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
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 1:
        return basicSetNamespace(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 1:
        return getNamespace();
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
        setNamespace((DeclaredNamespace)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      case 1:
        setNamespace((DeclaredNamespace)null);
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
        return namespace != null;
    }
    return super.eIsSet(featureID);
  }

} //SelectorWithNameSpaceImpl
