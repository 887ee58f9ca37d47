package org.mule.tooling.ui.palette;

/**
 * Reacts to the search box. No search text is passed in, so implementors read it themselves.
 */
public interface ISearchHandler {

    /**
     * Handles the search box behavior
     */
    public void handleSearch();
}
