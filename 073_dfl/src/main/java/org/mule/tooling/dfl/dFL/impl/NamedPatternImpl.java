/*
 * Base model object for named patterns: it has no features of its own and reports the NamedPattern
 * metaclass, and the regex and type pattern nodes extend it.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.NamedPattern;

/**
 * Implementation of the model object NamedPattern.
 */
public class NamedPatternImpl extends MinimalEObjectImpl.Container implements NamedPattern
{
  protected NamedPatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getNamedPattern();
  }

} //NamedPatternImpl
