/*
 * Implements the two features every expression node has: a contained FunctionCallArgs child at
 * feature ID 0 and a string selectorModifier at ID 1. The classes in this package that extend it
 * number their own features from 2. setFunctionCallArgs keeps the child's container link in step
 * with inverse remove and add calls, stores the field through basicSetFunctionCallArgs and
 * dispatches the batched notifications once. The reflective methods handle IDs 0 and 1 and pass
 * any other ID to ArrayElementImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionCallArgs;

/**
 * Implementation of the model object Expression.
 */
public class ExpressionImpl extends ArrayElementImpl implements Expression
{
  /**
   * Containment child at feature ID 0; null means no arguments are attached.
   */
  protected FunctionCallArgs functionCallArgs;
  /**
   * Attribute at feature ID 1; a string, so changing it touches no container link.
   */
  protected String selectorModifier = null;

  protected ExpressionImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getExpression();
  }

  @Override
  public FunctionCallArgs getFunctionCallArgs()
  {
    return functionCallArgs;
  }

  /**
   * Stores the field with no inverse call and, if listeners exist, adds a SET for ID 0 to msgs or
   * starts a chain when msgs is null; the caller must dispatch the returned chain.
   */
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
    // Identity comparison: the same instance yields only a touch notification, with no detach or
    // attach.
    if (newFunctionCallArgs != functionCallArgs)
    {
      NotificationChain msgs = null;
      // EOPPOSITE_FEATURE_BASE minus 0 names this containment to the child being detached, and
      // then to the new child being attached.
      if (functionCallArgs != null)
        msgs = ((InternalEObject)functionCallArgs).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      if (newFunctionCallArgs != null)
        msgs = ((InternalEObject)newFunctionCallArgs).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 0, null, msgs);
      // Storing after both inverse calls lets one dispatch deliver the detach, attach and SET
      // together.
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
    // No inverse calls are needed for a string; the SET notification carries the previous value so
    // listeners can compare.
    String oldSelectorModifier = selectorModifier;
    selectorModifier = newSelectorModifier;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, oldSelectorModifier, selectorModifier));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // Reached when the arguments child is detached; it clears the field through basicSet without
    // calling back, and other IDs go to the superclass.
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
    // resolve and coreType are used only by the superclass; IDs 0 and 1 return the stored values
    // directly.
    switch (featureID)
    {
      case 0:
        return getFunctionCallArgs();
      case 1:
        return getSelectorModifier();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    // Each case casts newValue to its feature's type, so a wrong type throws ClassCastException.
    switch (featureID)
    {
      case 0:
        setFunctionCallArgs((FunctionCallArgs)newValue);
        return;
      case 1:
        setSelectorModifier((String)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    // Unsetting assigns null; for ID 0 that also detaches the current arguments child.
    switch (featureID)
    {
      case 0:
        setFunctionCallArgs((FunctionCallArgs)null);
        return;
      case 1:
        setSelectorModifier(null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    // A feature counts as set exactly when its field is non-null, so an assigned null reads as
    // unset.
    switch (featureID)
    {
      case 0:
        return functionCallArgs != null;
      case 1:
        return selectorModifier != null;
    }
    return super.eIsSet(featureID);
  }

} //ExpressionImpl
