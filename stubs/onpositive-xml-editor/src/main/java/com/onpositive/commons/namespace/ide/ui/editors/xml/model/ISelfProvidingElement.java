// Stand-in for outside code: an element model that lists its own child element models.
package com.onpositive.commons.namespace.ide.ui.editors.xml.model;

public interface ISelfProvidingElement {

	ElementModel[] getChildren();
}
