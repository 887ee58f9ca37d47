/*
 * Base model object for metadata injections, built on EMF's minimal object base that records its
 * container. It adds no fields and only reports its EClass from the DFL package.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.MetadataInjection;

/**
 * Implementation of the model object MetadataInjection.
 */
public class MetadataInjectionImpl extends MinimalEObjectImpl.Container implements MetadataInjection
{
  protected MetadataInjectionImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getMetadataInjection();
  }

} //MetadataInjectionImpl
