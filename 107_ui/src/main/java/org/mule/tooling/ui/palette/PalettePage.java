/*
 * Builds an Eclipse page that hosts a GEF palette, with a search field and a settings drop-down on
 * top, a vertical tab list of categories on the right, and a stacked body that shows either the
 * palette viewer or a "no results" panel. initialize stores the project, edit domain and editor
 * id, then calls refreshPalette, which rebuilds the tabs from the current profile's preset and
 * clears the filter. Tab clicks and filter edits go through setSelection, which gathers the node
 * definitions for a tab, drops deprecated ones when the runtime hides them, sorts them by name and
 * hands them to setInput. setInput builds the palette root and picks which body panel is on top.
 * Listeners registered on the core event bus refresh the palette on profile or theme changes until
 * dispose unregisters them, and createControl must run before initialize because refreshing
 * touches the widgets.
 */
package org.mule.tooling.ui.palette;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.internal.ui.palette.editparts.SliderPaletteEditPart;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteEditPartFactory;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.part.Page;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IThemeChangedListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.templatesrepo.OpenLibraryCommand;
import org.mule.tooling.templatesrepo.views.SearchInLibraryLink;
import org.mule.tooling.templatesrepo.views.TemplatesImages;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.palette.actions.CustomisePaletteForProjectAction;
import org.mule.tooling.ui.palette.actions.SetProfileAction;
import org.mule.tooling.ui.palette.core.IPalettePreset;
import org.mule.tooling.ui.palette.core.PaletteProfile;
import org.mule.tooling.ui.palette.core.SimpleNodeDefinition;
import org.mule.tooling.ui.palette.internal.editparts.ToolEntryEditPart;
import org.mule.tooling.ui.palette.utils.IPaletteProfileChangedListener;
import org.mule.tooling.ui.palette.utils.PaletteColorManager;
import org.mule.tooling.ui.palette.utils.PaletteEventTypes;
import org.mule.tooling.ui.palette.utils.PaletteHelper;
import org.mule.tooling.ui.widgets.search.SearchTextField;
import org.mule.tooling.ui.widgets.tab.ITabItem;
import org.mule.tooling.ui.widgets.tab.TabbedPropertyList;
import org.mule.tooling.ui.widgets.tab.TabbedPropertyList.ListElement;
import org.mule.tooling.ui.widgets.tab.TabbedPropertySheetWidgetFactory;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class PalettePage extends Page  {

   /**
    * Id given to the synthetic category returned by the search tab (tab 0).
    */
   private static final String SEARCH_CATEGORY_ID = "org-mule-tooling-category-search";
   /**
    * Search terms longer than this are shortened to exactly this many characters: the first 14,
    * the separator, then the last 13, since (30 - 13) - 3 = 14 and 14 + 3 + 13 = 30.
    */
   private static final int SHOW_SEARCH_CHARACTERS_LIMIT = 30;
   private static final int SHOW_SEARCH_CHARACTERS_LAST_PART = 13;
   private static final String SHOW_SEARCH_SEPARATOR = "...";
   private static final String PALETTE_COMPOSITE_CSS_CLASS = "Palette-Composite";
   private static final String PALETTE_VIEWER_COMPOSITE_CSS_CLASS = "Palette-Viewer-Composite";
   private static final String PALETTE_TOOLBAR_CSS_CLASS = "PaletteToolbar";
   private static final String ALL_ELEMENTS_LABEL = "All Elements";
   private static final String SEARCH_LABEL = "Search";

   /**
    * Bold default font taken from the JFace font registry and shared by every instance for the
    * category label.
    */
   private static final Font categoryFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);

   private Text filterText;
   private PaletteViewer paletteViewer;
   private IMuleProject muleProject;
   private String activeEditorId;
   private Composite paletteComposite;
   private MessageFlowPalette paletteRootElements;
   private EditDomain editDomain;
   private TabbedPropertyList paletteToolbarComposite;
   /**
    * Keeps the bus registrations made in initListeners so dispose can drop them all in one
    * unregister call.
    */
   private final EventBusHelper eventBusHelper = new EventBusHelper();
   private CLabel categoryLabel;
   private Composite paletteViewerComposite;
   private Composite noResultsFoundComposite;
   private SearchInLibraryLink librarySearchComposite;
   private Composite mainBodyComposite;
   private StackLayout mainBodyStackLayout;
   private Link noResultsFoundLink;
   private Composite searchInLibraryComposite;
   private Composite noResultsFoundContents;

   /**
    * Listeners are live from construction, before any project is set, so each handler first checks
    * muleProject for null.
    */
   public PalettePage() {
      initListeners();

   }

   private void initListeners() {
       // A profile change triggers a refresh only when a project is set, the changed profile
       // belongs to the project's runtime version, and a message flow editor is open.
       eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), PaletteEventTypes.ON_PALETTE_PROFILE_CHANGED, new IPaletteProfileChangedListener() {

          public void onPaletteProfileChanged(final PaletteProfile paletteProfile) {
             if (muleProject != null) {
                final String runtimeVersion = PaletteHelper.INSTANCE.getRuntimeVersion(muleProject);
                if ((paletteProfile.getProjectVersion().equals(runtimeVersion))) {
                   if (existsActiveEditor()) {
                      refreshPalette(muleProject.getServerDefinition(), getActiveEditorId());
                   }
                }
             }
          }
       });

       // A theme change refreshes whenever a project is set, without checking for an open editor.
       eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_THEME_CHANGED, new IThemeChangedListener() {

          public void onThemeChanged() {
             if (muleProject != null) {
                refreshPalette(muleProject.getServerDefinition(), getActiveEditorId());
             }
          }
       });
   }

   /**
    * True when MessageFlowUtils reports a multi-page message flow editor.
    */
   private boolean existsActiveEditor() {
      if (MessageFlowUtils.getMultiPageMessageFlowEditor() != null) {
         return true;
      }
      return false;
   }

   private String getActiveEditorId() {
      return activeEditorId;
   }


   /**
    * The outer composite has two columns: the main composite on the left, and the tab list added
    * later by createPaletteToolbar, which lands in the second column only because it is created
    * after the main composite.
    */
   @Override
   public void createControl(Composite parent) {
      paletteComposite = new Composite(parent, SWT.NONE);
      ThemeUtils.setCssClass(paletteComposite, PALETTE_COMPOSITE_CSS_CLASS);
      GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(2).equalWidth(false).applyTo(paletteComposite);
      paletteComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // The main composite also has two columns: the search field and the settings toolbar share
      // the top row, and the body below spans both.
      final Composite mainComposite = createMainComposite(paletteComposite);
      createSearchTextField(mainComposite);
      createConfigurePaletteToolbar(mainComposite);

      mainBodyComposite = new Composite(mainComposite, SWT.NONE);
      GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(mainBodyComposite);
      // A stack layout shows one child at a time, and setInput sets topControl to either the
      // viewer panel or the no-results panel.
      mainBodyStackLayout = new StackLayout();
      mainBodyComposite.setLayout(mainBodyStackLayout);

      paletteViewerComposite = new Composite(mainBodyComposite, SWT.NONE);
      GridLayoutFactory.fillDefaults().numColumns(1).applyTo(paletteViewerComposite);
      GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(paletteViewerComposite);
      createCategoryLabel(paletteViewerComposite);
      createPaletteViewer(paletteViewerComposite);

      createPaletteToolbar(paletteComposite);

      // Inline library-search link placed under the viewer, and shown, updated or hidden by
      // updateSearchInLibraryLinkVisibility.
      librarySearchComposite = new SearchInLibraryLink(paletteViewerComposite);

      createNoResultsFoundComposite(mainBodyComposite);

      // Each filter edit also refreshes the library link or the no-results text, which setInput
      // does as well at the end of every selection change.
      filterText.addModifyListener(new ModifyListener() {

         public void modifyText(final ModifyEvent e) {
            updateSearchInLibraryLinkVisibility();
         }
      });
   }

   /**
    * Rewrites the no-results link with the shortened term, then repacks and relayouts the
    * enclosing composites so the link's new width is honoured. The doubled quotes in the
    * MessageFormat pattern yield literal single quotes around the term.
    */
   private void updateText(String textInFilter) {
      final String searchTermFormatted = formatSearchTerm(textInFilter);
      noResultsFoundLink.setText(MessageFormat.format("<a>Search Exchange for ''{0}''</a>", searchTermFormatted));
      searchInLibraryComposite.pack();
      noResultsFoundContents.layout();
      noResultsFoundComposite.layout();
   }

   /**
    * Example: a 40-character term keeps characters 0 to 13, then adds "..." and characters 27 to
    * 39, giving 30 characters. Terms of 30 characters or fewer are returned unchanged.
    */
   private String formatSearchTerm(String textToFormat) {
      final String searchTermFormatted;
      if (textToFormat.length() > SHOW_SEARCH_CHARACTERS_LIMIT) {
         searchTermFormatted = new StringBuilder(textToFormat.substring(0, (SHOW_SEARCH_CHARACTERS_LIMIT - SHOW_SEARCH_CHARACTERS_LAST_PART) - SHOW_SEARCH_SEPARATOR.length())) 
               .append(SHOW_SEARCH_SEPARATOR).append(textToFormat.substring(textToFormat.length() - SHOW_SEARCH_CHARACTERS_LAST_PART)).toString(); 

      } else {
         searchTermFormatted = textToFormat;
      }
      return searchTermFormatted;
   }

   /**
    * When the palette root is empty, only the no-results link text is updated. Otherwise a
    * non-empty filter shows the inline link or updates its text, and an empty filter hides it if
    * it is visible. Each change relayouts the viewer panel so the link's space is given or
    * reclaimed.
    */
   private void updateSearchInLibraryLinkVisibility() {
      final String textInFilter = filterText.getText();
      final boolean showLink = !textInFilter.isEmpty();
      final boolean isLinkVisible = librarySearchComposite.isVisible();
      if (shouldShowNoResultsMessage()) {
         updateText(textInFilter);
      } else {
         if (showLink) {
            if (!isLinkVisible) {
               librarySearchComposite.show(textInFilter);
               paletteViewerComposite.layout();
            } else {
               librarySearchComposite.updateText(textInFilter);
               paletteViewerComposite.layout();
            }
         } else if (!showLink && isLinkVisible) {
            librarySearchComposite.hide();
            paletteViewerComposite.layout();
         }
      }
   }

   /**
    * Builds the panel shown when the palette root has no children: a large centred message plus an
    * icon and a link that searches Exchange. The -90 vertical indent lifts the centred contents
    * upward.
    */
   private void createNoResultsFoundComposite(Composite parent) {
      noResultsFoundComposite = new Composite(parent, SWT.NONE);
      GridLayoutFactory.fillDefaults().applyTo(noResultsFoundComposite);
      noResultsFoundContents = new Composite(noResultsFoundComposite, SWT.NONE);
      GridLayoutFactory.swtDefaults().applyTo(noResultsFoundContents);
      GridDataFactory.swtDefaults().grab(true, true).indent(0, -90).align(SWT.FILL, SWT.CENTER).applyTo(noResultsFoundContents);
      final Label noResultsFoundLabel = new Label(noResultsFoundContents, SWT.WRAP | SWT.CENTER);

      GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).applyTo(noResultsFoundLabel);
      
      // A 14-point font derived from the label's own font, used for both the message and the link.
      final FontDescriptor bigFontDescriptor = FontDescriptor.createFrom(noResultsFoundLabel.getFont()).setHeight(14).setStyle(SWT.NONE);
      final Font bigFont = bigFontDescriptor.createFont(noResultsFoundLabel.getDisplay());
      noResultsFoundLabel.setFont(bigFont);
      noResultsFoundLabel.setText("No results found for this search");
      searchInLibraryComposite = new Composite(noResultsFoundContents, SWT.NONE);
      GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(searchInLibraryComposite);
      GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.FILL).grab(true, false).applyTo(searchInLibraryComposite);
                               
      final Label iconLabel = new Label(searchInLibraryComposite, SWT.CENTER);
      iconLabel.setImage(TemplatesImages.TEMPLATES_IMAGE);
      GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(22, SWT.DEFAULT).indent(2, 0).applyTo(iconLabel);

      noResultsFoundLink = new Link(searchInLibraryComposite, SWT.NONE);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(noResultsFoundLink);
      noResultsFoundLink.setFont(bigFont);
      noResultsFoundLink.setText("<a>Search Exchange</a>");
      // Clicking the link opens a library search for the current filter text without blocking on
      // the opened window.
      noResultsFoundLink.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(final SelectionEvent e) {
            OpenLibraryCommand.search(filterText.getText()).blockOnOpen(false).execute();
         };
      });
   }

   /**
    * The label above the viewer, which setSelection sets to "All Elements" or to the selected
    * category's name.
    */
   private void createCategoryLabel(Composite parent) {
      this.categoryLabel = new CLabel(parent, SWT.NONE);
      this.categoryLabel.setFont(categoryFont);
      GridDataFactory.fillDefaults().indent(5, 5).grab(true, false).applyTo(this.categoryLabel);
   }

   /**
    * Detaches the viewer and palette root from the edit domain before dropping the references,
    * then stops listening to the event bus.
    */
   @Override
   public void dispose() {
      editDomain.setPaletteViewer(null);
      editDomain.setPaletteRoot(null);
      editDomain = null;
      paletteRootElements = null;
      eventBusHelper.unregister();
   }

   @Override
   public void setFocus() {
   }

   /**
    * The search field sits in its own composite with a 2-pixel margin so it fills the first column
    * of the top row.
    */
   private void createSearchTextField(Composite parent) {
      final Composite searchTextFieldComposite = new Composite(parent, SWT.NONE);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(searchTextFieldComposite);
      GridLayoutFactory.fillDefaults().margins(2, 2).applyTo(searchTextFieldComposite);
      
      this.filterText = new SearchTextField(searchTextFieldComposite, SEARCH_LABEL);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(this.filterText);
      // A selection event deactivates the current palette tool, and a default selection event
      // empties the filter.
      filterText.addSelectionListener(new SelectionListener() {

         public void widgetSelected(SelectionEvent e) {
            paletteViewer.setActiveTool(null);
         }

         public void widgetDefaultSelected(SelectionEvent e) {
            clearFilterSearch();
         }
      });

      // Typing switches to tab 0, the search tab with all elements. Emptying the field returns to
      // the index the tab list reports as selected, or to tab 1, the first category, when it
      // reports -1.
      filterText.addModifyListener(new ModifyListener() {

         @Override
         public void modifyText(ModifyEvent e) {
            final SearchTextField textWidget = (SearchTextField) e.widget;
            if (textWidget.getText().isEmpty()) {
               final int selectionIndex = paletteToolbarComposite.getSelectionIndex();
               setSelection((selectionIndex != -1) ? selectionIndex : 1);
            } else {
               setSelection(0);
            }

         }
      });
   }

   /**
    * Settings button: a drop-down tool item that pops up the toolbar's context menu just below
    * itself, converting the item's bottom-left corner from toolbar to display coordinates.
    */
   private void createConfigurePaletteToolbar(Composite paletteComposite) {
      final ToolBar toolBar = new ToolBar(paletteComposite, SWT.HORIZONTAL);
      GridLayoutFactory.fillDefaults().applyTo(toolBar);
      GridDataFactory.fillDefaults().align(SWT.END, SWT.BEGINNING).grab(false, false).applyTo(toolBar);
      final Menu contextMenu = hookContextMenu(toolBar);

      final ToolItem mainItem = new ToolItem(toolBar, SWT.DROP_DOWN);
      mainItem.setImage(MuleImages.SETTINGS_IMAGE);
      mainItem.addListener(SWT.Selection, new Listener() {

         @Override
         public void handleEvent(Event event) {
            Rectangle rect = mainItem.getBounds();
            Point pt = new Point(rect.x, rect.y + rect.height);
            pt = toolBar.toDisplay(pt);
            contextMenu.setLocation(pt.x, pt.y);
            contextMenu.setVisible(true);
         }
      });
      toolBar.pack();
   }

   /**
    * Because remove-all-when-shown is set, the menu is emptied and rebuilt by fillContextMenu each
    * time it opens, so it always reflects the current project and profile.
    */
   protected Menu hookContextMenu(final ToolBar toolbar) {
      MenuManager menuMgr = new MenuManager("#PopupMenu");
      menuMgr.setRemoveAllWhenShown(true);
      menuMgr.addMenuListener(new IMenuListener() {

         @Override
         public void menuAboutToShow(IMenuManager manager) {
            fillContextMenu(manager);
         }
      });
      Menu menu = menuMgr.createContextMenu(toolbar);
      toolbar.setMenu(menu);
      return menu;
   }

   /**
    * With a project, lists one checkable action per profile for the project's runtime, checks the
    * one equal to the current profile, and adds a separator. The customise action is added in
    * every case. A current profile must be present, since get on an absent Guava Optional throws.
    */
   protected void fillContextMenu(final IMenuManager manager) {
      if (muleProject != null) {
         final ServerDefinition serverDefinition = muleProject.getServerDefinition();
         List<PaletteProfile> profilesForRuntime = PaletteManager.INSTANCE.retrieveAllProfilesForRuntime(serverDefinition);
         final Optional<PaletteProfile> currentProfile = PaletteManager.INSTANCE.retrieveCurrentProfile(serverDefinition);
         for (PaletteProfile paletteProfile : profilesForRuntime) {
            SetProfileAction setProfileAction = new SetProfileAction(paletteProfile);
            manager.add(setProfileAction);
            setProfileAction.setChecked(currentProfile.get().equals(paletteProfile));
         }
         manager.add(new Separator());
      }
      CustomisePaletteForProjectAction customisePaletteForProjectAction = new CustomisePaletteForProjectAction();
      manager.add(customisePaletteForProjectAction);
   }

   /**
    * The tab list forms the right column and grows vertically. Clicking a tab reloads the palette
    * for that tab's index.
    */
   private void createPaletteToolbar(Composite parent) {
      this.paletteToolbarComposite = new TabbedPropertyList(parent, new TabbedPropertySheetWidgetFactory());
      GridDataFactory.fillDefaults().grab(false, true).applyTo(paletteToolbarComposite);
      ThemeUtils.setCssClass(paletteToolbarComposite, PALETTE_TOOLBAR_CSS_CLASS);

      this.paletteToolbarComposite.addListener(SWT.Selection, new Listener() {

         @Override
         public void handleEvent(Event event) {
            setSelection(paletteToolbarComposite.getSelectionIndex());
         }
      });
   }

   /**
    * Uses a custom edit part factory so that both the root slider part and each entry part fire a
    * disposed-figure event for their figure after the normal deactivation.
    */
   private void createPaletteViewer(Composite paletteViewerComposite) {
      paletteViewer = new StudioPaletteViewer();
      paletteViewer.setEditPartFactory(new PaletteEditPartFactory() {

         @Override
         protected EditPart createMainPaletteEditPart(EditPart parentEditPart, Object model) {
            return new SliderPaletteEditPart((PaletteRoot) model) {

               @Override
               public void deactivate() {
                  super.deactivate();
                  MessageFlowUtils.fireDisposedIFigureEvent(Arrays.<IFigure> asList(getFigure()));
               }
            };
         }

         @Override
         protected EditPart createEntryEditPart(EditPart parentEditPart, Object model) {
            return new ToolEntryEditPart(paletteViewer, (PaletteEntry) model) {

               @Override
               public void deactivate() {
                  super.deactivate();
                  MessageFlowUtils.fireDisposedIFigureEvent(Arrays.<IFigure> asList(getFigure()));
               }
            };
         }
      });
      Control paletteViewerControl = paletteViewer.createControl(paletteViewerComposite);
      paletteViewerControl.setBackground(PaletteColorManager.WIDGET_BACKGROUND);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(paletteViewerControl);
      paletteViewerControl.addKeyListener(new KeyListener() {

         @Override
         public void keyReleased(KeyEvent e) {
            // Releasing Escape (character 0x1B) deactivates the active palette tool.
            if (e.character == '\u001B') {
               paletteViewer.setActiveTool(null);
            }
         }

         @Override
         public void keyPressed(KeyEvent e) {
         }
      });
      // Lets palette entries be dragged from the viewer by means of the entity template transfer
      // listener.
      paletteViewer.addDragSourceListener(new EntityTemplateTransferDragSourceListener(paletteViewer));
   }

   /**
    * Two-column grid with no spacing that grabs all available space, tagged with the viewer CSS
    * class for theming.
    */
   private Composite createMainComposite(Composite parent) {
      Composite composite = new Composite(parent, SWT.NONE);
      GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).spacing(0, 0).applyTo(composite);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
      ThemeUtils.setCssClass(composite, PALETTE_VIEWER_COMPOSITE_CSS_CLASS);
      return composite;
   }

   /**
    * Does nothing when the runtime has no current profile. Otherwise tab 0 is always the search
    * tab, followed by the preset's categories in sorted order. When at least one category exists,
    * tab 1 is selected, which loads its elements; otherwise the palette is given an empty list.
    */
   private void fillCategoriesToolbar(final ServerDefinition serverDefinition, String editorId) {
      Optional<PaletteProfile> optionalCurrentProfile = PaletteManager.INSTANCE.retrieveCurrentProfile(serverDefinition);
      if (optionalCurrentProfile.isPresent()) {
         final PaletteProfile paletteProfile = optionalCurrentProfile.get();
         final IPalettePreset palettePreset = paletteProfile.getPreset(editorId);
         final Collection<String> categories = palettePreset.getCategories(serverDefinition);
         final List<ITabItem> tabItems = new ArrayList<ITabItem>();
         tabItems.add(new SearchPaletteTabItem());
         tabItems.addAll(categoryNamesToTabItems(categories, serverDefinition));
         paletteToolbarComposite.setElements(tabItems.toArray(new ITabItem[tabItems.size()]));
         // Tooltips are set after setElements so the tab list's elements exist. The cast inside
         // setTooltips holds for tab 0 as well, because SearchPaletteTabItem extends
         // PaletteTabItem.
         setTooltips(paletteToolbarComposite);
         if (categories.size() >= 1) {
            setSelection(1);
         } else {
            this.setInput(Collections.<SimpleNodeDefinition> emptyList());
         }
      }
   }

   /**
    * Categories are ordered by PaletteHelper against the runtime's module manager, and each is
    * wrapped in a PaletteTabItem. The result is an immutable list.
    */
   private List<ITabItem> categoryNamesToTabItems(final Collection<String> categoryNames, ServerDefinition serverDefinition) {
      final List<CategoryDefinition> categoryDefinitions = PaletteHelper.INSTANCE.getSortedCategoryDefinitions(categoryNames, serverDefinition.getModuleManager());
      return FluentIterable.from(categoryDefinitions).transform(new Function<CategoryDefinition, ITabItem>() {

         @Override
         public ITabItem apply(CategoryDefinition category) {
            return new PaletteTabItem(category);
         }
      }).toList();
   }

   private void setTooltips(TabbedPropertyList manager) {
      for (ListElement element : manager.getElements()) {
         final PaletteTabItem item = (PaletteTabItem) element.getTabItem();
         element.setToolTipText(item.getToolTip());
      }
   }

   /**
    * Builds the palette model from the given definitions together with the current filter text and
    * project.
    */
   public MessageFlowPalette createPaletteRoot(List<SimpleNodeDefinition> nodeDefinitions, String filterText) {
      final MessageFlowPalette messageFlowPalette = new MessageFlowPalette(nodeDefinitions, filterText, muleProject);
      return messageFlowPalette;
   }

   public void focusSearchBox() {
      if (filterText != null) {
         this.filterText.setFocus();
      }
   }

   /**
    * Rebuilds the category tabs first, then empties the filter field.
    */
   public void refreshPalette(final ServerDefinition serverDefinition, String editorId) {
      fillCategoriesToolbar(serverDefinition, editorId);
      clearFilterSearch();
   }

   private void clearFilterSearch() {
      this.filterText.setText("");
   }

   protected IPaletteCategoryFilter createCategoryFilter() {
      return new MessageFlowEditorPaletteCategoryFilter();
   }

   public PaletteViewer getPaletteViewer() {
      return paletteViewer;
   }

   public void setPaletteViewer(PaletteViewer paletteViewer) {
      this.paletteViewer = paletteViewer;
   }

   public IMuleProject getMuleProject() {
      return muleProject;
   }

   /**
    * The new root must be built before shouldShowNoResultsMessage reads its children. The edit
    * domain and the viewer both receive the same root, and an empty root puts the no-results panel
    * on top.
    */
   public void setInput(List<SimpleNodeDefinition> nodeDefinitions) {
      paletteRootElements = createPaletteRoot(nodeDefinitions, this.filterText.getText());
      editDomain.setPaletteViewer(this.paletteViewer);
      editDomain.setPaletteRoot(paletteRootElements);
      this.paletteViewer.setPaletteRoot(paletteRootElements);
      mainBodyStackLayout.topControl = shouldShowNoResultsMessage() ? noResultsFoundComposite : paletteViewerComposite; 
      mainBodyComposite.layout();
      updateSearchInLibraryLinkVisibility();
   }

   /**
    * True when the current palette root has no children, so it depends on setInput having built a
    * root.
    */
   private boolean shouldShowNoResultsMessage() {
      return paletteRootElements.getChildren().isEmpty();
   }

   public Control getControl() {
      return paletteComposite;
   }

   /**
    * Clears every tab's selection, then selects the tab at the index and loads its elements. Index
    * 0 loads all elements of the preset, and any other index loads the tab's category. An index
    * with no element leaves every tab unselected and the palette unchanged. A missing current
    * profile raises IllegalStateException. Definitions are filtered, sorted and copied into a new
    * list before setInput.
    */
   private void setSelection(int i) {
      final Optional<PaletteProfile> optionalCurrentProfile = PaletteManager.INSTANCE.retrieveCurrentProfile(this.muleProject.getServerDefinition());
      if (optionalCurrentProfile.isPresent()) {
         this.paletteToolbarComposite.unSelectAllElements();

         final IPalettePreset currentPalettePreset = optionalCurrentProfile.get().getPreset(getActiveEditorId());
         final ListElement elementFound = paletteToolbarComposite.getElementAt(i);
         if (elementFound != null) {
            elementFound.setSelected(true);
            List<SimpleNodeDefinition> nodeDefinitions = null;
            if (i == 0) {
               this.categoryLabel.setText(ALL_ELEMENTS_LABEL);
               nodeDefinitions = currentPalettePreset.getAllElements(this.muleProject.getServerDefinition());
            } else {
               final CategoryDefinition categoryDefinition = ((PaletteTabItem) elementFound.getTabItem()).getCategoryDefinition();
               this.categoryLabel.setText(categoryDefinition.getName());
               nodeDefinitions = currentPalettePreset.getNodeDefinitions(this.muleProject.getServerDefinition(), categoryDefinition.getId());
            }
            final Iterable<SimpleNodeDefinition> filteredElements = filterDeprecatedElementsIfNecessary(nodeDefinitions);
            final List<SimpleNodeDefinition> sortedCopy = orderElementsAlphabetically(filteredElements);
            this.setInput(Lists.newArrayList(sortedCopy));
         }
      } else {
         throw new IllegalStateException("Should be at least a preset selected.");
      }
   }

   /**
    * Sorts by name with String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha"
    * because uppercase letters come first. sortedCopy returns a new list and leaves the input
    * untouched.
    */
   private List<SimpleNodeDefinition> orderElementsAlphabetically(final Iterable<SimpleNodeDefinition> filteredElements) {
      final Ordering<SimpleNodeDefinition> orderedFilteredElements = new Ordering<SimpleNodeDefinition>() {

         @Override
         public int compare(SimpleNodeDefinition node0, SimpleNodeDefinition node1) {
            return node0.getName().compareTo(node1.getName());
         }
      };
      return orderedFilteredElements.sortedCopy(filteredElements);
   }

   /**
    * Iterables.filter returns a lazy view, so the predicate runs during the sort that consumes it.
    * The deprecated-display setting is looked up again for each element.
    */
   private Iterable<SimpleNodeDefinition> filterDeprecatedElementsIfNecessary(List<SimpleNodeDefinition> nodeDefinitions) {
      final Iterable<SimpleNodeDefinition> filteredElements = Iterables.filter(nodeDefinitions, new Predicate<SimpleNodeDefinition>() {

         @Override
         public boolean apply(SimpleNodeDefinition input) {
            final boolean showDeprecatedComponents = PaletteManager.INSTANCE.showsDeprecatedComponents(muleProject.getServerDefinition());
            final boolean deprecated = input.isDeprecated();
            // The condition reduces to "deprecated and not shown": non-deprecated elements are
            // always kept, and deprecated ones are kept only when the runtime shows deprecated
            // components.
            if (deprecated && (!deprecated || !showDeprecatedComponents)) {
               return false;
            }
            return true;
         }
      });
      return filteredElements;
   }

   /**
    * Clears the project, edit domain and editor id. After this the bus listeners skip refreshes
    * because muleProject is null, while the widgets keep their last content.
    */
   public void reset() {
      muleProject = null;
      editDomain = null;
      activeEditorId = null;
   }

   /**
    * Stores the context first because refreshPalette and setSelection read muleProject, editDomain
    * and activeEditorId.
    */
   public void initialize(IMuleProject muleProject, EditDomain editDomain, String activeEditorId) {
      this.muleProject = muleProject;
      this.editDomain = editDomain;
      this.activeEditorId = activeEditorId;
      refreshPalette(muleProject.getServerDefinition(), activeEditorId);
   }

   /**
    * Tab item for tab 0, with its own tooltip and icon. Its category definition is a fresh object
    * each call, carrying only the search id, and setSelection never reads it for index 0.
    */
   private static final class SearchPaletteTabItem extends PaletteTabItem {

      @Override
      public String getToolTip() {
         return SEARCH_LABEL;
      }

      @Override
      public Image getImage() {
         return MuleImages.SEARCH_CATEGORY_ICON;
      }

      @Override
      public CategoryDefinition getCategoryDefinition() {
         final CategoryDefinition searchCategory = new CategoryDefinition();
         searchCategory.setId(SEARCH_CATEGORY_ID);
         return searchCategory;
      }

   }

}
