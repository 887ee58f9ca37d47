/*
 * Holds two shared stylers for content-assist labels: one greys text with the system gray colour,
 * the other colours it with the registered DFL namespace colour.
 */
package org.mule.tooling.dfl.ui.contentassist;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.dfl.ui.highlighting.DFLColorRegistry;
import org.mule.tooling.dfl.ui.highlighting.DFLColors;

public class Stylers {

	public static final StyledString.Styler GRAY_STYLER = new StyledString.Styler() {
		public void applyStyles(TextStyle textStyle) {
			// The colour is looked up each time styles are applied, through the display of the
			// calling thread, so this runs on the SWT UI thread.
			textStyle.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
		}
	};

    public final static StyledString.Styler DFL_NAMESPACE_STYLER = new StyledString.Styler() {
		public void applyStyles(TextStyle textStyle) {
			textStyle.foreground = DFLColorRegistry.INSTANCE.get(DFLColors.NAMESPACE.getId());
		}
	};
}
