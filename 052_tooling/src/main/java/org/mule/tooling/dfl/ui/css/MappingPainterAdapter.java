/*
 * Exposes a MappingPainter to the e4 CSS engine as a composite element; ElementProvider creates
 * these, and the class adds no behaviour of its own.
 */
package org.mule.tooling.dfl.ui.css;

import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.CompositeElement;
import org.mule.tooling.dfl.ui.graphical.MappingPainter;

public class MappingPainterAdapter extends CompositeElement {
	public MappingPainterAdapter(MappingPainter composite, CSSEngine engine) {
		super(composite, engine);
	}
}
