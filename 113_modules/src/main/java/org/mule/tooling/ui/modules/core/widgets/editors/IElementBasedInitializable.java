/*
 * Lets an implementation set itself up from a DOM element.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.w3c.dom.Element;

public interface IElementBasedInitializable {

  public void init(Element element);
}
