// Stand-in for outside code: the decoration (image and hover text) shown beside a control. JFace's
// field-assist decoration does this work; this names it as the editors call it.
package com.onpositive.ide.ui;

import org.eclipse.swt.widgets.Control;

public class ControlDecoration extends org.eclipse.jface.fieldassist.ControlDecoration {

	public ControlDecoration(Control control, int position) {
		super(control, position);
	}
}
