/*
 * Holds a model element that extends ObjectElementImpl yet also carries the two features declared
 * for Expression, here at IDs 2 and 3. It adds three more contained children, expression,
 * condition and attributes, at IDs 4 to 6. Each containment setter sends inverse remove and add
 * calls to the old and new child, stores the field through its basicSet method and dispatches one
 * notification chain. The reflective methods route IDs 2 to 6 to these accessors and pass lower
 * IDs to the superclass. The two feature ID translation methods map IDs 2 and 3 to and from
 * Expression's numbering 0 and 1, so code working through Expression feature IDs reaches the right
 * fields.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.EnclosedObjectElement;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.FunctionCallArgs;

/**
 * Implementation of the model object EnclosedObjectElement.
 */
public class EnclosedObjectElementImpl extends ObjectElementImpl implements EnclosedObjectElement
{
  /**
   * Containment child at feature ID 2, which corresponds to Expression's feature 0.
   */
  protected FunctionCallArgs functionCallArgs;
  /**
   * Attribute at feature ID 3, which corresponds to Expression's feature 1; a string, so no
   * container link is kept.
   */
  protected String selectorModifier = null;
  /**
   * Containment child at feature ID 4; it has no counterpart in Expression.
   */
  protected Expression expression;
  /**
   * Containment child at feature ID 5; null means unset.
   */
  protected Expression condition;
  /**
   * Containment child at feature ID 6; null means unset.
   */
  protected Attributes attributes;

