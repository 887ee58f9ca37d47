/*
 * Provides a shared styler that colours text with the system gray; it calls Display.getCurrent(),
 * so it is meant to be applied on the UI thread.
 */
package org.mule.tooling.ui.core;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

public class Stylers {
	public static final StyledString.Styler GRAY_STYLER = new StyledString.Styler(){
		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.foreground = Display
					.getCurrent().getSystemColor(SWT.COLOR_GRAY);
		}
	};
}
