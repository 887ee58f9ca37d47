/*
 * A header directive whose only state is the version text, stored as a string under feature ID 0
 * and reachable through setVersion and the reflective methods. The test builds it with
 * setVersion("%dw 2.0") and expects the serializer to write "%dw 2.0" unchanged, so the field
 * holds the whole directive token, marker included.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.VersionDirective;

/**
 * Implementation of the model object VersionDirective.
 */
public class VersionDirectiveImpl extends DirectiveImpl implements VersionDirective
{
  protected String version = null;

  protected VersionDirectiveImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getVersionDirective();
  }

  @Override
  public String getVersion()
  {
    return version;
  }

  @Override
  public void setVersion(String newVersion)
  {
    String oldVersion = version;
    version = newVersion;
    // Notifies on every call, whether or not the text changed.
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldVersion, version));
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getVersion();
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
        setVersion((String)newValue);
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
        setVersion(null);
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
        // Null means unset; eUnset writes null back through setVersion.
        return version != null;
    }
    return super.eIsSet(featureID);
  }

} //VersionDirectiveImpl
