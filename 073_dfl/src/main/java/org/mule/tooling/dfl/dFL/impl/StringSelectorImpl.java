/*
 * SelectorWithNameSpaceImpl variant that adds no features. It reports its own EClass and inherits
 * the name and the contained namespace.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.StringSelector;

/**
 * Implementation of the model object StringSelector.
 */
public class StringSelectorImpl extends SelectorWithNameSpaceImpl implements StringSelector
{
  protected StringSelectorImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getStringSelector();
  }

} //StringSelectorImpl