  protected EnclosedObjectElementImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getEnclosedObjectElement();
  }

  @Override
  public FunctionCallArgs getFunctionCallArgs()
  {
    return functionCallArgs;
  }

  /**
   * Replaces the field without any inverse call and, if listeners exist, records a SET for ID 2 in
   * msgs or in a new chain; the caller dispatches it.
   */
  public NotificationChain basicSetFunctionCallArgs(FunctionCallArgs newFunctionCallArgs, NotificationChain msgs)
  {
    FunctionCallArgs oldFunctionCallArgs = functionCallArgs;
    functionCallArgs = newFunctionCallArgs;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldFunctionCallArgs, newFunctionCallArgs);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setFunctionCallArgs(FunctionCallArgs newFunctionCallArgs)
  {
    // Same instance: no inverse calls, only a touch notification if anyone listens.
    if (newFunctionCallArgs != functionCallArgs)
    {
      NotificationChain msgs = null;
      // Detaching the old child before attaching the new one, both with EOPPOSITE_FEATURE_BASE
      // minus 2, lets the two steps and the SET share one chain.
      if (functionCallArgs != null)
        msgs = ((InternalEObject)functionCallArgs).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newFunctionCallArgs != null)
        msgs = ((InternalEObject)newFunctionCallArgs).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      msgs = basicSetFunctionCallArgs(newFunctionCallArgs, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newFunctionCallArgs, newFunctionCallArgs));
  }

  @Override
  public String getSelectorModifier()
  {
    return selectorModifier;
  }

  @Override
  public void setSelectorModifier(String newSelectorModifier)
  {
    // The old value is kept only for the notification; null is stored as is and later reads as
    // unset.
    String oldSelectorModifier = selectorModifier;
    selectorModifier = newSelectorModifier;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, oldSelectorModifier, selectorModifier));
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
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 4, oldExpression, newExpression);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setExpression(Expression newExpression)
  {
    // Identity comparison, so an equal but distinct Expression instance still goes through the
    // full detach and attach path.
    if (newExpression != expression)
    {
      NotificationChain msgs = null;
      if (expression != null)
        msgs = ((InternalEObject)expression).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
      if (newExpression != null)
        msgs = ((InternalEObject)newExpression).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 4, null, msgs);
      // Storing after both inverse calls means listeners see the new child in place when the
      // single dispatch runs.
      msgs = basicSetExpression(newExpression, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 4, newExpression, newExpression));
  }

  @Override
  public Expression getCondition()
  {
    return condition;
  }

  public NotificationChain basicSetCondition(Expression newCondition, NotificationChain msgs)
  {
    Expression oldCondition = condition;
    condition = newCondition;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 5, oldCondition, newCondition);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setCondition(Expression newCondition)
  {
    // Same pattern as the other containment setters, with EOPPOSITE_FEATURE_BASE minus 5
    // identifying the condition link to the child.
    if (newCondition != condition)
    {
      NotificationChain msgs = null;
      if (condition != null)
        msgs = ((InternalEObject)condition).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 5, null, msgs);
      if (newCondition != null)
        msgs = ((InternalEObject)newCondition).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 5, null, msgs);
      msgs = basicSetCondition(newCondition, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 5, newCondition, newCondition));
  }

  @Override
  public Attributes getAttributes()
  {
    return attributes;
  }

  public NotificationChain basicSetAttributes(Attributes newAttributes, NotificationChain msgs)
  {
    Attributes oldAttributes = attributes;
    attributes = newAttributes;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 6, oldAttributes, newAttributes);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setAttributes(Attributes newAttributes)
  {
    // The attributes child is linked under EOPPOSITE_FEATURE_BASE minus 6; a repeated assignment
    // sends only a touch notification.
    if (newAttributes != attributes)
    {
      NotificationChain msgs = null;
      if (attributes != null)
        msgs = ((InternalEObject)attributes).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 6, null, msgs);
      if (newAttributes != null)
        msgs = ((InternalEObject)newAttributes).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 6, null, msgs);
      msgs = basicSetAttributes(newAttributes, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 6, newAttributes, newAttributes));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // Clears whichever containment field the detached child held, through basicSet so nothing is
    // sent back to it; the string at ID 3 has no case, and lower IDs go to the superclass.
    switch (featureID)
    {
      case 2:
        return basicSetFunctionCallArgs(null, msgs);
      case 4:
        return basicSetExpression(null, msgs);
      case 5:
        return basicSetCondition(null, msgs);
      case 6:
        return basicSetAttributes(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    // IDs 2 to 6 are answered here; resolve and coreType are used only by the superclass for IDs 0
    // and 1.
    switch (featureID)
    {
      case 2:
        return getFunctionCallArgs();
      case 3:
        return getSelectorModifier();
      case 4:
        return getExpression();
      case 5:
        return getCondition();
      case 6:
        return getAttributes();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    // Each case casts newValue to the feature's type, so a wrong type throws ClassCastException
    // before any field changes.
    switch (featureID)
    {
      case 2:
        setFunctionCallArgs((FunctionCallArgs)newValue);
        return;
      case 3:
        setSelectorModifier((String)newValue);
        return;
      case 4:
        setExpression((Expression)newValue);
        return;
      case 5:
        setCondition((Expression)newValue);
        return;
      case 6:
        setAttributes((Attributes)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    // Unsetting a feature is the same as assigning null, which detaches a contained child.
    switch (featureID)
    {
      case 2:
        setFunctionCallArgs((FunctionCallArgs)null);
        return;
      case 3:
        setSelectorModifier(null);
        return;
      case 4:
        setExpression((Expression)null);
        return;
      case 5:
        setCondition((Expression)null);
        return;
      case 6:
        setAttributes((Attributes)null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    // A feature is set exactly when its field is non-null.
    switch (featureID)
    {
      case 2:
        return functionCallArgs != null;
      case 3:
        return selectorModifier != null;
      case 4:
        return expression != null;
      case 5:
        return condition != null;
      case 6:
        return attributes != null;
    }
    return super.eIsSet(featureID);
  }

  @Override
  public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass)
  {
    // Translates this class's feature IDs into Expression's numbering, for example 3 gives 1 for
    // selectorModifier, while IDs 4 to 6 give -1 because Expression has no such features.
    if (baseClass == Expression.class)
    {
      switch (derivedFeatureID)
      {
        case 2: return 0;
        case 3: return 1;
        default: return -1;
      }
    }
    return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
  }

  @Override
  public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass)
  {
    // The reverse of the mapping above: Expression's ID 0 gives 2 and ID 1 gives 3, and any other
    // base ID gives -1; classes other than Expression go to the superclass.
    if (baseClass == Expression.class)
    {
      switch (baseFeatureID)
      {
        case 0: return 2;
        case 1: return 3;
        default: return -1;
      }
    }
    return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
  }

} //EnclosedObjectElementImpl
