/*
 * Base node for type expressions that carries only a metadata injection; ArrayType extends it.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface BasicTypeExpression extends EObject
{
  MetadataInjection getMetadata();

  void setMetadata(MetadataInjection value);

} // BasicTypeExpression
