// Stand-in for outside code: org.mule.tooling.client.api.dsl.XmlGenerationRequest, with the members its callers use.
package org.mule.tooling.client.api.dsl;

import org.mule.runtime.api.dsl.DslResolvingContext;
import org.mule.runtime.app.declaration.api.ElementDeclaration;
import org.w3c.dom.Document;

/** Asks for the XML of an element declaration, in the extensions of a context, made in a document (or a new one). */
public class XmlGenerationRequest {

  private final ElementDeclaration elementDeclaration;
  private final DslResolvingContext context;
  private final Document owner;

  public XmlGenerationRequest(ElementDeclaration elementDeclaration, DslResolvingContext context, Document owner) {
    this.elementDeclaration = elementDeclaration;
    this.context = context;
    this.owner = owner;
  }

  public ElementDeclaration getElementDeclaration() {
    return elementDeclaration;
  }

  public DslResolvingContext getContext() {
    return context;
  }

  public Document getOwner() {
    return owner;
  }
}
