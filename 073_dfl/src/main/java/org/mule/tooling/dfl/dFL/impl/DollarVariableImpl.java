/*
 * Adds a list of strings, tokens, as feature 2 on top of VariableImpl; the list is created lazily
 * on first access. The reflective eSet replaces the whole list content, eUnset empties it, and
 * eIsSet treats an empty list the same as an absent one.
 */
package org.mule.tooling.dfl.dFL.impl;

import java.util.Collection;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.DollarVariable;

/**
 * Implementation of the model object DollarVariable.
 */
public class DollarVariableImpl extends VariableImpl implements DollarVariable
{
  protected EList<String> tokens;

  protected DollarVariableImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getDollarVariable();
  }

  @Override
  public EList<String> getTokens()
  {
    // Lazy creation means eIsSet can check for null without forcing the list into existence.
    if (tokens == null)
    {
      tokens = new EDataTypeEList<String>(String.class, this, 2);
    }
    return tokens;
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType)
  {
    switch (featureID)
    {
      case 2:
        return getTokens();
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
        // Clear then addAll replaces the contents in place, so callers holding the list from
        // getTokens see the new values; e.g. setting [a, b] over [x] leaves [a, b].
        getTokens().clear();
        getTokens().addAll((Collection<? extends String>)newValue);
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
        getTokens().clear();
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
        return tokens != null && !tokens.isEmpty();
    }
    return super.eIsSet(featureID);
  }

} //DollarVariableImpl
