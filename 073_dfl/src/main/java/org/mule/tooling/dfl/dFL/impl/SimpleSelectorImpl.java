/*
 * Selector variant that adds no features of its own. It reports only its own EClass and inherits
 * the name attribute through SelectorImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.SimpleSelector;

/**
 * Implementation of the model object SimpleSelector.
 */
public class SimpleSelectorImpl extends SelectorImpl implements SimpleSelector
{
  protected SimpleSelectorImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getSimpleSelector();
  }

} //SimpleSelectorImpl
