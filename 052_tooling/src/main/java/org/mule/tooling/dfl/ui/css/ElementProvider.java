/*
 * Lets the e4 CSS engine style custom widgets by wrapping each MappingPainter or Splitter in its
 * adapter element; any other object gets null.
 */
package org.mule.tooling.dfl.ui.css;

import org.eclipse.e4.ui.css.core.dom.IElementProvider;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.mule.tooling.dfl.ui.graphical.MappingPainter;
import org.mule.tooling.ui.splitter.Splitter;
import org.w3c.dom.Element;

public class ElementProvider implements IElementProvider {

	public ElementProvider() {
	}

	@Override
	public Element getElement(Object element, CSSEngine engine) {
		// Each call creates a new adapter instance.
		if (element instanceof MappingPainter) {
			return new MappingPainterAdapter((MappingPainter) element, engine);

		} else if (element instanceof Splitter) {
			return new SplitterAdapter((Splitter)element, engine);
		}
		return null;
	}
}
