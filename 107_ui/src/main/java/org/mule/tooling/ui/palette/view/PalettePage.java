/*
 * Builds the palette page for one Mule project: a search field, a settings toolbar, and a stacked
 * body that switches between a two-column browser and a search results view. The browser's two
 * columns are the modules list and the entries of the selected module. The modules are computed by
 * a background job, and a UIJob applies them on the display thread. A request object ties each
 * result to the project that asked for it. Event-bus listeners call refreshPalette on
 * module-manager restarts, theme changes, favourites changes and default-module loading. A single
 * PaletteState is shared with the viewers and the filter: it holds the selection, search text,
 * filter mode and the id of the module just added.
 */
package org.mule.tooling.ui.palette.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.progress.UIJob;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.DefaultModulesLoadedEventListener;
import org.mule.tooling.core.event.IMuleModuleManagerRestartedListener;
import org.mule.tooling.core.event.IThemeChangedListener;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.FeaturedModulesTracker;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.StudioDesignContextJob;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.internal.palette.core.PaletteContentFactory;
import org.mule.tooling.ui.palette.AddModulesHelper;
import org.mule.tooling.ui.palette.IPaletteCategoryFilter;
import org.mule.tooling.ui.palette.MessageFlowEditorPaletteCategoryFilter;
import org.mule.tooling.ui.palette.PalettePlugin;
import org.mule.tooling.ui.palette.core.ModulePaletteEntry;
import org.mule.tooling.ui.palette.core.PaletteCategory;
import org.mule.tooling.ui.palette.core.PaletteEntry;
import org.mule.tooling.ui.palette.core.PaletteMainEntry;
import org.mule.tooling.ui.palette.core.SearchResult;
import org.mule.tooling.ui.palette.utils.IPaletteFavoritesChangedListener;
import org.mule.tooling.ui.palette.utils.PaletteEventTypes;
import org.mule.tooling.ui.preferences.MuleStudioPreference;
import org.mule.tooling.ui.properties.ModuleDependencyManager;
import org.mule.tooling.ui.properties.ModuleWizardMode;
import org.mule.tooling.ui.properties.dependencies.AddDependencyWizardDialog;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.search.SearchTextField;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.ObjectHolder;
import org.mule.tooling.utils.eventbus.EventBusHelper;

/**
 * The widget tree exists only after createControl has run, and initialize supplies the project and
 * edit domain. Both must happen before refreshPalette can work, because it reads the search field
 * and the viewers.
 */
public class PalettePage extends Page {

  /**
   * Id of the project property page that the toolbar button opens; it is also the only entry in
   * that dialog's page filter.
   */
  private static final String PROJECTMODULES_ID = "org.mule.tooling.maven.ui.projectmodules";
  private static final String ALL_LABEL = "All";
  private static final String PROJECT_LABEL = "Project";
  /**
   * Text of the filter label that switches the search results to PaletteState.Mode.LOCAL.
   */
  private static final String LOCAL_MODULES_LABEL = "Featured";
  private static final String DROP_HERE_PALETTE_PAGE_MESSAGE = "Drag and drop here\nto add to project";
  private static final String LOADING_PALETTE_PAGE_MESSAGE = "Loading...";
  private static final String PALETTE_COMPOSITE_CSS_CLASS = "Palette-Composite";
  private static final String PALETTE_VIEWER_COMPOSITE_CSS_CLASS = "Palette-Viewer-Composite";
  private static final String SEARCH_LABEL = "Search in palette";

