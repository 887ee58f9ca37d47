/*
 * Holds the single text attribute of an import directive, its source, as feature 0, reachable both
 * through a typed getter and setter and through the reflective eGet, eSet, eUnset and eIsSet
 * switches. Other IDs go to DirectiveImpl, and ImportModuleOnlyImpl and ImportWithSubElementsImpl
 * number their own features from 1.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.ImportDirective;

/**
 * Implementation of the model object ImportDirective.
 */
public class ImportDirectiveImpl extends DirectiveImpl implements ImportDirective
{
  protected String source = null;

  protected ImportDirectiveImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getImportDirective();
  }

  @Override
  public String getSource()
  {
    return source;
  }

  @Override
  public void setSource(String newSource)
  {
    // There is no identity check, unlike the containment setters: every call notifies listeners,
    // even when the new string equals the old one.
    String oldSource = source;
    source = newSource;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldSource, source));
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getSource();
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
        setSource((String)newValue);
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
        setSource(null);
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
        // Null means unset; an empty string counts as set.
        return source != null;
    }
    return super.eIsSet(featureID);
  }

} //ImportDirectiveImpl
