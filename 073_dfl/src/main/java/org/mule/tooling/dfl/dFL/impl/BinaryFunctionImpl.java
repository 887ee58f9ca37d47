/*
 * Models an expression node with four features numbered 2 to 5: a contained element Expression, a
 * contained functionName Variable, a contained list of TypeExpression type parameters and a
 * contained ClojureOperatorOrOrExpression function. Feature IDs below 2, and any unknown IDs, are
 * not handled here and pass to ExpressionImpl. Each single-valued feature uses the same setter
 * pattern: setX fixes up containment on the old and new child, basicSetX swaps the field and
 * queues a notification, and the combined chain is dispatched once. The reflective methods switch
 * on the feature ID and call these setters or the lazy list getter.
 */
package org.mule.tooling.dfl.dFL.impl;

import java.util.Collection;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.ClojureOperatorOrOrExpression;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dfl.dFL.Variable;

/**
 * Implementation of the model object BinaryFunction.
 */
public class BinaryFunctionImpl extends ExpressionImpl implements BinaryFunction
{
  /**
   * The four fields below hold features 2 through 5 in declaration order; each is null until set,
   * and the list is created on first access.
   */
  protected Expression element;
  protected Variable functionName;
  protected EList<TypeExpression> typeParameters;
  protected ClojureOperatorOrOrExpression function;

  protected BinaryFunctionImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getBinaryFunction();
  }

  @Override
  public Expression getElement()
  {
    return element;
  }

  /**
   * Assigns element and records a SET notification for feature 2 in msgs without touching
   * containment; setElement and eInverseRemove both call it.
   */
  public NotificationChain basicSetElement(Expression newElement, NotificationChain msgs)
  {
    Expression oldElement = element;
    element = newElement;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldElement, newElement);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setElement(Expression newElement)
  {
    // When the element really changes, the old one is detached and the new one attached before the
    // field is assigned, so a child is never left claimed by two owners; passing the same instance
    // again only sends a touch notification with equal old and new values.
    if (newElement != element)
    {
      NotificationChain msgs = null;
      if (element != null)
        msgs = ((InternalEObject)element).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newElement != null)
        msgs = ((InternalEObject)newElement).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetElement(newElement, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newElement, newElement));
  }

  @Override
  public Variable getFunctionName()
  {
    return functionName;
  }

  public NotificationChain basicSetFunctionName(Variable newFunctionName, NotificationChain msgs)
  {
    Variable oldFunctionName = functionName;
    functionName = newFunctionName;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldFunctionName, newFunctionName);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setFunctionName(Variable newFunctionName)
  {
    // Same pattern as setElement, keyed on feature 3, so the Variable is owned by this node once
    // set.
    if (newFunctionName != functionName)
    {
      NotificationChain msgs = null;
      if (functionName != null)
        msgs = ((InternalEObject)functionName).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      if (newFunctionName != null)
        msgs = ((InternalEObject)newFunctionName).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      msgs = basicSetFunctionName(newFunctionName, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, newFunctionName, newFunctionName));
  }

  @Override
  public EList<TypeExpression> getTypeParameters()
  {
    if (typeParameters == null)
    {
      // Lazily created containment list for feature 4; its elements are owned by this node in list
      // order.
      typeParameters = new EObjectContainmentEList<TypeExpression>(TypeExpression.class, this, 4);
    }
    return typeParameters;
  }

  @Override
  public ClojureOperatorOrOrExpression getFunction()
  {
    return function;
  }

  public NotificationChain basicSetFunction(ClojureOperatorOrOrExpression newFunction, NotificationChain msgs)
  {
    ClojureOperatorOrOrExpression oldFunction = function;
    function = newFunction;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 5, oldFunction, newFunction);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setFunction(ClojureOperatorOrOrExpression newFunction)
  {
    // Same pattern for feature 5; passing null detaches the current function and leaves the field
    // null.
    if (newFunction != function)
    {
      NotificationChain msgs = null;
      if (function != null)
        msgs = ((InternalEObject)function).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 5, null, msgs);
      if (newFunction != null)
        msgs = ((InternalEObject)newFunction).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 5, null, msgs);
      msgs = basicSetFunction(newFunction, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 5, newFunction, newFunction));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // Called when another container takes a child away: single features just clear their field,
    // while feature 4 removes only that one child from the list.
    switch (featureID)
    {
      case 2:
        return basicSetElement(null, msgs);
      case 3:
        return basicSetFunctionName(null, msgs);
      case 4:
        return ((InternalEList<?>)getTypeParameters()).basicRemove(otherEnd, msgs);
      case 5:
        return basicSetFunction(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 2:
        return getElement();
      case 3:
        return getFunctionName();
      case 4:
        return getTypeParameters();
      case 5:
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
      case 2:
        setElement((Expression)newValue);
        return;
      case 3:
        setFunctionName((Variable)newValue);
        return;
      case 4:
        // Replaces the whole parameter list; newValue must be a Collection of TypeExpression, and
        // each element added becomes contained here.
        getTypeParameters().clear();
        getTypeParameters().addAll((Collection<? extends TypeExpression>)newValue);
        return;
      case 5:
        setFunction((ClojureOperatorOrOrExpression)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      // Unsetting a single feature goes through its setter with null, so containment and
      // notifications stay consistent; the list is emptied instead.
      case 2:
        setElement((Expression)null);
        return;
      case 3:
        setFunctionName((Variable)null);
        return;
      case 4:
        getTypeParameters().clear();
        return;
      case 5:
        setFunction((ClojureOperatorOrOrExpression)null);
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
        return element != null;
      case 3:
        return functionName != null;
      case 4:
        // A created but empty list still reads as unset.
        return typeParameters != null && !typeParameters.isEmpty();
      case 5:
        return function != null;
    }
    return super.eIsSet(featureID);
  }

} //BinaryFunctionImpl
