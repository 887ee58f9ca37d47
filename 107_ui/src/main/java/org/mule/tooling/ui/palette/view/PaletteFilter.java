/*
 * Decides which search results the palette shows, from the search text and mode held in a shared
 * PaletteState. A blank search shows everything, and the EMPTY result is always hidden. The mode
 * limits results to local ones (PROJECT), to non-local ones (any mode other than ALL or PROJECT),
 * or to neither (ALL). The remaining results are matched against the lower-cased, trimmed search
 * text.
 */
package org.mule.tooling.ui.palette.view;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.mule.tooling.model.module.Keyword;
import org.mule.tooling.ui.palette.core.SearchResult;

/**
 * {@link PaletteFilter} filters palette search results by the current search text and mode.
 */
public class PaletteFilter extends ViewerFilter {

	private final PaletteState paletteState;

	public PaletteFilter(PaletteState paletteState) {
		this.paletteState = paletteState;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Casts every element to SearchResult, so this filter only suits viewers whose input holds
		// SearchResult objects.
		return shouldShowResult((SearchResult) element);
	}

	public boolean shouldShowResult(SearchResult result) {
		String currentFilter = paletteState.getSearchFilter().toLowerCase().trim();

		if (StringUtils.isBlank(currentFilter))
			return true;

		if (SearchResult.EMPTY == result)
			return false;

		if (!PaletteState.Mode.ALL.equals(paletteState.getMode())) {
			if (PaletteState.Mode.PROJECT.equals(paletteState.getMode())) {
				if (!result.isLocalResult()) {
					return false;
				}
			} else {
				if (result.isLocalResult()) {
					return false;
				}
			}
		}

		return searchResultMatchesKeywords(result, currentFilter);
	}

	/**
	 * A one-word filter matches if the group name, the node name or any node keyword contains it.
	 * With several words, a first word found in the group name is skipped, and each remaining word
	 * must appear in the node name. Example: "http listener" with group "HTTP" skips "http" and
	 * then needs "listener" in the node name. Double spaces produce empty words, which every name
	 * contains.
	 */
	private boolean searchResultMatchesKeywords(SearchResult result, String currentFilter) {
		boolean matchesKeywords = false;
		String[] keyWords = currentFilter.trim().split(" ");

		String nodeDisplayName = result.getNode().getDisplayName().toLowerCase();
		if (keyWords.length == 1) {
			String groupDisplayName = result.getGroup().getDisplayName().toLowerCase();
			matchesKeywords = groupDisplayName.contains(currentFilter) || nodeDisplayName.contains(currentFilter) || matchesKeywords(result, currentFilter);
		} else {
			String groupDisplayName = result.getGroup().getDisplayName().toLowerCase();
			int startingIndex = 0;
			if (groupDisplayName.contains(keyWords[0])) {
				startingIndex = 1;
			}
			matchesKeywords = containsAllKeywordsStartingAt(nodeDisplayName, keyWords, startingIndex);
		}
		return matchesKeywords;
	}

	/**
	 * Scans every keyword without stopping early and compares each against the whole filter
	 * string, not the single words.
	 */
	private boolean matchesKeywords(SearchResult result, String currentFilter) {
		boolean matchesKeywords = false;
		for (Keyword keyword : result.getNode().getNodeDefinition().getKeywords()) {
			if (keyword.getKeyword().toLowerCase().contains(currentFilter)) {
				matchesKeywords = true;
			}
		}
		return matchesKeywords;
	}

	/**
	 * An empty range, when startingIndex equals the array length, returns true.
	 */
	public boolean containsAllKeywordsStartingAt(String term, String[] keywords, int startingIndex) {
		for (int i = startingIndex; i < keywords.length; i++) {
			if (!term.contains(keywords[i])) {
				return false;
			}
		}
		return true;
	}
}
