/*
 * Binds the keyword selector node to its metaclass. It adds no features of its own and inherits
 * all state and reflective handling from SelectorWithNameSpaceImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.KeywordSelector;

/**
 * Implementation of the model object KeywordSelector.
 */
public class KeywordSelectorImpl extends SelectorWithNameSpaceImpl implements KeywordSelector
{
  protected KeywordSelectorImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getKeywordSelector();
  }

} //KeywordSelectorImpl
