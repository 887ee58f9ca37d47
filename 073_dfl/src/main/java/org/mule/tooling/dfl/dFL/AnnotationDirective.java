/*
 * Directive that declares an annotation by name, with its parameters held in a live list.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

public interface AnnotationDirective extends Directive
{
  String getName();

  void setName(String value);

  EList<AnnotationParameter> getParameters();

} // AnnotationDirective
