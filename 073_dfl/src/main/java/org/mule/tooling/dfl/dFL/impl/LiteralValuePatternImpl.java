/*
 * Literal value pattern model object built directly on EMF's minimal object base that records its
 * container. It adds no fields and only reports its EClass from the DFL package, so it can be held
 * by objects such as NamedLiteralPatternImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.LiteralValuePattern;

/**
 * Implementation of the model object LiteralValuePattern.
 */
public class LiteralValuePatternImpl extends MinimalEObjectImpl.Container implements LiteralValuePattern
{
  protected LiteralValuePatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getLiteralValuePattern();
  }

} //LiteralValuePatternImpl
