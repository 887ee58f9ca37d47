/*
 * Builds the initial workbench page layout for a perspective: a package explorer folder to the
 * left of the editor area, an outline folder beneath it, and the perspective's action sets, Show
 * View shortcuts and New wizard shortcuts. createInitialLayout runs every step in a fixed order.
 * Each step is a public method, so a subclass can replace one step while keeping the rest. That
 * includes the two empty hooks for the bottom and right sections. The protected view ids are
 * shared with subclasses. The helpers for bottom placeholders and the data-mapping view take a
 * folder from the caller and are not invoked by createInitialLayout itself.
 */
package org.mule.tooling.ui;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewRegistry;

public class StudioPerspective implements IPerspectiveFactory, IStudioPerspective {

    protected static final String PALETTE_VIEW_ID = "org.mule.tooling.ui.palette.PaletteView";
    protected static final String APIKIT_CONSOLES_VIEW_ID = "org.mule.tooling.apikit.common.views.APIkitConsolesView";
    private static final String MULE_TOOLING_WIZARD_ID = "org.mule.tooling.ui.muleToolingWizard";
    private static final String NEW_API_PROJECT_WIZARD_ID = "org.mule.tooling.apidesigner.newApiProject";
    private static final String TEMPLATES_REPO_WIZARD_ID = "org.mule.tooling.templatesrepo.templatesRepoWizard";
    private static final String DATAMAPPER_VIEW_ID = "org.mule.tooling.datamapper.ui.view.dataMapperView";
    private static final String MAPPING_FLOW_WIZARD_ID = "org.mule.tooling.datamapper.mappingFlowWizard";
    private static final String NEW_MULE_CONFIGURATION_FILE_WIZARD_ID = "org.mule.tooling.ui.messageFlowWizard";
    private static final String NEW_API_SPECIFICATION_FILE_WIZARD_ID = "org.mule.alsp.wizard.apis.specification";
    private static final String NEW_API_FRAGMENT_FILE_WIZARD_ID = "org.mule.alsp.wizard.apis.fragment";

    public void createInitialLayout(IPageLayout layout) {
        // The editor area id is the anchor the left folder is placed against, so it is fetched
        // once and passed to every section that positions parts relative to it.
        final String editorArea = layout.getEditorArea();
        // Order matters here: the left folder is created first because generateLeftBottomSection
        // splits it through its id "left", which must already exist in the layout.
        generateFolderLayout(layout, editorArea);
        generateLeftBottomSection(layout);
        generateBottomSection(layout, editorArea);
        generateRightSection(layout, editorArea);
        addActionSets(layout);
        addShowViewShortcuts(layout);
        addNewWizardShortcuts(layout);
    }

    public void generateFolderLayout(final IPageLayout layout, final String editorArea) {
        // With LEFT, the ratio is the share given to the left-hand part, so this folder takes 20%
        // of the width and the editor area keeps the other 80%.
        IFolderLayout outputfolder = layout.createFolder("left", IPageLayout.LEFT, 0.20f, editorArea);
        outputfolder.addView("org.eclipse.jdt.ui.PackageExplorer");
        // A placeholder reserves a spot in this folder, so the project explorer opens here when it
        // is shown later without appearing at start.
        outputfolder.addPlaceholder(IPageLayout.ID_PROJECT_EXPLORER);
    }

    public void generateLeftBottomSection(final IPageLayout layout) {
        // With BOTTOM, the ratio goes to the upper part, so the left folder keeps the top 55% of
        // its height and this folder gets the lower 45%.
        IFolderLayout leftbottom = layout.createFolder("leftBottom", IPageLayout.BOTTOM, 0.55f, "left");
        leftbottom.addView(IPageLayout.ID_OUTLINE);
        leftbottom.addPlaceholder(APIKIT_CONSOLES_VIEW_ID);
    }

    /**
     * Empty here; a subclass can override this, and the right-section method below, to place parts
     * beside the editor area.
     */
    public void generateBottomSection(final IPageLayout layout, final String editorArea) {}

    public void generateRightSection(final IPageLayout layout, final String editorArea) {}

    public void addActionSets(IPageLayout layout) {
        layout.addActionSet("org.eclipse.debug.ui.launchActionSet");
        layout.addActionSet("org.eclipse.jdt.ui.JavaActionSet");
        layout.addActionSet(IPageLayout.ID_NAVIGATE_ACTION_SET);
    }


    /**
     * These ids fill the Show View menu for this perspective; they add no views to the layout
     * itself.
     */
    public void addShowViewShortcuts(IPageLayout layout) {
        layout.addShowViewShortcut("org.eclipse.jdt.ui.PackageExplorer");
        layout.addShowViewShortcut("org.eclipse.search.ui.views.SearchView");
        layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");
        layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
        layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
        layout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
        layout.addShowViewShortcut("org.eclipse.ui.views.ProgressView");
        layout.addShowViewShortcut(IPageLayout.ID_PROJECT_EXPLORER);
        layout.addShowViewShortcut(PALETTE_VIEW_ID);
    }

    /**
     * Ids listed here appear directly in the New menu while this perspective is active.
     */
    public void addNewWizardShortcuts(IPageLayout layout) {
        layout.addNewWizardShortcut(MULE_TOOLING_WIZARD_ID);
        layout.addNewWizardShortcut(NEW_API_PROJECT_WIZARD_ID);
        layout.addNewWizardShortcut(TEMPLATES_REPO_WIZARD_ID);
        layout.addNewWizardShortcut(NEW_MULE_CONFIGURATION_FILE_WIZARD_ID);
        layout.addNewWizardShortcut(NEW_API_SPECIFICATION_FILE_WIZARD_ID);
        layout.addNewWizardShortcut(NEW_API_FRAGMENT_FILE_WIZARD_ID);
    }

    /**
     * Reserves slots in a caller-supplied folder for the search, console, bookmarks and progress
     * views, so each one opens there when first shown.
     */
    public void addBottomSectionPlaceholders(IFolderLayout outputfolder) {
        outputfolder.addPlaceholder("org.eclipse.search.ui.views.SearchView");
        outputfolder.addPlaceholder("org.eclipse.ui.console.ConsoleView");
        outputfolder.addPlaceholder(IPageLayout.ID_BOOKMARKS);
        outputfolder.addPlaceholder("org.eclipse.ui.views.ProgressView");
    }

    public void initDataMapperViews(IPageLayout layout, IFolderLayout outputfolder) {
        // The registry lookup returns null when no plug-in contributes a view with this id. The
        // view and its mapping wizard shortcut are therefore added only when that view exists.
        IViewRegistry viewRegistry = PlatformUI.getWorkbench().getViewRegistry();
        boolean isDataMapperInstalled = viewRegistry.find(DATAMAPPER_VIEW_ID) != null;
        if (isDataMapperInstalled) {
            outputfolder.addView(DATAMAPPER_VIEW_ID);
            layout.addNewWizardShortcut(MAPPING_FLOW_WIZARD_ID);
        }
    }
}
