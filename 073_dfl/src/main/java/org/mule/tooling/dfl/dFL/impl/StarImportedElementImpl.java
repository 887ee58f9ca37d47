/*
 * ImportedElementImpl variant that adds no features of its own. It only reports its own EClass, so
 * all reflective access goes to the superclass.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.StarImportedElement;

/**
 * Implementation of the model object StarImportedElement.
 */
public class StarImportedElementImpl extends ImportedElementImpl implements StarImportedElement
{
  protected StarImportedElementImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getStarImportedElement();
  }

} //StarImportedElementImpl
