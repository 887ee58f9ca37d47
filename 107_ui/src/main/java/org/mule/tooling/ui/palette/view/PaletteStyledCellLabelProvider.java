/*
 * Draws each palette row according to its element type. Main entries, node definition entries and
 * module entries show an icon and their name, with any part from the first '(' onward in
 * decorations style. Categories show plain text on the theme's widget background, and dummy
 * entries show only their display name. Tooltips appear only when the palette tooltip preference
 * is on. The main entry with id "org.mule.tooling.local" also gets a separator band painted under
 * its row.
 */
package org.mule.tooling.ui.palette.view;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.mule.tooling.ui.internal.palette.core.PaletteContentFactory;
import org.mule.tooling.ui.palette.core.ModulePaletteEntry;
import org.mule.tooling.ui.palette.core.NodeDefinitionPaletteEntry;
import org.mule.tooling.ui.palette.core.PaletteCategory;
import org.mule.tooling.ui.palette.core.PaletteEntry;
import org.mule.tooling.ui.palette.core.PaletteMainEntry;
import org.mule.tooling.ui.preferences.MuleStudioPreference;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class PaletteStyledCellLabelProvider extends StyledCellLabelProvider {

	/**
	 * A per-instance color taken from the current theme, released in dispose.
	 */
	private final Color separatorColor = ThemeUtils.getCurrentTheme().getWidgetBackgroundColor();
	private static final MuleStudioPreference studioPreferences = new MuleStudioPreference();
	/**
	 * Height in pixels of the separator band painted under the local main entry.
	 */
	private static final int SEPARATOR_HEIGHT = 2;

	@Override
	public void dispose() {
		super.dispose();
		separatorColor.dispose();
	}

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		// The type checks run in this order, so an element matching more than one type takes the
		// first branch. An element matching none gets only the default update.
		if (element instanceof PaletteMainEntry) {
			updateDefinitionGroup(cell, element);
		} else if (element instanceof PaletteCategory) {
			updateCategory(cell, element);
		} else if (element instanceof NodeDefinitionPaletteEntry) {
			updateSimpleNodeDefinition(cell, element);
		} else if (element instanceof ModulePaletteEntry) {
			updateModuleDefinition(cell, element);
		} else if (element instanceof PaletteEntry && PaletteContentFactory.isDummyEntry(element)) {
			cell.setText(((PaletteEntry) element).getDisplayName());
		}
		super.update(cell);
	}

	protected void updateDefinitionGroup(ViewerCell cell, Object element) {
		PaletteMainEntry item = (PaletteMainEntry) element;

		String name = item.getDisplayName();
		StyledString styledString = getStyledName(name);
		cell.setText(styledString.toString());
		cell.setStyleRanges(styledString.getStyleRanges());
		cell.setImage(item.getIcon());
	}

	protected void updateCategory(ViewerCell cell, Object element) {
		PaletteCategory item = (PaletteCategory) element;
		StyledString styledString = new StyledString(item.getDisplayName());
		cell.setText(styledString.toString());
		cell.setStyleRanges(styledString.getStyleRanges());
		cell.setBackground(ThemeUtils.getCurrentTheme().getWidgetBackgroundColor());
	}

	protected void updateSimpleNodeDefinition(ViewerCell cell, Object element) {
		NodeDefinitionPaletteEntry item = (NodeDefinitionPaletteEntry) element;

		String name = item.getDisplayName();
		StyledString styledString = getStyledName(name);
		cell.setText(styledString.toString());
		cell.setStyleRanges(styledString.getStyleRanges());
		cell.setImage(item.getIcon());
	}

	protected void updateModuleDefinition(ViewerCell cell, Object element) {
		ModulePaletteEntry item = (ModulePaletteEntry) element;

		String name = item.getDisplayName();
		StyledString styledString = getStyledName(name);
		cell.setText(styledString.toString());
		cell.setStyleRanges(styledString.getStyleRanges());
		cell.setImage(item.getIcon());
	}

	// Renders the part starting at the first '(' with the decorations style
	private StyledString getStyledName(String name) {
		StyledString styledString = null;
		if (name.contains("(")) {
			int index = name.indexOf('(');
			String value = name.substring(0, index);
			String suffix = name.substring(index);
			styledString = new StyledString(value);
			styledString.append(suffix, StyledString.DECORATIONS_STYLER);
		} else {
			styledString = new StyledString(name);
		}
		return styledString;
	}

	@Override
	public String getToolTipText(Object element) {
		// Main entries and categories return their tooltip as is. Other entries go through
		// TooltipFactory, and an empty result becomes null, so no tooltip shows. With the
		// preference off, every element gets null.
		if (studioPreferences.showPaletteToolTips()) {
			if (element instanceof PaletteMainEntry) {
				PaletteMainEntry mainEntry = (PaletteMainEntry) element;
				return mainEntry.getTooltip();
			} else if (element instanceof PaletteCategory) {
				PaletteCategory category = (PaletteCategory) element;
				return category.getTooltip();
			} else if (element instanceof PaletteEntry) {
				PaletteEntry paletteEntry = (PaletteEntry) element;
				String tooltip = TooltipFactory.createTooltip(paletteEntry.getTooltip());
				return tooltip.length() == 0 ? null : tooltip;
			}
		}
		return null;
	}

	@Override
	protected void paint(Event event, Object element) {
		if (element instanceof PaletteMainEntry && ((PaletteMainEntry) element).getId().equals("org.mule.tooling.local")) {
			Rectangle bounds = event.getBounds();
			GC gc = event.gc;
			Color oldBackground = gc.getBackground();
			gc.setBackground(separatorColor);
			// The band ends one pixel above the row bottom. Example: a row at y 40 with height 20
			// fills y 57 to 58. The old background is restored before the default painting runs.
			gc.fillRectangle(bounds.x, bounds.y + bounds.height - SEPARATOR_HEIGHT - 1, bounds.x + bounds.width * 10, SEPARATOR_HEIGHT);
			gc.setBackground(oldBackground);
		}
		super.paint(event, element);
	}
}
