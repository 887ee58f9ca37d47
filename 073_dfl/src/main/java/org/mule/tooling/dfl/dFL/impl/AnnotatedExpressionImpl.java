/*
 * Holds an expression node that carries a list of annotations and one wrapped expression, both
 * owned as children of this node. Typed getters and setters keep EMF containment links and change
 * notifications in step. The reflective eGet, eSet, eUnset and eIsSet switches route feature ID 2
 * (annotations) and ID 3 (expression) to them and pass any other ID to ExpressionImpl.
 * eInverseRemove is the path by which a child leaving this node clears the matching slot.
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
import org.mule.tooling.dfl.dFL.AnnotatedExpression;
import org.mule.tooling.dfl.dFL.Annotation;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Expression;

/**
 * Implementation of the model object AnnotatedExpression.
 */
public class AnnotatedExpressionImpl extends ExpressionImpl implements AnnotatedExpression
{
  /**
   * Created lazily by getAnnotations and null until first read; eIsSet treats null the same as an
   * empty list.
   */
  protected EList<Annotation> annotations;
  /**
   * Contained child, set through setExpression so that the child's container points back at this
   * node.
   */
  protected Expression expression;

  protected AnnotatedExpressionImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getAnnotatedExpression();
  }

  @Override
  public EList<Annotation> getAnnotations()
  {
    if (annotations == null)
    {
      // The containment list records feature ID 2, so an Annotation added here gets this node as
      // its container and is detached from any previous container.
      annotations = new EObjectContainmentEList<Annotation>(Annotation.class, this, 2);
    }
    return annotations;
  }

  @Override
  public Expression getExpression()
  {
    return expression;
  }

  /**
   * Stores the reference and, when listeners exist, appends a SET notification for feature ID 3 to
   * msgs, or starts a chain with it when msgs is null. It does no containment bookkeeping and
   * dispatches nothing, leaving both to the caller.
   */
  public NotificationChain basicSetExpression(Expression newExpression, NotificationChain msgs)
  {
    Expression oldExpression = expression;
    expression = newExpression;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldExpression, newExpression);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setExpression(Expression newExpression)
  {
    // Only a real change touches containment: the old child is released, the new one is adopted
    // and leaves any former container, then the field is set and all queued notifications go out
    // in one dispatch. Setting the same object again still emits a SET notification whose old and
    // new values are equal.
    if (newExpression != expression)
    {
      NotificationChain msgs = null;
      // EOPPOSITE_FEATURE_BASE - 3 tells the child it was held by this node's feature 3, a
      // containment with no opposite reference on the child.
      if (expression != null)
        msgs = ((InternalEObject)expression).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      if (newExpression != null)
        msgs = ((InternalEObject)newExpression).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
      msgs = basicSetExpression(newExpression, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3, newExpression, newExpression));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // Called when a contained child is moved away: case 2 drops it from the list, and case 3
    // clears the expression slot without calling back into the child.
    switch (featureID)
    {
      case 2:
        return ((InternalEList<?>)getAnnotations()).basicRemove(otherEnd, msgs);
      case 3:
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
        return getAnnotations();
      case 3:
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
        // The list is emptied first, so eSet(2, list) leaves exactly the given annotations in
        // their order; newValue must be a Collection of Annotation or the cast fails.
        getAnnotations().clear();
        getAnnotations().addAll((Collection<? extends Annotation>)newValue);
        return;
      case 3:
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
        getAnnotations().clear();
        return;
      case 3:
        // Routed through setExpression so the previous child is released and listeners are
        // notified, rather than the field just being nulled.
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
        // A list that was never read (null) and an empty list both count as unset.
        return annotations != null && !annotations.isEmpty();
      case 3:
        return expression != null;
    }
    return super.eIsSet(featureID);
  }

} //AnnotatedExpressionImpl
