/*
 * Model node for one element named in an import list; it declares no features of its own and
 * relies on MinimalEObjectImpl.Container for its container link.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.ImportedElement;

/**
 * Implementation of the model object ImportedElement.
 */
public class ImportedElementImpl extends MinimalEObjectImpl.Container implements ImportedElement
{
  protected ImportedElementImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getImportedElement();
  }

} //ImportedElementImpl
