/*
 * Models a named directive with an owned, ordered list of parameters. Feature ID 0 is the plain
 * name string and ID 1 the parameter list. The reflective switches route those IDs to the typed
 * accessors and hand any other ID to DirectiveImpl. Setting the name fires a SET notification only
 * when listeners are attached.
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
import org.mule.tooling.dfl.dFL.AnnotationDirective;
import org.mule.tooling.dfl.dFL.AnnotationParameter;
import org.mule.tooling.dfl.dFL.DFLPackage;

/**
 * Implementation of the model object AnnotationDirective.
 */
public class AnnotationDirectiveImpl extends DirectiveImpl implements AnnotationDirective
{
  /**
   * Plain attribute rather than a child object, so setting it needs no containment bookkeeping;
   * null is its unset state.
   */
  protected String name = null;
  /**
   * Created lazily by getParameters with feature ID 1, which makes each added AnnotationParameter
   * a child of this directive.
   */
  protected EList<AnnotationParameter> parameters;

  protected AnnotationDirectiveImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getAnnotationDirective();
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
    // The notification carries the old and new value even when they are equal, because no equality
    // check is made.
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name));
  }

  @Override
  public EList<AnnotationParameter> getParameters()
  {
    if (parameters == null)
    {
      parameters = new EObjectContainmentEList<AnnotationParameter>(AnnotationParameter.class, this, 1);
    }
    return parameters;
  }

  @Override
  public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
  {
    switch (featureID)
    {
      // Invoked when a parameter is moved to another container; basicRemove takes it out of the
      // list without notifying the parameter back.
      case 1:
        return ((InternalEList<?>)getParameters()).basicRemove(otherEnd, msgs);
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
      case 0:
        setName((String)newValue);
        return;
      case 1:
        // Clear followed by addAll replaces the whole list; an empty collection leaves it empty,
        // which eIsSet then reports as unset.
        getParameters().clear();
        getParameters().addAll((Collection<? extends AnnotationParameter>)newValue);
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
      case 0:
        return name != null;
      case 1:
        return parameters != null && !parameters.isEmpty();
    }
    return super.eIsSet(featureID);
  }

} //AnnotationDirectiveImpl
