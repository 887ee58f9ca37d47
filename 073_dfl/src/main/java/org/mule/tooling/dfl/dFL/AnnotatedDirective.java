/*
 * Directive node that wraps another directive together with its annotations; the annotations are
 * edited through the live list.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.common.util.EList;

public interface AnnotatedDirective extends Directive
{
  EList<Annotation> getAnnotations();

  Directive getDirective();

  void setDirective(Directive value);

} // AnnotatedDirective
