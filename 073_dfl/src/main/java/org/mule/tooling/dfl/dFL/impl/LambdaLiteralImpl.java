/*
 * Models a lambda literal node with four contained features: a list of type expressions (2), a
 * list of function parameters (3), a return type (4) and a body expression (5). Lower IDs are left
 * to ExpressionImpl. The lists are created on first access and edited in place. The two single
 * children are replaced through setters that detach the old child, attach the new one and dispatch
 * all notifications as one batch. The reflective eGet, eSet, eUnset and eIsSet methods route these
 * IDs to the typed accessors.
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
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionParameter;
import org.mule.tooling.dfl.dFL.LambdaLiteral;
import org.mule.tooling.dfl.dFL.TypeExpression;

/**
 * Implementation of the model object LambdaLiteral.
 */
public class LambdaLiteralImpl extends ExpressionImpl implements LambdaLiteral
{
  /**
   * Created lazily by getTypes and stays null until first read, which eIsSet takes into account.
   */
  protected EList<TypeExpression> types;
  protected EList<FunctionParameter> fParameters;
  /**
   * Contained return type. It is null until set and again after eUnset(4).
   */
  protected TypeExpression retType;
  protected Expression expression;

  protected LambdaLiteralImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getLambdaLiteral();
  }

  @Override
  public EList<TypeExpression> getTypes()
  {
    if (types == null)
    {
      // The feature ID 2 passed here must match the ID used in eInverseRemove, so that removing a
      // child from this list reaches the right case.
      types = new EObjectContainmentEList<TypeExpression>(TypeExpression.class, this, 2);
    }
    return types;
  }

  @Override
  public EList<FunctionParameter> getFParameters()
  {
    if (fParameters == null)
    {
      fParameters = new EObjectContainmentEList<FunctionParameter>(FunctionParameter.class, this, 3);
    }
    return fParameters;
  }

  @Override
  public TypeExpression getRetType()
  {
    return retType;
  }

  /**
   * Low-level store for feature 4. It updates the field and adds a SET notification to the chain
   * only if listeners are attached; the caller handles the container links.
   */
  public NotificationChain basicSetRetType(TypeExpression newRetType, NotificationChain msgs)
  {
    TypeExpression oldRetType = retType;
    retType = newRetType;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 4, oldRetType, newRetType);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setRetType(TypeExpression newRetType)
  {
    // This is an identity comparison, so an equal but distinct TypeExpression still goes through
    // the full detach and attach path.
    if (newRetType != retType)
    {
      NotificationChain msgs = null;
      // The old child is told first that it leaves feature 4, so its container link is cleared
      // before the new child is attached.
      if (retType != null)
        msgs = ((InternalEObject)retType).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
      if (newRetType != null)
        msgs = ((InternalEObject)newRetType).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
      msgs = basicSetRetType(newRetType, msgs);
      // A single dispatch covers the whole chain, so listeners run only after the field already
      // holds the new value.
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 4, newRetType, newRetType));
  }

  @Override
  public Expression getExpression()
  {
    return expression;
  }

  public NotificationChain basicSetExpression(Expression newExpression, NotificationChain msgs)
  {
    Expression oldExpression = expression;
    expression = newExpression;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 5, oldExpression, newExpression);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  /**
   * Works like setRetType, but for feature 5. If the same instance is passed twice, it only sends
   * a SET notification whose old and new values match.
   */
  @Override
  public void setExpression(Expression newExpression)
  {
    if (newExpression != expression)
    {
      NotificationChain msgs = null;
      if (expression != null)
        msgs = ((InternalEObject)expression).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 5, null, msgs);
      if (newExpression != null)
        msgs = ((InternalEObject)newExpression).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 5, null, msgs);
      msgs = basicSetExpression(newExpression, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 5, newExpression, newExpression));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 2:
        // List features are removed from their list without calling back into the child; single
        // features are nulled through their basicSet methods.
        return ((InternalEList<?>)getTypes()).basicRemove(otherEnd, msgs);
      case 3:
        return ((InternalEList<?>)getFParameters()).basicRemove(otherEnd, msgs);
      case 4:
        return basicSetRetType(null, msgs);
      case 5:
        return basicSetExpression(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 2:
        return getTypes();
      case 3:
        return getFParameters();
      case 4:
        return getRetType();
      case 5:
        return getExpression();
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
        // Replaces the list contents: after the clear, each element of the collection is added and
        // becomes contained by this lambda.
        getTypes().clear();
        getTypes().addAll((Collection<? extends TypeExpression>)newValue);
        return;
      case 3:
        getFParameters().clear();
        getFParameters().addAll((Collection<? extends FunctionParameter>)newValue);
        return;
      case 4:
        setRetType((TypeExpression)newValue);
        return;
      case 5:
        setExpression((Expression)newValue);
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
        getTypes().clear();
        return;
      case 3:
        getFParameters().clear();
        return;
      case 4:
        setRetType((TypeExpression)null);
        return;
      case 5:
        setExpression((Expression)null);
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
        // Counts as set only when the list exists and has at least one element.
        return types != null && !types.isEmpty();
      case 3:
        return fParameters != null && !fParameters.isEmpty();
      case 4:
        return retType != null;
      case 5:
        return expression != null;
    }
    return super.eIsSet(featureID);
  }

} //LambdaLiteralImpl
