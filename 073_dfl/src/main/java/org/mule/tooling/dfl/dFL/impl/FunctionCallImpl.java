/*
 * Models a named call expression with a list of type arguments and a list of argument expressions,
 * stored at feature IDs 2, 3 and 4; other IDs go to ExpressionImpl. Both lists are containment
 * lists that their getters create on first use, and the name is a plain attribute whose setter
 * fires a SET notification. The reflective methods switch on these IDs. Because the type also
 * implements SelectorOrFunction, the two ID-mapping methods at the end translate between that
 * interface's feature 0 and this class's feature 2.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.mule.tooling.dfl.dFL.SelectorOrFunction;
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
import org.mule.tooling.dfl.dFL.FunctionCall;
import org.mule.tooling.dfl.dFL.TypeExpression;

/**
 * Implementation of the model object FunctionCall.
 */
public class FunctionCallImpl extends ExpressionImpl implements FunctionCall
{
  protected String name = null;
  protected EList<TypeExpression> typeParameters;
  protected EList<Expression> parameters;

  protected FunctionCallImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getFunctionCall();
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
    // The notification is built only when something is listening, and the old value is captured
    // first so listeners get both values.
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, oldName, name));
  }

  @Override
  public EList<TypeExpression> getTypeParameters()
  {
    if (typeParameters == null)
    {
      // Feature ID 3 ties this list's notifications and inverse removals to the case 3 branches.
      typeParameters = new EObjectContainmentEList<TypeExpression>(TypeExpression.class, this, 3);
    }
    return typeParameters;
  }

  @Override
  public EList<Expression> getParameters()
  {
    if (parameters == null)
    {
      parameters = new EObjectContainmentEList<Expression>(Expression.class, this, 4);
    }
    return parameters;
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      case 3:
        return ((InternalEList<?>)getTypeParameters()).basicRemove(otherEnd, msgs);
      case 4:
        return ((InternalEList<?>)getParameters()).basicRemove(otherEnd, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 2:
        return getName();
      case 3:
        return getTypeParameters();
      case 4:
        return getParameters();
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
        setName((String)newValue);
        return;
      case 3:
        getTypeParameters().clear();
        getTypeParameters().addAll((Collection<? extends TypeExpression>)newValue);
        return;
      case 4:
        // Replacing a list clears it and then adds every element of newValue, which must be a
        // Collection of Expression. A value that is not a collection fails with ClassCastException
        // at the cast.
        getParameters().clear();
        getParameters().addAll((Collection<? extends Expression>)newValue);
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
        setName(null);
        return;
      case 3:
        getTypeParameters().clear();
        return;
      case 4:
        getParameters().clear();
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
        // The name counts as set whenever it is non-null, while the lists count only when
        // non-empty.
        return name != null;
      case 3:
        return typeParameters != null && !typeParameters.isEmpty();
      case 4:
        return parameters != null && !parameters.isEmpty();
    }
    return super.eIsSet(featureID);
  }

  @Override
  public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass)
  {
    if (baseClass == SelectorOrFunction.class)
    {
      switch (derivedFeatureID)
      {
        // Maps this class's name feature (2) to feature 0 of SelectorOrFunction, so code written
        // against that interface reaches the same name. Every other ID returns -1, meaning there
        // is no counterpart.
        case 2: return 0;
        default: return -1;
      }
    }
    return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
  }

  @Override
  public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass)
  {
    if (baseClass == SelectorOrFunction.class)
    {
      switch (baseFeatureID)
      {
        // The reverse lookup maps SelectorOrFunction feature 0 back to 2, so an access through the
        // interface's ID resolves to getName.
        case 0: return 2;
        default: return -1;
      }
    }
    return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
  }

} //FunctionCallImpl
