/*
 * Models a named function declaration whose body is a contained LambdaLiteral, with feature 0 for
 * the name and feature 1 for the function. setFunction detaches the old lambda, attaches the new
 * one and then records it with basicSetFunction, collecting every resulting notification in one
 * chain that is dispatched at the end. When the lambda is moved to another container,
 * eInverseRemove calls basicSetFunction(null), so the field is cleared without a second round of
 * inverse calls.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.FunctionDirective;
import org.mule.tooling.dfl.dFL.LambdaLiteral;

/**
 * Implementation of the model object FunctionDirective.
 */
public class FunctionDirectiveImpl extends DirectiveImpl implements FunctionDirective
{
  protected String name = null;
  protected LambdaLiteral function;

  protected FunctionDirectiveImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getFunctionDirective();
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public void setName(String newName)
  {
    String oldName = name;
    name = newName;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name));
  }

  @Override
  public LambdaLiteral getFunction()
  {
    return function;
  }

  /**
   * Only assigns the field and appends a SET notification to msgs, creating the chain if msgs is
   * null. It does no inverse bookkeeping, so callers must handle the lambda's container
   * themselves, as setFunction and eInverseRemove do.
   */
  public NotificationChain basicSetFunction(LambdaLiteral newFunction, NotificationChain msgs)
  {
    LambdaLiteral oldFunction = function;
    function = newFunction;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldFunction, newFunction);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setFunction(LambdaLiteral newFunction)
  {
    // A different object runs the full detach and attach path. Setting the same lambda again
    // changes nothing but still sends a SET notification whose old and new values are equal.
    if (newFunction != function)
    {
      NotificationChain msgs = null;
      // EOPPOSITE_FEATURE_BASE - 1 tells the lambda it is contained through this object's feature
      // 1, so its container link is cleared here and set on the new value below.
      if (function != null)
        msgs = ((InternalEObject)function).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      if (newFunction != null)
        msgs = ((InternalEObject)newFunction).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
      msgs = basicSetFunction(newFunction, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1, newFunction, newFunction));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 1:
        return basicSetFunction(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 0:
        return getName();
      case 1:
        return getFunction();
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
        setName((String)newValue);
        return;
      case 1:
        setFunction((LambdaLiteral)newValue);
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
        setName(null);
        return;
      case 1:
        setFunction((LambdaLiteral)null);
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
        return name != null;
      case 1:
        return function != null;
    }
    return super.eIsSet(featureID);
  }

} //FunctionDirectiveImpl
