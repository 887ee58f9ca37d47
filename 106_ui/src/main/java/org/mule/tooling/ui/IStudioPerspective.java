/*
 * Contract for building a perspective in separate steps, each given the page layout; steps that
 * place folders also get the editor area id to position against.
 */
package org.mule.tooling.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public interface IStudioPerspective {
    void generateFolderLayout(IPageLayout layout, String editorArea);

    void generateLeftBottomSection(IPageLayout layout);

    void generateBottomSection(IPageLayout layout, String editorArea);

    void generateRightSection(IPageLayout layout, String editorArea);

    void addActionSets(IPageLayout layout);

    void addShowViewShortcuts(IPageLayout layout);

    void addNewWizardShortcuts(IPageLayout layout);

    /**
     * Takes a folder rather than the layout, so it can fill a folder that a bottom-section step
     * has already created.
     */
    void addBottomSectionPlaceholders(IFolderLayout folderLayout);
}
