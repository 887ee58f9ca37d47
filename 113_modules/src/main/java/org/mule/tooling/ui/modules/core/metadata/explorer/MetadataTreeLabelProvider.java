/*
 * Renders tree nodes in a JFace viewer as styled text. The text is an optional bold prefix, then
 * the label. When the label contains a colon, the text after the last colon is shown in dark-gray
 * italics as a type. Icon, tooltip, font and foreground come from the node, and background is
 * always null. The ILabelProvider, IColorProvider and IFontProvider methods feed update, which
 * builds the StyledString and sets its style ranges on the cell.
 */
package org.mule.tooling.ui.modules.core.metadata.explorer;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class MetadataTreeLabelProvider extends StyledCellLabelProvider
		implements ILabelProvider, IColorProvider, IFontProvider {

    private static final String COLON = ":";

    public static final Color GRAY = Display.getCurrent().getSystemColor(
            SWT.COLOR_DARK_GRAY);

	@Override
	public Font getFont(Object element) {
		// Elements passed here must be nodes, because the cast is not checked.
		return ((GraphicalTreeNode) element).getFont();
	}

	@Override
	public Color getForeground(Object element) {
		return ((GraphicalTreeNode) element).getForeground();
	}

	@Override
	public Color getBackground(Object element) {
		return null;
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof GraphicalTreeNode) {
			return ((GraphicalTreeNode) element).getIcon();
		} else {
			return null;
		}
	}

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof GraphicalTreeNode) {
			return ((GraphicalTreeNode) element).getDescription();
		}
		return super.getToolTipText(element);
	}

	@Override
	public boolean useNativeToolTip(Object object) {
		// Asks JFace for its own non-native tooltip for each element.
		return false;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof GraphicalTreeNode) {
			return ((GraphicalTreeNode) element).getLabel();
		}
		return String.valueOf(element);
	}

    @Override
    public void update(ViewerCell cell) {
        final Object element = cell.getElement();
        cell.setImage(getImage(element));
        String text = getText(element);
        StyledString styledString = new StyledString();

        // A new styler is created for each cell, so it captures this element and applies the
        // node's foreground, background and font to the label part.
        StyledString.Styler dataStyler = new StyledString.Styler() {
            @Override
            public void applyStyles(TextStyle textStyle) {
                textStyle.foreground = getForeground(element);
                textStyle.background = getBackground(element);
                textStyle.font = getFont(element);
            }
        };
        String prefix = getPrefix(element);
        if (StringUtils.isNotBlank(prefix)) {
            StyledString.Styler typeStyler = new StyledString.Styler() {
                @Override
                public void applyStyles(TextStyle textStyle) {
                    textStyle.font = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
                }
            };
            // A space separates the bold prefix from the label. A blank prefix (null, empty or
            // whitespace only) is left out entirely.
            styledString.append(prefix+ " ", typeStyler);
        }
        // A null label becomes empty cell text, so the colon split below still has a string to
        // work on.
        if (text == null) {
            text = "";
        }
        String label = text;
        String typeData = null;
        // the part after the last colon is shown as the type
        if (text.contains(COLON)) {
        	// For "name:String" the index is 4, so label becomes "name:" with the colon kept and
        	// typeData becomes "String". For "a:b:c" only "c" is treated as the type.
        	int lastIndexOfColom = text.lastIndexOf(COLON);
			typeData = text.substring(lastIndexOfColom+1);
        	label = text.substring(0,lastIndexOfColom+1);
        }
        styledString.append(label,dataStyler);
        // A trailing colon leaves typeData empty, so nothing is appended in gray and the label
        // keeps the colon.
        if (StringUtils.isNotBlank(typeData)) {
            StyledString.Styler typeStyler = new StyledString.Styler() {
                @Override
                public void applyStyles(TextStyle textStyle) {
                    textStyle.foreground = GRAY;
                    textStyle.font = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
                }
            };
            styledString.append(typeData, typeStyler);
        }

        // The ranges and the text both come from the same StyledString, so the offsets line up
        // with the prefix, label and type segments.
        cell.setStyleRanges(styledString.getStyleRanges());
        cell.setText(styledString.getString());
        super.update(cell);
    }

    private String getPrefix(Object element) {
    	if (element instanceof GraphicalTreeNode) {
			return ((GraphicalTreeNode) element).getPrefix();
		} 
    	return null;
	}


}
