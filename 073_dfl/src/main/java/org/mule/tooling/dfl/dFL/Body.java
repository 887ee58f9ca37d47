/*
 * Body node holding a Content, a Header and a HeaderSeparator, each set independently; DoBlock
 * nests one.
 */
package org.mule.tooling.dfl.dFL;

import org.eclipse.emf.ecore.EObject;

public interface Body extends EObject
{
  Content getContent();

  void setContent(Content value);

  Header getHeader();

  void setHeader(Header value);

  HeaderSeparator getSeparator();

  void setSeparator(HeaderSeparator value);

} // Body
