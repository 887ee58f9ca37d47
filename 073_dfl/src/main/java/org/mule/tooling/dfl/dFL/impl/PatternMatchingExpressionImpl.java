/*
 * Models one pattern-matching expression node: a contained element expression, a contained list of
 * pattern objects and an optional variable name. These are reachable through typed accessors and
 * through the reflective eGet, eSet, eUnset and eIsSet switches keyed by feature IDs 2, 3 and 4;
 * any other ID goes to ExpressionImpl. Containment changes pass through setElement,
 * basicSetElement and the containment list so each child's container link and the change
 * notifications stay in step. Notifications are built only when eNotificationRequired reports
 * listeners.
 */
package org.mule.tooling.dfl.dFL.impl;

import java.util.Collection;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.PatternMatchingExpression;

/**
 * Implementation of the model object PatternMatchingExpression.
 */
public class PatternMatchingExpressionImpl extends ExpressionImpl implements PatternMatchingExpression
{
  protected Expression element;
  /**
   * Stays null until the first getPatterns call; eIsSet treats that the same as an empty list.
   */
  protected EList<EObject> patterns;
  protected String variable = null;

  protected PatternMatchingExpressionImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getPatternMatchingExpression();
  }

  @Override
  public Expression getElement()
  {
    return element;
  }

  /**
   * Writes the field without touching any child's container link and appends a SET notification
   * for feature 2 to msgs. It returns the chain, a new one if msgs was null, for the caller to
   * dispatch; eInverseRemove uses it with null when the child is detached.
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
    // For a different object, the old child is detached and the new one attached before the field
    // is written, so all notifications go out in one dispatch. Passing the current object again
    // still fires a SET whose old and new values match.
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
  public EList<EObject> getPatterns()
  {
    if (patterns == null)
    {
      // Feature ID 3 ties the list to this object as container, so each EObject added to it
      // becomes contained here.
      patterns = new EObjectContainmentEList<EObject>(EObject.class, this, 3);
    }
    return patterns;
  }

  @Override
  public String getVariable()
  {
    return variable;
  }

  @Override
  public void setVariable(String newVariable)
  {
    String oldVariable = variable;
    variable = newVariable;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 4, oldVariable, variable));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // Runs when a contained child leaves this object: the single element slot is simply cleared,
    // and a pattern is removed from the list without calling back into it.
    switch (featureID)
    {
      case 2:
        return basicSetElement(null, msgs);
      case 3:
        return ((InternalEList<?>)getPatterns()).basicRemove(otherEnd, msgs);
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
        return getPatterns();
      case 4:
        return getVariable();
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
        // Replaces the whole list: clear, then add every element of newValue, which must be a
        // Collection of EObjects.
        getPatterns().clear();
        getPatterns().addAll((Collection<? extends EObject>)newValue);
        return;
      case 4:
        setVariable((String)newValue);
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
        setElement((Expression)null);
        return;
      case 3:
        getPatterns().clear();
        return;
      case 4:
        setVariable(null);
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
        // An empty pattern list counts as unset, just like a list that was never created.
        return patterns != null && !patterns.isEmpty();
      case 4:
        return variable != null;
    }
    return super.eIsSet(featureID);
  }

} //PatternMatchingExpressionImpl
