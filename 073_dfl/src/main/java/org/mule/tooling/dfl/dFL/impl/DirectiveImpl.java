/*
 * Carries no features of its own; it is a bare container-capable EMF object whose only behaviour
 * is naming the Directive class from the package for reflection.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.Directive;

/**
 * Implementation of the model object Directive.
 */
public class DirectiveImpl extends MinimalEObjectImpl.Container implements Directive
{
  protected DirectiveImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getDirective();
  }

} //DirectiveImpl
