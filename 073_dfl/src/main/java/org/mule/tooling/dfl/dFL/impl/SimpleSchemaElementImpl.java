/*
 * SchemaElement variant that adds no features. It reports its own EClass and inherits the name and
 * contained-value handling from SchemaElementImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.SimpleSchemaElement;

/**
 * Implementation of the model object SimpleSchemaElement.
 */
public class SimpleSchemaElementImpl extends SchemaElementImpl implements SimpleSchemaElement
{
  protected SimpleSchemaElementImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getSimpleSchemaElement();
  }

} //SimpleSchemaElementImpl
