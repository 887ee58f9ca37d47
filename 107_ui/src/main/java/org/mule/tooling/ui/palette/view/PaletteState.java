/*
 * Holds the mutable palette view state that the viewers, the filters and the drag listener all
 * read: the mode, the search text, the selected main entry, the collapsed categories and an
 * optional recently added module id. A new state starts in ALL mode with an empty search filter.
 */
package org.mule.tooling.ui.palette.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.mule.tooling.ui.palette.core.PaletteCategory;
import org.mule.tooling.ui.palette.core.PaletteMainEntry;

/**
 * {@link PaletteState} holds the palette's mode, search filter, selected entry and collapsed categories.
 */
public class PaletteState {

	public enum Mode {
		ALL, PROJECT, LOCAL
	}

	private Mode mode;
	private String searchFilter;
	private PaletteMainEntry selectedEntry;
	/**
	 * Kept free of duplicates by setCategoryCollapsed. getCollapsedCategories returns this same
	 * list, so callers see every later change.
	 */
	private List<PaletteCategory> collapsedCategories = new ArrayList<>();
	private String recentlyAddedModuleId;

	public String getSearchFilter() {
		return searchFilter;
	}

	public PaletteState() {
		this.mode = Mode.ALL;
		this.searchFilter = "";
	}

	public void setSearchFilter(String searchFilter) {
		this.searchFilter = searchFilter;
	}

	public PaletteMainEntry getSelectedEntry() {
		return selectedEntry;
	}

	public void setSelectedEntry(PaletteMainEntry selectedEntry) {
		this.selectedEntry = selectedEntry;
	}

	public List<PaletteCategory> getCollapsedCategories() {
		return collapsedCategories;
	}

	public void setCategoryCollapsed(PaletteCategory category) {
		if (!collapsedCategories.contains(category)) {
			collapsedCategories.add(category);
		}
	}

	public void setCategoryExpanded(PaletteCategory category) {
		if (collapsedCategories.contains(category)) {
			collapsedCategories.remove(category);
		}
	}

	public void toggleCategory(PaletteCategory category) {
		if (collapsedCategories.contains(category)) {
			setCategoryExpanded(category);
		} else {
			setCategoryCollapsed(category);
		}
	}

	/**
	 * Collapses every category of the selected entry when none are collapsed, and otherwise
	 * expands all of them. It needs a selected entry in the first case.
	 */
	public void toggleAllCategories() {
		if (collapsedCategories.isEmpty()) {
			collapsedCategories.addAll(selectedEntry.getCategories());
		} else {
			collapsedCategories.clear();
		}
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * Wraps the possibly null id in an Optional, which is empty after clearRecentlyAddedModuleId.
	 */
	public Optional<String> getRecentlyAddedModuleId() {
		return Optional.ofNullable(recentlyAddedModuleId);
	}

	public void setRecentlyAddedModuleId(String recentlyAddedModuleId) {
		this.recentlyAddedModuleId = recentlyAddedModuleId;
	}

	public void clearRecentlyAddedModuleId() {
		this.recentlyAddedModuleId = null;
	}

	/**
	 * True only for the exact empty string. A filter of spaces counts as not empty here, although
	 * PaletteFilter treats it as blank.
	 */
	public Boolean isEmptySearchFilter() {
		return "".equals(getSearchFilter());
	}

	public void clearSearchFilter() {
		setSearchFilter("");
	}
}
