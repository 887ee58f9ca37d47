/*
 * Represents a boolean literal that also carries a contained FunctionCallArgs at feature 0, a
 * selectorModifier string at feature 1 and the boolean value at feature 2. Only feature 0 is a
 * child object, so only it takes part in containment handshakes and eInverseRemove; the string and
 * boolean are plain attributes whose setters just assign and notify. The two feature-ID
 * translation methods at the end tell EMF that features 0 and 1 sit at the same positions in the
 * LiteralValue and Expression views of this class, while the value has no counterpart there.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.LiteralValue;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.BooleanLiteral;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.FunctionCallArgs;

/**
 * Implementation of the model object BooleanLiteral.
 */
public class BooleanLiteralImpl extends KeyExpressionImpl implements BooleanLiteral
{
  protected FunctionCallArgs functionCallArgs;
  /**
   * Defaults for the two attributes; eUnset restores exactly these values, so eIsSet treats a null
   * modifier and a false value as unset.
   */
  protected String selectorModifier = null;
  protected boolean value = false;

  protected BooleanLiteralImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getBooleanLiteral();
  }

  @Override
  public FunctionCallArgs getFunctionCallArgs()
  {
    return functionCallArgs;
  }

  public NotificationChain basicSetFunctionCallArgs(FunctionCallArgs newFunctionCallArgs, NotificationChain msgs)
  {
    FunctionCallArgs oldFunctionCallArgs = functionCallArgs;
    functionCallArgs = newFunctionCallArgs;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 0, oldFunctionCallArgs, newFunctionCallArgs);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setFunctionCallArgs(FunctionCallArgs newFunctionCallArgs)
  {
    // Releases the old argument child and claims the new one under EOPPOSITE_FEATURE_BASE - 0
    // before assigning, then dispatches all queued notifications once.
    if (newFunctionCallArgs != functionCallArgs)
    {
      NotificationChain msgs = null;
      if (functionCallArgs != null)
        msgs = ((InternalEObject)functionCallArgs).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      if (newFunctionCallArgs != null)
        msgs = ((InternalEObject)newFunctionCallArgs).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      msgs = basicSetFunctionCallArgs(newFunctionCallArgs, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, newFunctionCallArgs, newFunctionCallArgs));
  }

  @Override
  public String getSelectorModifier()
  {
    return selectorModifier;
  }

  @Override
  public void setSelectorModifier(String newSelectorModifier)
  {
    // There is no equality check here, so every call notifies listeners, even when the new string
    // equals the old one.
    String oldSelectorModifier = selectorModifier;
    selectorModifier = newSelectorModifier;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, oldSelectorModifier, selectorModifier));
  }

  @Override
  public boolean isValue()
  {
    return value;
  }

  @Override
  public void setValue(boolean newValue)
  {
    // Also notifies on every call; the notification carries the old and new boolean, for example
    // false then true.
    boolean oldValue = value;
    value = newValue;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, oldValue, value));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 0:
        return basicSetFunctionCallArgs(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getFunctionCallArgs();
      case 1:
        return getSelectorModifier();
      case 2:
        return isValue();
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
        setFunctionCallArgs((FunctionCallArgs)newValue);
        return;
      case 1:
        setSelectorModifier((String)newValue);
        return;
      case 2:
        // The cast unboxes, so newValue must be a non-null Boolean or a NullPointerException is
        // thrown.
        setValue((Boolean)newValue);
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
        setFunctionCallArgs((FunctionCallArgs)null);
        return;
      case 1:
        setSelectorModifier(null);
        return;
      case 2:
        setValue(false);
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
        return functionCallArgs != null;
      case 1:
        return selectorModifier != null;
      case 2:
        // True only when value is true, because false is the default that eUnset restores.
        return value != false;
    }
    return super.eIsSet(featureID);
  }

  @Override
  public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass)
  {
    // For LiteralValue and Expression, IDs 0 and 1 map to themselves and anything else, such as
    // the value at 2, maps to -1, meaning the feature has no counterpart in that type.
    if (baseClass == LiteralValue.class)
    {
      switch (derivedFeatureID)
      {
        case 0: return 0;
        case 1: return 1;
        default: return -1;
      }
    }
    if (baseClass == Expression.class)
    {
      switch (derivedFeatureID)
      {
        case 0: return 0;
        case 1: return 1;
        default: return -1;
      }
    }
    // Any other class is left to KeyExpressionImpl to translate.
    return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
  }

  @Override
  public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass)
  {
    // The inverse mapping uses the same table: base ID 1 from either type becomes derived ID 1,
    // and base ID 2 yields -1.
    if (baseClass == LiteralValue.class)
    {
      switch (baseFeatureID)
      {
        case 0: return 0;
        case 1: return 1;
        default: return -1;
      }
    }
    if (baseClass == Expression.class)
    {
      switch (baseFeatureID)
      {
        case 0: return 0;
        case 1: return 1;
        default: return -1;
      }
    }
    return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
  }

} //BooleanLiteralImpl
