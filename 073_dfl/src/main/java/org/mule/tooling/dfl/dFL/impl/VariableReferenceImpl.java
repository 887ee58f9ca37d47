/*
 * A variable expression that stores the referenced name as a plain string under feature ID 2, a
 * string rather than a link to a definition. setReference replaces the value and notifies. The
 * four reflective methods route ID 2 to it, while other IDs pass up to VariableImpl. The test
 * builds one with setReference("payload") and the serializer writes that name as it stands.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.VariableReference;

/**
 * Implementation of the model object VariableReference.
 */
public class VariableReferenceImpl extends VariableImpl implements VariableReference
{
  protected String reference = null;

  protected VariableReferenceImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getVariableReference();
  }

  @Override
  public String getReference()
  {
    return reference;
  }

  @Override
  public void setReference(String newReference)
  {
    // No equality check, so setting the same string again still fires a SET event.
    String oldReference = reference;
    reference = newReference;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, oldReference, reference));
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 2:
        return getReference();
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
        setReference((String)newValue);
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
        setReference(null);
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
        // Null alone counts as unset, and null is also what eUnset restores.
        return reference != null;
    }
    return super.eIsSet(featureID);
  }

} //VariableReferenceImpl
