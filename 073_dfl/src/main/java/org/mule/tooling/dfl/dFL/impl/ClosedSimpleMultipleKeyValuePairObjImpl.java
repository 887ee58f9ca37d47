/*
 * An expression node that owns a single object pattern in feature ID 2 and inherits everything
 * else from ExpressionImpl. Replacing the pattern releases the old child, claims the new one and
 * records the field change, then sends all resulting notifications in one dispatch. Only ID 2 is
 * handled by the reflective methods; every other ID is passed up the hierarchy.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.mule.tooling.dfl.dFL.ClosedSimpleMultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.ObjectPattern;

/**
 * Implementation of the model object ClosedSimpleMultipleKeyValuePairObj.
 */
public class ClosedSimpleMultipleKeyValuePairObjImpl extends ExpressionImpl implements ClosedSimpleMultipleKeyValuePairObj
{
  /**
   * Feature ID 2; eIsSet treats null as unset.
   */
  protected ObjectPattern pattern;

  protected ClosedSimpleMultipleKeyValuePairObjImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getClosedSimpleMultipleKeyValuePairObj();
  }

  @Override
  public ObjectPattern getPattern()
  {
    return pattern;
  }

  /**
   * The raw step: it writes the field, and when observers are listening it adds a SET for feature
   * 2 to msgs or starts a new chain. Container ownership is left to the caller.
   */
  public NotificationChain basicSetPattern(ObjectPattern newPattern, NotificationChain msgs)
  {
    ObjectPattern oldPattern = pattern;
    pattern = newPattern;
    if (eNotificationRequired())
    {
      ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2, oldPattern, newPattern);
      if (msgs == null) msgs = notification; else msgs.add(notification);
    }
    return msgs;
  }

  @Override
  public void setPattern(ObjectPattern newPattern)
  {
    // Identity check; the same pattern set twice leads only to an optional SET notification with
    // equal old and new values.
    if (newPattern != pattern)
    {
      NotificationChain msgs = null;
      // EOPPOSITE_FEATURE_BASE minus 2 names feature 2 of this object as the link being dropped,
      // so the old pattern clears its container.
      if (pattern != null)
        msgs = ((InternalEObject)pattern).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      if (newPattern != null)
        msgs = ((InternalEObject)newPattern).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 2, null, msgs);
      // Placed after the inverse calls so its SET notification is last in the shared chain.
      msgs = basicSetPattern(newPattern, msgs);
      if (msgs != null) msgs.dispatch();
    }
    else if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2, newPattern, newPattern));
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    // A pattern taken away by another container only needs the field cleared here.
    switch (featureID)
    {
      case 2:
        return basicSetPattern(null, msgs);
    }
    return super.eInverseRemove(otherEnd, featureID, msgs);
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 2:
        return getPattern();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void eSet(int featureID, Object newValue)
  {
    switch (featureID)
    {
      // Delegates to the public setter so reflective writes also move container ownership.
      case 2:
        setPattern((ObjectPattern)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID)
  {
    switch (featureID)
    {
      // Setting null releases the current pattern and notifies observers.
      case 2:
        setPattern((ObjectPattern)null);
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID)
  {
    switch (featureID)
    {
      // Set means the field is non-null.
      case 2:
        return pattern != null;
    }
    return super.eIsSet(featureID);
  }

} //ClosedSimpleMultipleKeyValuePairObjImpl
