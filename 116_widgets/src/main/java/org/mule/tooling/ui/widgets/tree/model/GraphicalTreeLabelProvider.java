/*
 * Renders GraphicalTreeNode elements in a JFace viewer as styled text: an optional bold prefix,
 * then the label split at its last colon into a plain part and an italic type part, then an
 * optional " = " suffix in light-gray italic. update() builds one StyledString per cell through
 * renderText, which takes a Styler for each part from overridable hooks. The plain ILabelProvider,
 * color, font and tooltip methods read the same node fields. Non-node elements get no image, their
 * text from String.valueOf and an empty styled cell.
 */
package org.mule.tooling.ui.widgets.tree.model;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

public class GraphicalTreeLabelProvider extends StyledCellLabelProvider
		implements ILabelProvider, IColorProvider, IFontProvider {
	
	private static final String COLON = ":";
	
	/**
	 * Resolved once at class load through Display.getCurrent(), which returns null off the UI
	 * thread, so the class must first be loaded on a thread that owns a Display.
	 */
	public static final Color GRAY = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
	public static final Color LIGHT_GRAY = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
	
	/**
	 * Used only for the prefix, through getPrefixStyle; it makes that run bold in the default
	 * font.
	 */
	private static final StyledString.Styler SUFFIX_STYLER = new StyledString.Styler() {
		@Override
		public void applyStyles(TextStyle textStyle) {
			textStyle.font = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		}
	};

	public GraphicalTreeLabelProvider() {
		super();
	}

	public GraphicalTreeLabelProvider(int style) {
		super(style);
	}

	/**
	 * Casts without a type check, so only GraphicalTreeNode elements are accepted here; a null
	 * font from the node leaves the viewer's default font.
	 */
	public Font getFont(Object element) {
		return ((GraphicalTreeNode<?>)element).getFont();
	}

	public Color getForeground(Object element) {
		return ((GraphicalTreeNode<?>)element).getForeground();
	}

	/**
	 * Null means no background is set, both for the row and in the Styler built by getDataStyle.
	 */
	public Color getBackground(Object element) {
		return null;
	}

	public Image getImage(Object element) {
		if (element instanceof GraphicalTreeNode<?>) {
			return ((GraphicalTreeNode<?>) element)
					.getIcon();
		} else {
			return null;
		}
	}

	/**
	 * Nodes show their description, which markError and markWarning overwrite with their message.
	 */
	@Override
	public String getToolTipText(Object element) {
		if (element instanceof GraphicalTreeNode<?>) {
			return ((GraphicalTreeNode<?>) element).getDescription();
		}
		return super.getToolTipText(element);
	}

	/**
	 * Returning false makes JFace's tooltip support draw its own tooltip window instead of the
	 * platform's native one.
	 */
	@Override
	public boolean useNativeToolTip(Object object) {
		return false;
	}

	public String getText(Object element) {
		if (element instanceof GraphicalTreeNode<?>) {
			return ((GraphicalTreeNode<?>) element).getLabel();
		} else {
			return String.valueOf(element);
		}
	}

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		cell.setImage(getImage(element));

		// The string stays empty for non-node elements, so their cells end up with empty text and
		// no style ranges.
		StyledString styledString = new StyledString();
		if (element instanceof GraphicalTreeNode<?>) {
			renderText(cell, styledString, (GraphicalTreeNode<?>) element);
		}

		cell.setStyleRanges(styledString.getStyleRanges());
		cell.setText(styledString.getString());

		super.update(cell);
	}

	/**
	 * Appends up to four runs in this order: prefix plus a space, the label part, the type part,
	 * then " = " and the suffix.
	 */
	protected void renderText(ViewerCell cell, StyledString styledString, GraphicalTreeNode<?> element) {
		String text = getText(element);
		Styler dataStyler = getDataStyle(cell);
		String prefix = getPrefix(element); 
		if (StringUtils.isNotBlank(prefix)) {
			Styler typeStyler = getPrefixStyle();
			styledString.append(prefix+" ", typeStyler);
		}
		// A null label is treated as empty so the colon check below cannot throw.
		text = text != null ? text : "";
		String label = text;
		String typeData = null;
		// Splits at the last colon and keeps the colon in the label: "name:String" gives "name:"
		// and "String", "a:b:c" gives "a:b:" and "c", and a trailing colon leaves a blank type
		// that is not appended.
		if (text.contains(COLON)) {
			int lastIndexOfColom = text.lastIndexOf(COLON);
			typeData = text.substring(lastIndexOfColom + 1);
			label = text.substring(0, lastIndexOfColom + 1);
		}
		styledString.append(label, dataStyler);
		if (StringUtils.isNotBlank(typeData)) {
			Styler typeStyler = getDataTypeStyle(cell);
			styledString.append(typeData, typeStyler);
		}
		String suffix = getSuffix(element); 
		// The " = " separator is added only when the suffix has non-whitespace text, so a blank
		// suffix leaves nothing after the label.
		if (StringUtils.isNotBlank(suffix) && element instanceof GraphicalTreeNode<?>) {
			Styler typeStyler = getSuffixStyle((GraphicalTreeNode<?>)element);
			styledString.append(" = ");
			styledString.append(suffix, typeStyler);
		}
	}

	private String getSuffix(Object element) {
		if (element instanceof GraphicalTreeNode<?>) {
			return ((GraphicalTreeNode<?>)element).getSuffix();
		} else {
			return null;
		}
	}

	private String getPrefix(Object element) {
		if (element instanceof GraphicalTreeNode<?>) {
			return ((GraphicalTreeNode<?>)element).getPrefix();
		} else {
			return null;
		}
	}

	protected Styler getPrefixStyle() {
		return SUFFIX_STYLER;
	}

	/**
	 * Overridable hook giving suffixes light gray and the italic default font; a new Styler is
	 * built on each call.
	 */
	protected Styler getSuffixStyle(final GraphicalTreeNode<?> element) {
		return new Styler() {
			@Override
			public void applyStyles(TextStyle textStyle) {
				textStyle.foreground = LIGHT_GRAY;
				textStyle.font = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
			}
		};
	}

	/**
	 * Captures the cell's element so the label part takes the node's own foreground and font,
	 * which stay at viewer defaults when the node returns null.
	 */
	protected Styler getDataStyle(final ViewerCell cell) {
		final Object element = cell.getElement();
		return new Styler() {
			@Override
			public void applyStyles(TextStyle textStyle) {
				textStyle.foreground = getForeground(element);
				textStyle.background = getBackground(element);
				textStyle.font = getFont(element);
			}
		};
	}

	/**
	 * Text after the colon gets dark gray italic regardless of the node's own colors.
	 */
	protected Styler getDataTypeStyle(final ViewerCell cell) {
		return new Styler() {
			@Override
			public void applyStyles(TextStyle textStyle) {
				textStyle.foreground = GRAY;
				textStyle.font = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
			}
		};
	}

}
