/*
 * Selector variant of SelectorOrFunctionImpl that adds no features. It only reports its own EClass
 * and inherits the name attribute.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Selector;

/**
 * Implementation of the model object Selector.
 */
public class SelectorImpl extends SelectorOrFunctionImpl implements Selector
{
  protected SelectorImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getSelector();
  }

} //SelectorImpl
