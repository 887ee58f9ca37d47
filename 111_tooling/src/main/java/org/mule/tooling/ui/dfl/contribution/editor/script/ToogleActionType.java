/*
 * Defines the three layout modes of the DataWeave editor: source only, source with trees, and
 * source with graphics. Each mode carries a tooltip, a command id used to look up its keyboard
 * shortcut, an image path relative to the theme's image folder, a flag for painting splitter
 * sashes, and the analytics event recorded when the mode is picked. Only the graphics mode paints
 * sashes.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public enum ToogleActionType {

	SOURCE_VIEW("Source Only", "org.mule.tooling.ui.dfl.contribution.commands.sourceOnlyCommand",
			"editor/source-view.png", false,Events.SELECTED_SOURCE_VIEW),
	TWO_PANE_VIEW("Show Source With Trees", "org.mule.tooling.ui.dfl.contribution.commands.sourceWithTreeCommand",
			"editor/twopane-view.png", false,Events.SELECTED_TREE_VIEW),
	MAPPING_VIEW("Show Graphics", "org.mule.tooling.ui.dfl.contribution.commands.sourceWithGraphicsCommand",
			"editor/mapping-view.png", true,Events.SELECTED_GRAPHIC_VIEW);

	private String tooltip;
	private String image;
	private boolean paintSashes;
	private String commandId;
    private String event;

	ToogleActionType(String tooltip, String commandId, String image, boolean paintSashes, String event) {
		this.tooltip = tooltip;
		this.commandId = commandId;
		this.image = image;
		this.paintSashes = paintSashes;
        this.event = event;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getImage() {
		// The path is built on every call from the current theme, so a theme change alters the
		// result, e.g. the theme's DFL folder followed by "editor/source-view.png".
		return ThemeUtils.getCurrentTheme().getDflImgFolder() + this.image;
	}

	public boolean shouldPaintSashes() {
		return this.paintSashes;

	}

	public String getCommandId() {
		return commandId;
	}

    public String getAnalyticsEvent() {
        return this.event;
    }
}