  /**
   * Fetched from the JFace font registry once, when the class loads, and shared by every label
   * that sets it; this class never creates or disposes it.
   */
  private static final Font categoryFont = JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);

  /**
   * Created lazily by getSelectedFontColor and then reused for every highlighted label.
   */
  private Color selectedFontColor;

  private Text filterText;

  private IMuleProject muleProject;

  private Composite parentComposite;
  private Composite loadingComposite;
  private StackLayout loadingStack;

  private Composite paletteComposite;
  private SashForm sashForm;
  private ModulesViewer modulesViewer;
  private OperationsViewer operationsViewer;
  private SearchResultViewer searchResultViewer;

  private final EventBusHelper eventBusHelper = new EventBusHelper();

  private Composite paletteViewerComposite;
  private Composite searchResultsComposite;
  private Composite mainBodyComposite;
  private StackLayout mainBodyStackLayout;
  private Composite leftPaletteContent;
  private Composite installHerePage;
  private Composite modulesContentPage;
  private StackLayout modulesColumnStackLayout;
  private Composite rightPaletteContent;
  private Composite loadingFeaturedComposite;
  private StackLayout operationsColumnStackLayout;

  private Text allLabel;
  private Text projectGroupLabel;
  private Text localGroupLabel;

  /**
   * Passed to the content factory and to the search; initialize overwrites the constructor's
   * value.
   */
  private boolean isTestFolder;

  /**
   * One instance is shared by the filter, the operations viewer and the search result viewer, so
   * changes made here are seen by all of them.
   */
  private final PaletteState paletteState;

  /**
   * These two are static, so every PalettePage instance shares them. leftWidth is the pixel width
   * kept for the first sash column, and oldWeight is the last first-column weight written to the
   * sash.
   */
  private static int leftWidth;
  private static int oldWeight;

  private PaletteFilter filter;

  /**
   * Read from preferences once per instance; createPaletteArea uses it to decide which column
   * comes first.
   */
  private boolean inverted = new MuleStudioPreference().isPaletteInverted();

  private EditDomain editDomain;

  private boolean disposed;


  /**
   * The filter is built on the same PaletteState as the viewers. The listeners are registered
   * here, before any widget exists, but each one checks muleProject, which stays null until
   * initialize runs.
   */
  public PalettePage(boolean isTestFolder) {
    this.paletteState = new PaletteState();
    this.isTestFolder = isTestFolder;
    this.filter = new PaletteFilter(paletteState);
    initListeners();
  }

  private void initListeners() {
    eventBusHelper.registerUIListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_MULE_MODULE_MANAGER_RESTARTED,
                                      new IMuleModuleManagerRestartedListener() {

                                        @Override
                                        public void onMuleModuleManagerRestarted(IMuleModuleManager muleModuleManager) {
                                          // Refreshes only when the restarted manager is the very
                                          // instance this project uses, not merely an equal one.
                                          if (muleProject != null && muleProject.getModuleManager() == muleModuleManager)
                                            refreshPalette();
                                        }
                                      });
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_THEME_CHANGED, new IThemeChangedListener() {

      public void onThemeChanged() {
        if (muleProject != null) {
          refreshPalette();
        }
      }

    });
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), PaletteEventTypes.ON_PALETTE_FAVORITES_CHANGED,
                                    new IPaletteFavoritesChangedListener() {

                                      @Override
                                      public void onPaletteFavoritesChanged() {
                                        // Favourites changes are applied only while a message flow
                                        // editor is open.
                                        if (muleProject != null && existsActiveEditor()) {
                                          refreshPalette();
                                        }
                                      }
                                    });
    eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.DEFAULT_SERVER_MODULES_LOADED,
                                    new DefaultModulesLoadedEventListener() {

                                      @Override
                                      public void onDefaultModulesLoaded(IServerDefinition server) {
                                        // The refresh touches widgets, so it is posted to the
                                        // display thread through asyncExec rather than run inside
                                        // the event callback.
                                        if (muleProject != null && muleProject.getServerDefinition().equals(server)) {
                                          Display.getDefault().asyncExec(() -> refreshPalette());
                                        }
                                      }
                                    });
  }

  /**
   * Treats any open multi-page message flow editor as active.
   */
  private boolean existsActiveEditor() {
    if (MessageFlowUtils.getMultiPageMessageFlowEditor() != null) {
      return true;
    }
    return false;
  }

  @Override
  public void createControl(Composite parent) {
    // The stacked container must come first, because both the loading area and the palette area
    // are children of parentComposite, whose StackLayout decides which of them is shown.
    createStackedContainer(parent);
    createLoadingArea();
    createPaletteArea();
  }

  private void createStackedContainer(Composite parent) {
    this.parentComposite = new Composite(parent, SWT.NONE);
    this.loadingStack = new StackLayout();
    this.parentComposite.setLayout(loadingStack);
  }

  /**
   * Shown through showLoadingMessage while modules are loaded for the first time.
   */
  private void createLoadingArea() {
    this.loadingComposite =
        UiUtils.createDisabledComposite(this.parentComposite, LOADING_PALETTE_PAGE_MESSAGE,
                                        PalettePlugin.getDefault().getPaletteBackground());
    GridDataFactory.fillDefaults().applyTo(this.loadingComposite);
    GridLayoutFactory.fillDefaults().applyTo(this.loadingComposite);
  }

  /**
   * Lives in the right column's stack and replaces the operations viewer while the selected entry
   * is the featured one and its modules are still loading.
   */
  private void createLoadingFeaturedModulesArea() {
    this.loadingFeaturedComposite =
        UiUtils.createDisabledComposite(this.rightPaletteContent, "Loading featured modules...",
                                        PalettePlugin.getDefault().getPaletteBackground());
    GridDataFactory.fillDefaults().grab(true, true).applyTo(this.loadingFeaturedComposite);
    GridLayoutFactory.fillDefaults().spacing(0, 2).applyTo(this.loadingFeaturedComposite);
  }

  /**
   * Builds, top to bottom: a two-column row with the search field and toolbar, then a body stack
   * that holds the sash-based browser and the search results composite, with only one of these two
   * visible at a time.
   */
  private void createPaletteArea() {
    this.paletteComposite = new Composite(this.parentComposite, SWT.NONE);
    ThemeUtils.setCssClass(this.paletteComposite, PALETTE_COMPOSITE_CSS_CLASS);
    GridLayoutFactory.fillDefaults().spacing(0, 0).equalWidth(false).applyTo(this.paletteComposite);
    this.paletteComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    final Composite mainComposite = createMainComposite(this.paletteComposite);
    createSearchTextField(mainComposite);
    createConfigurePaletteToolbar(mainComposite);

    this.mainBodyComposite = new Composite(mainComposite, SWT.NONE);
    GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(this.mainBodyComposite);
    this.mainBodyStackLayout = new StackLayout();
    this.mainBodyComposite.setLayout(this.mainBodyStackLayout);

    this.paletteViewerComposite = new Composite(this.mainBodyComposite, SWT.NONE);
    sashForm = new SashForm(this.paletteViewerComposite, SWT.HORIZONTAL);
    // Set before any layout so the divider between the columns is one pixel wide.
    sashForm.SASH_WIDTH = 1;
    sashForm.setBackground(parentComposite.getDisplay().getSystemColor(SWT.COLOR_GRAY));
    GridDataFactory.fillDefaults().grab(true, true).applyTo(sashForm);
    GridLayoutFactory.fillDefaults().applyTo(this.paletteViewerComposite);
    GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(this.paletteViewerComposite);

    // When inverted, the operations column is placed first and keeps 200 pixels; otherwise the
    // modules column is first and keeps 135 pixels.
    if (inverted) {
      createPaletteModuleViewer(sashForm);
      createPaletteLeftTable(sashForm);
      leftWidth = 200;
    } else {
      createPaletteLeftTable(sashForm);
      createPaletteModuleViewer(sashForm);
      leftWidth = 135;
    }

    // These starting weights last only until the first resize, when the listener below recomputes
    // them from leftWidth.
    sashForm.setWeights(new int[] {102, 179});

    // Keep the left column at its remembered pixel width when the sash form is resized
    sashForm.addListener(SWT.Resize, new Listener() {

      public void handleEvent(Event event) {

        // Turns the pixel width into weights out of 1000. For example, leftWidth 135 and width 540
        // give 0.25, so the weights become 250 and 750. A width narrower than leftWidth, or 0 (a
        // division that yields Infinity), is capped at 1, which gives 1000 and 0.
        int width = sashForm.getClientArea().width;

        final int[] weights = sashForm.getWeights();

        final double perChange = Math.min((double) leftWidth / width, 1d);

        weights[0] = (int) (perChange * 1000);
        weights[1] = 1000 - weights[0];
        // Recording the weight here lets the left column's resize handler tell this programmatic
        // change apart from a sash drag by the user.
        oldWeight = weights[0];

        sashForm.setWeights(weights);

      }
    });

    // The search results become the second child of the body stack, and the shared filter
    // restricts what that viewer shows.
    createSearchResultsComposite(mainBodyComposite);
    searchResultViewer.addFilter(filter);
  }

  /**
   * Given to OperationsViewer as its enter and exit callbacks. They swap the left column between
   * the drop area and the modules list.
   */
  private void onMouseEnteredModulesList() {
    revealComposite(leftPaletteContent, installHerePage);
  }

  private void onMouseExitModuleList() {
    revealComposite(leftPaletteContent, modulesContentPage);
  }

  /**
   * The drop area and the modules content are both children of a StackLayout. The top control is
   * set only at the end, once modulesContentPage exists.
   */
  private void createPaletteLeftTable(SashForm paletteViewerComposite) {
    this.leftPaletteContent = new Composite(paletteViewerComposite, SWT.NONE);
    this.modulesColumnStackLayout = new StackLayout();
    this.leftPaletteContent.setLayout(modulesColumnStackLayout);
    createDropModulesArea(this.leftPaletteContent);
    createPaletteLeftContent(this.leftPaletteContent);
    // Remember the left column width whenever the user moves the sash
    modulesContentPage.addListener(SWT.Resize, new Listener() {

      public void handleEvent(Event event) {
        // Recomputes leftWidth only when the first weight differs from the last one written, so
        // the sash form's own resize handler does not feed its rounding back. For example, a width
        // of 540 with weights 270 and 730 gives 540 × 270 / 1000 = 145.8, which rounds to 146.
        final int[] weights = paletteViewerComposite.getWeights();
        if (oldWeight != weights[0]) {
          oldWeight = weights[0];
          leftWidth = (int) Math.round((double) paletteViewerComposite.getClientArea().width * weights[0] / (weights[0] + weights[1]));
        }
      }
    });
    this.modulesColumnStackLayout.topControl = this.modulesContentPage;
  }

  private void createPaletteLeftContent(Composite contentPanel) {

    // Holds the add-modules component above the modules viewer in a grid.
    modulesContentPage = new Composite(contentPanel, SWT.NONE);

    Color whiteColor = modulesContentPage.getDisplay().getSystemColor(SWT.COLOR_WHITE);

    contentPanel.setBackground(whiteColor);

    // The component's action is addModules, the same wizard flow used by the search results
    // footer.
    AddModulesComponent addModulesComponent = new AddModulesComponent(modulesContentPage, whiteColor, categoryFont, this::addModules);
    Composite addModulesComposite = addModulesComponent.createControl();

    GridDataFactory.fillDefaults().indent(0, 5).grab(true, false).applyTo(addModulesComposite);

    modulesViewer = new ModulesViewer(modulesContentPage, SWT.VIRTUAL | SWT.V_SCROLL | SWT.H_SCROLL);

    // Records the chosen module in the shared state, expands all of its categories again and fills
    // the right column. The featured entry is the exception: while its modules are still loading
    // for this project's server, the loading message is shown instead. This path reads
    // muleProject, so a project must be set.
    modulesViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = (IStructuredSelection) modulesViewer.getSelection();

        PaletteMainEntry firstElement = (PaletteMainEntry) selection.getFirstElement();
        if (firstElement != null) {
          paletteState.setSelectedEntry(firstElement);
          List<PaletteCategory> categories = firstElement.getCategories();
          paletteState.getCollapsedCategories().clear();
          if ("org.mule.tooling.local".equals(firstElement.getId())
              && FeaturedModulesTracker.instance().isLoading(muleProject.getServerDefinition().getId())) {
            showLoadingFeaturedModulesMessage();
          } else {
            showRightPanelContentViewer();
            updateRightPanelContent(categories);
          }
        }
      }

      // With no categories the column is emptied, and with one category only its entries are
      // shown, without a header. With more, each category is followed by its entries in a flat
      // list; for example, categories A with a1 and a2, and B with b1, become A, a1, a2, B, b1.
      private void updateRightPanelContent(List<PaletteCategory> categories) {
        if (categories.isEmpty()) {
          setOperationViewerNewInput(Collections.<Object>emptyList());
        } else if (categories.size() != 1) {
          List<Object> treeItems = new ArrayList<>();
          for (PaletteCategory category : categories) {
            treeItems.add(category);
            treeItems.addAll(category.getEntries());
          }
          setOperationViewerNewInput(treeItems);
        } else {
          setOperationViewerNewInput(categories.get(0).getEntries());
        }
      }

      private void showRightPanelContentViewer() {
        revealComposite(rightPaletteContent, operationsViewer.getControl());
      }

      private void showLoadingFeaturedModulesMessage() {
        revealComposite(rightPaletteContent, loadingFeaturedComposite);
      }
    });

    GridLayoutFactory.fillDefaults().spacing(0, 2).applyTo(modulesContentPage);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(modulesContentPage);
  }

  /**
   * The drop area takes the place of the modules list while the pointer is over the operations
   * viewer, as driven by the callbacks given to OperationsViewer.
   */
  private void createDropModulesArea(Composite contentPanel) {
    this.installHerePage =
        UiUtils.createPaletteDropAreaComposite(contentPanel, DROP_HERE_PALETTE_PAGE_MESSAGE,
                                               PalettePlugin.getDefault().getPaletteBackground());
    GridDataFactory.fillDefaults().grab(true, true).applyTo(this.installHerePage);
    GridLayoutFactory.fillDefaults().spacing(0, 2).applyTo(installHerePage);

    addDropSupport();
  }

  private void addDropSupport() {
    // Accepts only GEF template transfers, as copy or move.
    Transfer[] transfers = new Transfer[] {TemplateTransfer.getInstance()};
    DropTarget dropTarget = new DropTarget(installHerePage, DND.DROP_COPY | DND.DROP_MOVE);
    dropTarget.setTransfer(transfers);
    dropTarget.addDropListener(new DropTargetAdapter() {

      @Override
      public void drop(DropTargetEvent event) {
        Object data = event.data;
        // Only module palette entries are acted on; any other dropped data is ignored.
        if (data instanceof ModulePaletteEntry) {
          ModulePaletteEntry modulePaletteEntry = (ModulePaletteEntry) data;
          AnalyticsRecordsFactory.single(Events.ADD_MODULE_USING_DRAG_AND_DROP, "moduleId", modulePaletteEntry.getId()).track();
          addExternalModuleIfNotPresent(modulePaletteEntry);
        }
      }
    });
  }

  @Override
  public void dispose() {
    // Unregistering the event-bus listeners stops later events from refreshing a page whose
    // widgets are gone.
    super.dispose();
    disposed = true;
    this.editDomain = null;
    this.eventBusHelper.unregister();
  }

  /**
   * Left empty; focusSearchBox is the way to put focus in the search field.
   */
  public void setFocus() {}

  private void createSearchTextField(Composite parent) {
    Composite searchTextFieldComposite = new Composite(parent, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(searchTextFieldComposite);
    GridLayoutFactory.fillDefaults().margins(2, 2).numColumns(2).applyTo(searchTextFieldComposite);

    filterText = new SearchTextField(searchTextFieldComposite, SEARCH_LABEL);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(filterText);
    // Pressing Enter in the field clears the search rather than running it.
    filterText.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        clearFilterSearch();
      }
    });
    filterText.addModifyListener(paletteFilterDispacher());
    filterText.addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent e) {
        // Down arrow moves keyboard focus from the field to the first search result.
        if (e.keyCode == SWT.ARROW_DOWN) {
          searchResultViewer.focusFirstItem();
        }
      }
    });

    createClearSearchLabel(searchTextFieldComposite);
  }

  /**
   * Runs on every text change. Emptying the text reselects the favourites entry if nothing is
   * selected, clears the filter and shows the browser. Any other text sets a lowercased filter and
   * shows the results view at once, while a background job fills it in later.
   */
  private ModifyListener paletteFilterDispacher() {
    return new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        final SearchTextField textWidget = (SearchTextField) e.widget;
        if (textWidget.getText().isEmpty()) {
          // Selecting favourites here fires the modules viewer's selection listener, which
          // repopulates the operations column.
          IStructuredSelection selection = (IStructuredSelection) modulesViewer.getSelection();

          PaletteMainEntry firstElement = (PaletteMainEntry) selection.getFirstElement();
          if (firstElement == null) {
            List<PaletteMainEntry> input = (List<PaletteMainEntry>) modulesViewer.getInput();
            if (!input.isEmpty()) {
              modulesViewer.setSelection(new StructuredSelection(getFavoritesElement(input)));
            }
          }
          paletteState.clearSearchFilter();
          showPaletteMainBody();
        } else {
          paletteState.setSearchFilter(filterText.getText().toLowerCase());
          // The viewer input is read here on the UI thread, before the job starts, because the job
          // body runs on a worker thread.
          final List<PaletteMainEntry> input = (List<PaletteMainEntry>) modulesViewer.getInput();
          Job buildSearchResult = Job.create("Searching...", monitor -> {
            computeSearchResult(input);
            return Status.OK_STATUS;
          });
          buildSearchResult.schedule();
          showSearchResult();
        }
      }

      // Computes the results on the worker thread. It then hands them to a UIJob, because the
      // viewer may only be updated on the display thread.
      private void computeSearchResult(final List<PaletteMainEntry> input) {
        List<SearchResult> searchResults =
            PaletteContentFactory.getSearchResults(input, PalettePage.this.muleProject, isTestFolder, filter);
        UIJob updateUIJob = new UIJob("Update UI") {

          @Override
          public IStatus runInUIThread(IProgressMonitor monitor) {
            searchResultViewer.setInput(searchResults);
            return Status.OK_STATUS;
          }
        };
        updateUIJob.schedule();
      }


    };
  }

  private void createClearSearchLabel(Composite searchTextFieldComposite) {
    // A read-only Text is used rather than a Label so it can take keyboard focus;
    // addMainActionListener makes it respond to a click, Enter or Space.
    final Text clearLabel = new Text(searchTextFieldComposite, SWT.READ_ONLY);
    clearLabel.setText("Clear");
    clearLabel.setFont(categoryFont);
    clearLabel.setForeground(getSelectedFontColor());
    addMainActionListener(clearLabel, this::clearFilterSearch);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(clearLabel);
  }

  /**
   * The button records an analytics event marked with the palette origin. It then opens the
   * project's properties dialog on the project modules page, with page filtering locked. This
   * needs a project, since it calls muleProject.getProject().
   */
  private void createConfigurePaletteToolbar(Composite paletteComposite) {
    final ToolBar toolBar = new ToolBar(paletteComposite, SWT.HORIZONTAL);
    GridLayoutFactory.fillDefaults().applyTo(toolBar);
    GridDataFactory.fillDefaults().align(SWT.END, SWT.BEGINNING).grab(false, false).applyTo(toolBar);
    final ToolItem mainItem = new ToolItem(toolBar, SWT.PUSH);
    mainItem.setImage(MuleImages.SETTINGS_IMAGE);
    mainItem.setToolTipText("Add Modules");
    mainItem.addListener(SWT.Selection, new Listener() {

      public void handleEvent(Event event) {
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        AnalyticsRecordsFactory.single(Events.MANAGE_MODULES, muleProject).addMetadata("origin", "palette").track();
        String[] otherPagesIds = new String[] {PROJECTMODULES_ID};
        final PreferenceDialog createPropertyDialogOn =
            PreferencesUtil.createPropertyDialogOn(shell, muleProject.getProject(), PROJECTMODULES_ID, otherPagesIds, null,
                                                   PreferencesUtil.OPTION_FILTER_LOCKED);
        createPropertyDialogOn.open();
      }
    });
    toolBar.pack();
  }

  /**
   * The right column is a stack holding the featured-modules loading message and the operations
   * viewer, with the viewer on top at the start.
   */
  private void createPaletteModuleViewer(SashForm paletteViewerComposite) {
    this.rightPaletteContent = new Composite(paletteViewerComposite, SWT.NONE);
    this.operationsColumnStackLayout = new StackLayout();
    this.rightPaletteContent.setLayout(operationsColumnStackLayout);
    createLoadingFeaturedModulesArea();
    this.operationsViewer = new OperationsViewer(this.rightPaletteContent, SWT.SINGLE, paletteState, this::onMouseEnteredModulesList,
                                                 this::onMouseExitModuleList);
    operationsColumnStackLayout.topControl = this.operationsViewer.getControl();
  }

  /**
   * A four-column row holds a caption and three mode labels above the result viewer. Only All
   * starts highlighted; the other two keep their default colour until the first switch.
   */
  private void createSearchResultsComposite(Composite mainBodyComposite) {
    this.searchResultsComposite = new Composite(mainBodyComposite, SWT.NONE);
    Composite labelsComposite = new Composite(this.searchResultsComposite, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(4).applyTo(labelsComposite);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(labelsComposite);

    Label label = new Label(labelsComposite, SWT.NONE);
    label.setFont(categoryFont);
    label.setText("Search in palette:");

    allLabel = new Text(labelsComposite, SWT.READ_ONLY);
    allLabel.setFont(categoryFont);
    allLabel.setForeground(getSelectedFontColor());
    allLabel.setText(ALL_LABEL);
    addMainActionListener(allLabel, () -> switchSelectedFilterMode(PaletteState.Mode.ALL, allLabel, projectGroupLabel,
                                                                   localGroupLabel));

    projectGroupLabel = new Text(labelsComposite, SWT.READ_ONLY);
    projectGroupLabel.setFont(categoryFont);
    projectGroupLabel.setText(PROJECT_LABEL);
    addMainActionListener(projectGroupLabel, () -> switchSelectedFilterMode(PaletteState.Mode.PROJECT, projectGroupLabel, allLabel,
                                                                            localGroupLabel));

    localGroupLabel = new Text(labelsComposite, SWT.READ_ONLY);
    localGroupLabel.setFont(categoryFont);
    localGroupLabel.setText(LOCAL_MODULES_LABEL);
    addMainActionListener(localGroupLabel, () -> switchSelectedFilterMode(PaletteState.Mode.LOCAL, localGroupLabel, allLabel,
                                                                          projectGroupLabel));

    this.searchResultViewer =
        new SearchResultViewer(this.searchResultsComposite, SWT.H_SCROLL | SWT.V_SCROLL, paletteState, this::addModules);
    addSearchResultsFooter(searchResultsComposite);
    GridLayoutFactory.fillDefaults().applyTo(searchResultsComposite);
    GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(searchResultsComposite);
  }

  private void switchSelectedFilterMode(PaletteState.Mode mode, Text selectedModeLabel, Text... unselectedModeLabels) {
    // Every label that is not selected gets the theme's filter colour. The viewer is then
    // refreshed so that the shared filter runs again under the new mode.
    for (Text text : unselectedModeLabels) {
      text.setForeground(ThemeUtils.getCurrentTheme().getPaletteFiltersForeground());
    }
    selectedModeLabel.setForeground(getSelectedFontColor());
    paletteState.setMode(mode);
    searchResultViewer.refresh();
  }

  /**
   * The footer's link opens the same add-modules wizard, which starts with the current search
   * text.
   */
  private void addSearchResultsFooter(Composite parent) {
    Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridDataFactory.fillDefaults().span(0, 0).align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(separator);

    Label message = new Label(parent, SWT.NONE);
    message.setText("Can't find what you are looking for?");
    GridDataFactory.fillDefaults().span(1, 0).align(SWT.CENTER, SWT.BEGINNING).grab(true, false).applyTo(message);

    Link link = new Link(searchResultsComposite, SWT.NONE);
    link.setText("<a>Try looking for it in Exchange</a>");
    link.addSelectionListener(new SelectionAdapter() {

      public void widgetSelected(SelectionEvent e) {
        addModules();
      }
    });
    GridDataFactory.fillDefaults().span(1, 4).align(SWT.CENTER, SWT.BEGINNING).grab(true, false).applyTo(link);
  }

  /**
   * Created once on first use and kept for the life of the page.
   */
  private Color getSelectedFontColor() {
    if (selectedFontColor == null) {
      selectedFontColor = new Color(59, 153, 252);
    }
    return selectedFontColor;
  }

  /**
   * Has two columns: the search field grabs the spare width and the toolbar sits at the end.
   */
  private Composite createMainComposite(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).spacing(0, 0).applyTo(composite);
    GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
    ThemeUtils.setCssClass(composite, PALETTE_VIEWER_COMPOSITE_CSS_CLASS);
    return composite;
  }

  /**
   * The loading screen appears only when the modules viewer has no input yet, so later refreshes
   * keep the old content visible until the new content arrives. The request captures the current
   * project, so a result that finishes after a project switch can be recognised and dropped.
   */
  private void recreatePageInput() {
    this.operationsViewer.setEditDomain(this.editDomain);
    this.searchResultViewer.setEditDomain(this.editDomain);
    if (!modulesViewer.hasInput()) {
      showLoadingMessage();
    }
    // The holder carries the content list from the worker job to the UI job that applies it.
    final PaletteContentCreateRequest paletteContentRequest = new PaletteContentCreateRequest(muleProject,new ObjectHolder<>());
    Job createPaletteContent = new StudioDesignContextJob("Loading palette...", paletteContentRequest.muleProject, EditingScope.getCurrent()) {

      @Override
      protected IStatus doRun(final IProgressMonitor monitor) {
        paletteContentRequest.paletteContentHolder.set(PaletteContentFactory.createFrom(paletteContentRequest.muleProject, isTestFolder));
        return Status.OK_STATUS;
      }
    };
    // The done callback runs once the job has finished, and it is the only way the computed
    // content reaches the widgets.
    createPaletteContent.addJobChangeListener(new JobChangeAdapter() {

      @Override
      public void done(IJobChangeEvent event) {
        scheduleUiUpdate(paletteContentRequest);
      }
    });
    createPaletteContent.schedule();
  }

  private void showPaletteMainComposite() {
    revealComposite(parentComposite, paletteComposite);
  }

  /**
   * Works only on composites that use a StackLayout, because of the cast. Layout runs only when
   * the top control actually changes, so repeated calls cost nothing.
   */
  private void revealComposite(Composite stackingComposite, Control compositeToReveal) {
    StackLayout stackLayout = ((StackLayout) stackingComposite.getLayout());
    if (stackLayout.topControl != compositeToReveal) {
      stackLayout.topControl = compositeToReveal;
      stackingComposite.layout();
    }
  }

  /**
   * Empties the modules viewer first, so no stale modules remain behind the loading screen.
   */
  private void showLoadingMessage() {
    setEmptyInput();
    this.revealComposite(parentComposite, loadingComposite);
  }

  private void setEmptyInput() {
    PaletteInput paletteInput = new PaletteInput(muleProject, Collections.emptyList());
    modulesViewer.setInput(paletteInput);
  }

  private void scheduleUiUpdate(final PaletteContentCreateRequest paletteContentRequest) {
    // Runs on the display thread. The project check compares identity, so a result for an earlier
    // project is ignored even when a newer load is pending.
    UIJob updatePaletteCotent = new UIJob("Creating palette content") {

      @Override
      public IStatus runInUIThread(IProgressMonitor monitor) {
        // Ignore results computed for a project that is no longer shown
        if (paletteContentRequest.muleProject == muleProject) {
          List<PaletteMainEntry> input = paletteContentRequest.paletteContentHolder.get();

          // Skips the update when the page's widgets have been disposed while the job was running.
          if (!modulesViewer.getControl().isDisposed()) {
            showPaletteMainComposite();
            initPaletteInputWith(input);
            showPaletteMainBody();
          }
        }
        return Status.OK_STATUS;
      }
    };
    updatePaletteCotent.schedule();
  }

  /**
   * The favourites entry is the default selection, and its first category's entries are the
   * default operations input. If a module was just added, that module is selected and revealed,
   * falling back to favourites when it is absent. The module id is then cleared, so this happens
   * only once. Otherwise favourites is selected only when nothing is selected yet, so an existing
   * choice survives a refresh. The input must contain a favourites entry with at least one
   * category.
   */
  private void initPaletteInputWith(List<PaletteMainEntry> input) {
    PaletteInput paletteInput = new PaletteInput(muleProject, input);
    modulesViewer.setInput(paletteInput);
    if (!input.isEmpty()) {
      PaletteMainEntry selectedElement = getFavoritesElement(input);
      List<PaletteEntry> category = selectedElement.getCategories().get(0).getEntries();

      if (paletteState.getRecentlyAddedModuleId().isPresent()) {
        setOperationViewerNewInput(category);
        String recentlyAddedModuleId = paletteState.getRecentlyAddedModuleId().get();
        selectedElement = input.stream().filter(x -> x.getId().equals(recentlyAddedModuleId)).findAny().orElse(selectedElement);
        modulesViewer.setSelection(new StructuredSelection(selectedElement), true);
        if (!category.isEmpty()) {
          operationsViewer.setSelection(new StructuredSelection(category.get(0)));
        } else {
          operationsViewer.setSelection(StructuredSelection.EMPTY);
        }
        // Focus moves to the operations column so the user can act on the newly added module
        // straight away.
        operationsViewer.getControl().forceFocus();
        paletteState.clearRecentlyAddedModuleId();
      } else if (modulesViewer.getSelection().isEmpty()) {
        setOperationViewerNewInput(category);
        modulesViewer.setSelection(new StructuredSelection(selectedElement));
      }
    }
  }

  private void showPaletteMainBody() {
    revealComposite(mainBodyComposite, paletteViewerComposite);
  }

  private void showSearchResult() {
    revealComposite(mainBodyComposite, searchResultsComposite);
  }

  private PaletteMainEntry getFavoritesElement(List<PaletteMainEntry> input) {
    // The list must contain an entry with the favourites id; otherwise Optional.get throws
    // NoSuchElementException.
    return input.stream().filter(x -> x.getId().equals("org.mule.tooling.favorites")).findFirst().get();
  }

  public void focusSearchBox() {
    if (filterText != null) {
      filterText.setFocus();
    }
  }

  /**
   * Starts the asynchronous reload and then resets the search, which also sets the mode back to
   * All. The widgets must already exist.
   */
  public void refreshPalette() {
    this.recreatePageInput();
    clearFilterSearch();
  }

  private void clearFilterSearch() {
    // Setting the text fires the modify listener, whose empty-text branch brings the browser back
    // into view.
    filterText.setText("");
    paletteState.clearSearchFilter();
    switchSelectedFilterMode(PaletteState.Mode.ALL, allLabel, projectGroupLabel, localGroupLabel);
  }

  protected IPaletteCategoryFilter createCategoryFilter() {
    return new MessageFlowEditorPaletteCategoryFilter();
  }

  public IMuleProject getMuleProject() {
    return this.muleProject;
  }

  /**
   * Shows the results view when there is search text, and the browser otherwise.
   */
  public void setInput(List<PaletteEntry> selectedItems) {
    setOperationViewerNewInput(selectedItems);
    if (shouldShowNoResultsMessage()) {
      showSearchResult();
    } else {
      showPaletteMainBody();
    }
  }

  private boolean shouldShowNoResultsMessage() {
    return StringUtils.isNotEmpty(filterText.getText());
  }

  private void setOperationViewerNewInput(Object input) {
    operationsViewer.setInput(input);
  }

  public Control getControl() {
    return this.parentComposite;
  }

  /**
   * Once the project is null, the event listeners' guards stop them from refreshing this page.
   */
  public void reset() {
    this.muleProject = null;
    this.editDomain = null;
  }

  /**
   * All three values are set before refreshPalette, because the load job and the viewers read
   * them.
   */
  public void initialize(IMuleProject muleProject, EditDomain editDomain, boolean isTestFolder) {
    this.isTestFolder = isTestFolder;
    this.muleProject = muleProject;
    this.editDomain = editDomain;
    refreshPalette();
  }

  /**
   * The wizard starts with the current search text. On OK, the first chosen module's id is
   * recorded and an analytics event is sent, so the next palette rebuild selects and focuses that
   * module. A cancelled wizard, or an OK with nothing chosen, returns an empty list.
   */
  private void addModules() {
    AddModulesHelper.create(muleProject, () -> {
      AddDependencyWizardDialog<ExternalContributionMuleModule> dialog =
          AddDependencyWizardDialog.create(Display.getDefault().getActiveShell(),
                                           new ModuleWizardMode(new ModuleDependencyManager(muleProject), filterText.getText()));
      if (dialog.open() == WizardDialog.OK) {
        List<ExternalContributionMuleModule> modulesToAdd = dialog.getResult();
        if (!modulesToAdd.isEmpty()) {
          ExternalContributionMuleModule externalContributionMuleModule = modulesToAdd.get(0);
          AnalyticsRecordsFactory.single(Events.ADD_MODULE_FROM_SEARCH_IN_EXCHANGE, muleProject)
              .withModuleProperty(modulesToAdd).track();
          paletteState.setRecentlyAddedModuleId(externalContributionMuleModule.getId());
        }
        return modulesToAdd;
      }
      return Collections.emptyList();
    }).addModules();
  }

  private void addExternalModuleIfNotPresent(ModulePaletteEntry modulePaletteEntry) {
    // The project comes from the design context, not from this page's field. Nothing happens when
    // the project's server has no external module with the entry's id.
    IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
    Optional<ExternalContributionMuleModule> externalModule =
        MuleCorePlugin.getModuleContributionManager().getExternalModule(muleProject.getServerDefinition(),
                                                                        modulePaletteEntry.getId());
    if (externalModule.isPresent()) {
      AddModulesHelper.create(muleProject, () -> {
        ExternalContributionMuleModule muleModule = externalModule.get();
        // When the entry has alternative versions, the user picks one in a dialog, and cancelling
        // returns an empty list. Without alternatives, the module found by id is used directly.
        if (!modulePaletteEntry.getAlternativeModules().isEmpty()) {
          List<ExternalContributionMuleModule> availableModules = getModulesListFromEntry(modulePaletteEntry);
          SelectModuleVersionDialog dialog =
              new SelectModuleVersionDialog(Display.getCurrent().getActiveShell(), muleProject, availableModules);
          int open = dialog.open();
          if (open != WizardDialog.OK) {
            return Collections.emptyList();
          }
          muleModule = dialog.getSelectedModule();
        }
        paletteState.setRecentlyAddedModuleId(muleModule.getId());
        return Arrays.asList(muleModule);
      }).addModules();
    }
  }

  /**
   * The entry's own module comes first and the alternatives follow; the list is sized to hold
   * exactly these.
   */
  private List<ExternalContributionMuleModule> getModulesListFromEntry(ModulePaletteEntry modulePaletteEntry) {
    List<ExternalContributionMuleModule> availableModules = new ArrayList<>(1 + modulePaletteEntry.getAlternativeModules().size());
    availableModules.add(modulePaletteEntry.getModule());
    availableModules.addAll(modulePaletteEntry.getAlternativeModules());
    return availableModules;
  }

  /**
   * Pairs the project a load was started for with the holder its result is written into, so that
   * scheduleUiUpdate can compare the project by identity.
   */
  private static class PaletteContentCreateRequest {

    public final IMuleProject muleProject;
    public final ObjectHolder<List<PaletteMainEntry>> paletteContentHolder;

    public PaletteContentCreateRequest(IMuleProject project, ObjectHolder<List<PaletteMainEntry>> content) {
      super();
      this.muleProject = project;
      this.paletteContentHolder = content;
    }
  }

  /**
   * The action runs on a mouse down with any button, or on Enter, line feed or Space while the
   * text has focus.
   */
  private void addMainActionListener(final Text text, final Runnable action) {
    text.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseDown(MouseEvent e) {
        action.run();
      }
    });
    text.addKeyListener(new KeyAdapter() {

      public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.LF || e.keyCode == SWT.SPACE) {
          action.run();
        }
      }
    });
  }

}
