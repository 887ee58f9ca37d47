/*
 * Keeps an ordered list of AttributeType children owned by this object under feature ID 0,
 * reachable through the typed getter and through EMF's reflective eGet, eSet, eUnset and eIsSet.
 * The list is built lazily, so the reflective read and write paths go through getAttributes(),
 * while eIsSet reads the field so that answering a query never creates a list.
 */
package org.mule.tooling.dfl.dFL.impl;

import java.util.Collection;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.mule.tooling.dfl.dFL.AttributeType;
import org.mule.tooling.dfl.dFL.AttributeTypes;
import org.mule.tooling.dfl.dFL.DFLPackage;

/**
 * Implementation of the model object AttributeTypes.
 */
public class AttributeTypesImpl extends MinimalEObjectImpl.Container implements AttributeTypes
{
  protected EList<AttributeType> attributes;

  protected AttributeTypesImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getAttributeTypes();
  }

  @Override
  public EList<AttributeType> getAttributes()
  {
    if (attributes == null)
    {
      // Adding to this containment list makes this object the container of each AttributeType; 0
      // is the feature ID stamped on its notifications.
      attributes = new EObjectContainmentEList<AttributeType>(AttributeType.class, this, 0);
    }
    return attributes;
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        // Reached when a contained AttributeType moves to another container, so it leaves this
        // list without triggering a second inverse update.
        return ((InternalEList<?>)getAttributes()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getAttributes();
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
        // Clearing before addAll makes eSet a full replacement: setting {c} over {a,b} leaves {c},
        // not {a,b,c}.
        getAttributes().clear();
        getAttributes().addAll((Collection<? extends AttributeType>)newValue);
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
        getAttributes().clear();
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
        return attributes != null && !attributes.isEmpty();
    }
    return super.eIsSet(featureID);
  }

} //AttributeTypesImpl
