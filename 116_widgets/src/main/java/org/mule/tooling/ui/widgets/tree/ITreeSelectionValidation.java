package org.mule.tooling.ui.widgets.tree;

/**
 * Checks the current selection of a SelectAllFilteredTree and reports the outcome itself.
 */
public interface ITreeSelectionValidation {

    void validateSelection();
}
