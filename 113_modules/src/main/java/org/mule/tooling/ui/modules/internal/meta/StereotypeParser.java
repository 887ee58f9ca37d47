/*
 * Turns a stereotype XML element into a Stereotype whose namespace and type come from the
 * element's attributes. Each child element becomes the parent of the stereotype built for its
 * enclosing element, and recursion repeats this down the tree.
 */
package org.mule.tooling.ui.modules.internal.meta;

import org.mule.tooling.core.dom.ElementUtils;
import org.mule.tooling.editor.model.element.Stereotype;
import org.w3c.dom.Element;

public class StereotypeParser {

  public Stereotype processStereotype(Element el) {
    Stereotype stereotype = new Stereotype();
    populateNameAndType(el, stereotype);
    buildStereotypeChain(stereotype, el);
    return stereotype;
  }

  private void buildStereotypeChain(Stereotype current, Element el) {
    // Missing attributes come back from getAttribute as empty strings, not null; an element
    // without child elements ends the chain.
    for (Element child : ElementUtils.toElemList(el.getChildNodes())) {
      Stereotype parentStereotype = new Stereotype();
      populateNameAndType(child, parentStereotype);
      current.setParent(parentStereotype);
      buildStereotypeChain(parentStereotype, child);
    }
  }

  private void populateNameAndType(Element child, Stereotype parentStereotype) {
    parentStereotype.setNamespace(child.getAttribute("namespace"));
    parentStereotype.setType(child.getAttribute("type"));
  }
}
