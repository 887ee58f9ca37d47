/*
 * Labels EnumOption elements for JFace viewers as the value followed by the caption in
 * parentheses. getText returns this as plain text. getStyledText draws the caption part in dark
 * gray italics through a shared styler, and returns an empty string for any other element type.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

public class EnumOptionLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	private EnumStyler styler;

	public EnumOptionLabelProvider() {
		styler = new EnumStyler();
	}

	@Override
	public String getText(Object element) {
		// Unlike getStyledText, this casts without checking, so callers must pass EnumOption
		// elements.
		EnumOption option = ((EnumOption) element);
		return option.value + " (" + option.getCaption() + ") ";
	}

	@Override
	public StyledString getStyledText(Object element) {
		StyledString styled = new StyledString();
		if (element instanceof EnumOption) {
			EnumOption option = ((EnumOption) element);
			styled.append(option.value);
			styled.append(" (" + option.getCaption() + ") ", styler);
		}
		return styled;
	}

	private static final class EnumStyler extends StyledString.Styler {
		@Override
		public void applyStyles(TextStyle textStyle) {
			// Display.getCurrent() is non-null only on the UI thread, so styling has to happen
			// there.
			textStyle.foreground = Display.getCurrent().getSystemColor(
					SWT.COLOR_DARK_GRAY);
			textStyle.font = JFaceResources.getFontRegistry().getItalic(
					JFaceResources.DEFAULT_FONT);

		}

	};

}
