/*
 * Arranges the workbench perspective for API projects by overriding three layout hooks of
 * StudioPerspective: a bottom folder with the Git staging view, the Problems view, the data-mapper
 * views and the inherited placeholders; a right folder with the API console and a palette
 * placeholder; and a show-view shortcut for the console.
 */
package org.mule.tooling.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class ApiProjectPerspective extends StudioPerspective {

	private static final String GIT_STAGING_VIEW_ID = "org.eclipse.egit.ui.StagingView";
	private static final String API_CONSOLE_VIEW_ID = "org.mule.tooling.apidesigner.apiconsole.ApiConsoleView";

	@Override
	public void generateBottomSection(IPageLayout layout, String editorArea) {
		// The ratio splits the editor area's space, so with 0.55 the editor keeps the top 55% of
		// the height and the folder takes the lower 45%.
		IFolderLayout outputfolder = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.55f, editorArea);
		outputfolder.addView(GIT_STAGING_VIEW_ID);
		outputfolder.addView(IPageLayout.ID_PROBLEM_VIEW);
		initDataMapperViews(layout, outputfolder);
		addBottomSectionPlaceholders(outputfolder);
	}

	@Override
	public void generateRightSection(IPageLayout layout, String editorArea) {
		// With 0.75 the editor keeps the left 75% of the width and the right folder gets the
		// remaining 25%.
		IFolderLayout rightFolder = layout.createFolder("right", IPageLayout.RIGHT, 0.75f, editorArea);
		rightFolder.addView(API_CONSOLE_VIEW_ID);
		rightFolder.addPlaceholder("org.mule.tooling.ui.palette.PaletteView");
	}

	@Override
	public void addShowViewShortcuts(IPageLayout layout) {
		layout.addShowViewShortcut(API_CONSOLE_VIEW_ID);
	}

}
