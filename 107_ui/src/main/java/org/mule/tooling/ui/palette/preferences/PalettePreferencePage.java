/*
 * Builds a preference page for editing palette profiles per server runtime, where each profile
 * stores, per editor, a preset of the palette elements left unchecked in the tree. On creation it
 * copies every runtime's profiles and deprecated-element flag into EditingServerState objects. The
 * profile table's input is the live row list of the runtime being shown, so adding, removing,
 * renaming and checking rows edit that copy directly. The element tree's state is written into a
 * profile only when the profile, editor or runtime changes, or on OK. performOk then writes every
 * runtime's profiles, flag and checked profile to PaletteManager and fires a profile-changed
 * event.
 */
package org.mule.tooling.ui.palette.preferences;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.ui.editors.EditorsExtension;
import org.mule.tooling.ui.palette.PalettePlugin;
import org.mule.tooling.ui.palette.PaletteManager;
import org.mule.tooling.ui.palette.core.IPalettePreset;
import org.mule.tooling.ui.palette.core.PalettePreset;
import org.mule.tooling.ui.palette.core.PaletteProfile;
import org.mule.tooling.ui.palette.core.SimpleNodeDefinition;
import org.mule.tooling.ui.palette.treeviewer.DeprecatedElementsViewerFilter;
import org.mule.tooling.ui.palette.treeviewer.KeywordPatternFilter;
import org.mule.tooling.ui.palette.treeviewer.PaletteNameProvidingFunction;
import org.mule.tooling.ui.palette.treeviewer.PaletteViewerContentProvider;
import org.mule.tooling.ui.palette.treeviewer.PaletteViewerLabelProvider;
import org.mule.tooling.ui.palette.utils.PaletteProfileChangedEvent;
import org.mule.tooling.ui.widgets.tree.SelectAllFilteredTree;

public class PalettePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

  private static final String TREE_PATH_SEPARATOR = ",";
  public static final String ID = "org.mule.tooling.messageflow.palette.ui.PalettePreferencePage";
  private static final String ADD_ACTION_LABEL = "New Profile";
  /**
   * Base name for profiles made by the add action; getNextId appends a counter when a name with
   * this prefix already exists.
   */
  private static final String DEFAULT_NEW_PROFILE_NAME = "New Profile";
  private static final String PRESETS_COLUMN_TITLE = "Palette Profiles";
  private static final int PROFILES_COLUMN_SIZE = 200;

  /**
   * Runtime whose profiles the page shows; stays null until setServerDefinition runs at the end of
   * createContents.
   */
  private IServerDefinition serverDefinition;
  private RuntimeSelector runtimeSelector;
  private Button showDeprecatedButton;
  private TableViewer profilesList;
  private ComboViewer editorsCombo;
  private SelectAllFilteredTree<Object> paletteElementsViewer;
  private RemoveValueAction removeValueAction;
  private DeprecatedElementsViewerFilter showDeprecatedFilter;
  private ISelectionChangedListener profilesSelectionListener;
  /**
   * One entry per runtime known to the server manager, holding unsaved edits until performOk
   * writes them out.
   */
  private Map<IServerDefinition, EditingServerState> editingStates;
  /**
   * Kept separately from the combo because the combo already reports the new editor when its
   * listener runs, yet the tree state must be saved under the previous editor id.
   */
  private EditorsExtension selectedEditorExtension;
  /**
   * Profile whose elements the tree currently shows; needed because the table already holds the
   * new selection when its listener fires, so the outgoing profile can only be found here.
   */
  private PaletteProfile selectedProfile;

  public PalettePreferencePage() {
  }

  @Override
  public void init(IWorkbench workbench) {
    setPreferenceStore(PalettePlugin.getDefault().getPreferenceStore());
  }

  /**
   * The list from getProfilesInput is the editing state's own row list, so appending here adds the
   * profile to the pending changes. Selecting the new row with reveal fires the table listener,
   * which marks it checked and loads its elements into the tree.
   */
  private void addToInput(PaletteProfile newProfile) {
    List<ProfileRow> profilesInput = getProfilesInput();
    ProfileRow newRow = new ProfileRow(newProfile, false);
    profilesInput.add(newRow);
    profilesList.refresh();
    profilesList.setSelection(new StructuredSelection(newRow), true);
  }

  @Override
  protected Control createContents(Composite parent) {
    Composite topElements = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(topElements);
    GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP).grab(true, false).span(2, 1).applyTo(topElements);

    // Must run before setServerDefinition below, which looks up the editing state of the chosen
    // runtime.
    initializeEditingStates();
    IServerDefinition runtimeDefinition = createRuntimeSelector(topElements);
    // Created before the palette viewer because createPaletteViewer reads this button's selection
    // to build the deprecated filter.
    createShowDeprecatedButton(topElements);

    Composite container = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);

    Composite profilesComposite = new Composite(container, SWT.NONE);
    GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(profilesComposite);
    GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(profilesComposite);

    ToolBarManager toolbarManager = createProfilesToolbar(profilesComposite);
    profilesList = createProfilesTableViewer(profilesComposite);

    // Creates removeValueAction, which updatePaletteViewerEnablement uses once setServerDefinition
    // runs.
    addToolbarActions(toolbarManager);

    Composite profileDetailsComposite = new Composite(profilesComposite, SWT.NONE);

    GridLayoutFactory.fillDefaults().applyTo(profileDetailsComposite);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(400, -1).
      applyTo(profileDetailsComposite);
    // The combo must exist before setServerDefinition, since loading a profile reads the selected
    // editor id from it.
    editorsCombo = createEditorsCombo(profileDetailsComposite);
    paletteElementsViewer = createPaletteViewer(profileDetailsComposite);

    // Runs last because it fills the table, the tree and the deprecated button, all of which are
    // created above.
    setServerDefinition(runtimeDefinition);
    return container;
  }

  private void initializeEditingStates() {
    List<IServerDefinition> serverDefinitions = MuleCorePlugin.getServerManager().getServerDefinitions();

    Map<IServerDefinition, EditingServerState> editingStates = new HashMap<IServerDefinition, EditingServerState>();
    for (IServerDefinition serverDefinition : serverDefinitions) {
      boolean showsDeprecated = PaletteManager.INSTANCE.showsDeprecatedComponents(serverDefinition);
      editingStates.put(serverDefinition, new EditingServerState(showsDeprecated, copyProfiles(serverDefinition)));
    }

    this.editingStates = editingStates;
  }

  /**
   * Wraps each stored profile for the runtime in a ProfileRow. Non-default profiles pass through
   * copy under their own name, while the default profile object is used as it is.
   */
  private List<ProfileRow> copyProfiles(final IServerDefinition serverDefinition) {
    List<PaletteProfile> allProfiles = PaletteManager.INSTANCE.retrieveAllProfilesForRuntime(serverDefinition);
    Iterable<ProfileRow> copies = Iterables.transform(allProfiles, new Function<PaletteProfile, ProfileRow>() {
      @Override
      public ProfileRow apply(PaletteProfile profile) {
        PaletteProfile profileCopy = profile.isDefault() ? profile : profile.copy(profile.getName());
        // A row starts checked when the profile equals the runtime's current profile; this
        // retrieveCurrentProfile(...).get() throws if the runtime has no current profile.
        return new ProfileRow(profileCopy,
                PaletteManager.INSTANCE.retrieveCurrentProfile(serverDefinition).get().equals(profile));
      }
    });
    return Lists.newArrayList(copies);
  }

  private void addToolbarActions(ToolBarManager toolbarManager) {
    toolbarManager.add(new AddProfileAction());
    removeValueAction = new RemoveValueAction(profilesList);
    toolbarManager.add(removeValueAction);
    toolbarManager.update(true);
  }

  private void createShowDeprecatedButton(Composite parent) {
    showDeprecatedButton = new Button(parent, SWT.CHECK);
    showDeprecatedButton.setText("Show deprecated Mule components and attributes");
    showDeprecatedButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        Button button = (Button) e.widget;

        boolean showsDeprecated = button.getSelection();
        // Records the flag only for the runtime now shown; other runtimes keep their own values
        // until OK.
        editingStates.get(serverDefinition).setShowsDeprecatedElements(showsDeprecated);
        showDeprecatedFilter.setShowDeprecated(showsDeprecated);

        paletteElementsViewer.getViewer().refresh();
      }
    });
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(showDeprecatedButton);
  }

  private IServerDefinition createRuntimeSelector(Composite parent) {
    runtimeSelector = new RuntimeSelector(parent, "Server Runtime:");
    // An empty selection is ignored, so the page keeps showing the last runtime.
    runtimeSelector.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();

        if (!selection.isEmpty()) {
          IServerDefinition firstElement = (IServerDefinition) selection.getFirstElement();
          setServerDefinition(firstElement);
        }
      }
    });

    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(runtimeSelector.getControl());

    // Throws if the selector starts with no runtime selected, because the Optional is read without
    // a presence check.
    return runtimeSelector.getSelectedRuntime().get();
  }

  private TableViewer createProfilesTableViewer(Composite parent) {
    Composite presetNamesComposite = new Composite(parent, SWT.NONE);
    GridLayoutFactory.fillDefaults().equalWidth(false).spacing(-1, 5).applyTo(presetNamesComposite);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(presetNamesComposite);

    TableViewer tableViewer = createTableViewer(presetNamesComposite);

    // Converts a table selection into a profile switch; initializeProfilesNamesList detaches this
    // listener while it sets input, so only user changes and explicit setSelection calls reach it.
    profilesSelectionListener = new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        PaletteProfile selectedPaletteProfile = getFirstProfile(selection);

        onProfileSelectionChanged(selectedPaletteProfile);
      }

    };
    tableViewer.addSelectionChangedListener(profilesSelectionListener);

    return tableViewer;
  }

  /**
   * Relies on selectedProfile being set already, which initializeProfilesNamesList does before
   * attaching the table listener. Reselecting the same profile does nothing, so the tree is not
   * reloaded.
   */
  private void onProfileSelectionChanged(PaletteProfile newProfile) {
    if (!selectedProfile.equals(newProfile)) {
      // A profile with no project version is tagged with the shown runtime's version, including
      // the EE sign.
      if (newProfile.getProjectVersion() == null)
        newProfile.setProjectVersion(serverDefinition.getVersionWithEESign());

      // Moves the check mark to the new profile, so performOk saves it as the runtime's current
      // profile.
      updateCheckedProfile(serverDefinition, newProfile);

      PaletteProfile previous = selectedProfile;
      // Order matters: the tree still shows the previous profile here, so its state is saved
      // first, then the field is swapped and the new profile's elements are loaded.
      saveSelectedPresetElements(previous, getSelectedEditorId());
      selectedProfile = newProfile;

      updatePresetSelection(newProfile, getSelectedEditorId());
    }
  }

  /**
   * Leaves exactly the rows whose profile equals the given one checked; every other row in that
   * runtime's list is unchecked.
   */
  private void updateCheckedProfile(IServerDefinition serverDefinition, PaletteProfile selectedPaletteProfile) {
    List<ProfileRow> profileRows = editingStates.get(serverDefinition).getProfileRows();
    for (ProfileRow profileRow : profileRows)
      profileRow.setChecked(profileRow.getProfile().equals(selectedPaletteProfile));
  }

  private TableViewer createTableViewer(Composite presetNamesComposite) {
    TableViewer tableViewer = new TableViewer(presetNamesComposite,
                                              SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
    // Cell editing starts only on the event type accepted by DoubleClickActivationStrategy.
    TableViewerEditor.create(tableViewer, new DoubleClickActivationStrategy(tableViewer), 1);
    tableViewer.getTable().setLinesVisible(true);
    tableViewer.getTable().setHeaderVisible(true);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(false, true).hint(150, -1)
      .applyTo(tableViewer.getTable());

    createProfileNameColumn(tableViewer, presetNamesComposite);

    tableViewer.setContentProvider(new ArrayContentProvider());
    tableViewer.setLabelProvider(new ProfileNameLabelProvider());
    return tableViewer;
  }

  private void createProfileNameColumn(TableViewer tableViewer, Composite container) {
    TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
    tableViewerColumn.getColumn().setText(PRESETS_COLUMN_TITLE);
    tableViewerColumn.getColumn().setWidth(PROFILES_COLUMN_SIZE);
    tableViewerColumn.setEditingSupport(new ProfileNameEditingSupport(tableViewer));

    TableColumnLayout tableColumnLayout = new TableColumnLayout();
    tableColumnLayout.setColumnData(tableViewerColumn.getColumn(), new ColumnWeightData(100));
    // The table sits alone in this composite, and a weight of 100 on the only column makes it fill
    // the table's width.
    container.setLayout(tableColumnLayout);
  }

  private ToolBarManager createProfilesToolbar(Composite presetNamesComposite) {
    Composite presetsBar = new Composite(presetNamesComposite, SWT.NONE);
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).span(2, 1).applyTo(presetsBar);
    ToolBar toolbar = new ToolBar(presetsBar, SWT.NONE);
    return new ToolBarManager(toolbar);
  }

  /**
   * Compares names in lower case. With rows "New Profile" and "new profile 1", the set is {"new
   * profile", "new profile 1"}; the generator yields "New Profile 1" (taken) and then "New Profile
   * 2", which is returned. With no name starting with the base, the plain base name is returned.
   */
  protected String getNextId() {
    List<ProfileRow> profilesRows = getProfilesInput();
    Iterable<String> namesIterable = FluentIterable.from(profilesRows)
      .transform(toLoweredProfileName())
      .filter(startsWithLoweredDefaultName());
    if (namesIterable.iterator().hasNext()) {
      Collection<String> names = Sets.newHashSet(namesIterable);
      // The generator never runs out, so the loop ends at the first free numbered name.
      for (String generatedName : new ProfileNameGenerator()) {
        if (!names.contains(generatedName.toLowerCase()))
          return generatedName;
      }

      throw new RuntimeException("Could not generate a new profile name");
    } else {
      return DEFAULT_NEW_PROFILE_NAME;
    }
  }

  /**
   * Any lowered name with the prefix counts, for example "new profiles", which only decides
   * whether numbering is needed.
   */
  private Predicate<String> startsWithLoweredDefaultName() {
    return new Predicate<String>() {
      final String loweredDefaultNewProfileName = DEFAULT_NEW_PROFILE_NAME.toLowerCase();

      @Override
      public boolean apply(String profileName) {
        return profileName.startsWith(loweredDefaultNewProfileName);
      }
    };
  }

  private Function<ProfileRow, String> toLoweredProfileName() {
    return new Function<ProfileRow, String>() {
      @Override
      public String apply(ProfileRow profileRow) {
        return profileRow.getProfile().getName().toLowerCase();
      }
    };
  }

  /**
   * Yields "New Profile 1", "New Profile 2", and so on without end; each iterator starts again at
   * 1.
   */
  static class ProfileNameGenerator implements Iterable<String> {

    @Override
    public Iterator<String> iterator() {
      return new Iterator<String>() {

        private int next = 1;

        @Override
        public boolean hasNext() {
          return true;
        }

        @Override
        public String next() {
          return DEFAULT_NEW_PROFILE_NAME + " " + next++;
        }

        @Override
        public void remove() {
          // Nothing to do
        }
      };
    }
  }

  /**
   * Resets the tree input to every element of the runtime before restoring the preset, so elements
   * left over from another runtime or profile are not kept.
   */
  private void updatePresetSelection(PaletteProfile currentProfile, String selectedEditorId) {
    IPalettePreset palettePreset = currentProfile.getPreset(selectedEditorId);
    updatePaletteViewerInput(serverDefinition);

    paletteElementsViewer.restoreModelFromSelection(palettePreset.getAllElements(serverDefinition).toArray());
    // Only non-default profiles can be edited; the default profile is shown read-only.
    updatePaletteViewerEnablement(palettePreset, !currentProfile.isDefault());
  }

  private String getSelectedEditorId() {
    IStructuredSelection selection = (IStructuredSelection) editorsCombo.getSelection();
    EditorsExtension editorsExtension = (EditorsExtension) selection.getFirstElement();
    return editorsExtension.getEditorId();
  }

  /**
   * Collapses the tree, then enables the tree, the remove action and select-all together, so the
   * default profile can be neither changed nor removed from this page.
   */
  private void updatePaletteViewerEnablement(IPalettePreset currentPalettePreset, boolean isCustomProfile) {
    paletteElementsViewer.getViewer().setExpandedElements(new Object[] {});
    paletteElementsViewer.getViewer().getControl().setEnabled(isCustomProfile);
    removeValueAction.setEnabled(isCustomProfile);
    paletteElementsViewer.enableSelectAllAction(isCustomProfile);
  }

  /**
   * serverDefinition is still null when this runs from createContents; setServerDefinition and
   * onServerDefinitionChanged later pass the real runtime to the pattern filter, the content
   * provider and the label provider.
   */
  private SelectAllFilteredTree<Object> createPaletteViewer(Composite parent) {
    showDeprecatedFilter = new DeprecatedElementsViewerFilter(showDeprecatedButton.getSelection());
    SelectAllFilteredTree<Object> filteredTree = new SelectAllFilteredTree<Object>(parent, SWT.MULTI | SWT.H_SCROLL
                                                                                           | SWT.V_SCROLL | SWT.BORDER,
                                                                                   new KeywordPatternFilter(serverDefinition,
                                                                                                            showDeprecatedFilter),
                                                                                   true,
                                                                                   new PaletteNameProvidingFunction(),
                                                                                   TREE_PATH_SEPARATOR);
    GridLayoutFactory.swtDefaults().margins(0, 0).extendedMargins(0, 0, 1, 0).spacing(0, 4).applyTo(filteredTree);

    CheckboxTreeViewer viewer = filteredTree.getViewer();
    viewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
    // Hash lookup lets the viewer find items by element equality when restoring checked state.
    viewer.setUseHashlookup(true);
    viewer.addFilter(showDeprecatedFilter);
    viewer.setContentProvider(new PaletteViewerContentProvider());
    viewer.setLabelProvider(new PaletteViewerLabelProvider(serverDefinition));
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(viewer.getControl());
    return filteredTree;
  }

  private ComboViewer createEditorsCombo(Composite parent) {
    final ComboViewer comboViewer = new ComboViewer(parent, SWT.READ_ONLY);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(comboViewer.getControl());
    comboViewer.setContentProvider(new ArrayContentProvider());
    comboViewer.setLabelProvider(new LabelProvider() {

      @Override
      public String getText(Object element) {
        EditorsExtension extension = (EditorsExtension) element;
        return extension.getContextDescription();
      }
    });

    comboViewer.setComparator(new ViewerComparator() {

      @Override
      public int compare(Viewer viewer, Object o1, Object o2) {
        EditorsExtension e1 = (EditorsExtension) o1;
        EditorsExtension e2 = (EditorsExtension) o2;

        // Sorts editors by ascending priority, so a lower priority value is listed first.
        return e1.getPriority() - e2.getPriority();
      }
    });

    List<EditorsExtension> input = EditorsExtension.getEditorsExtensions();
    comboViewer.setInput(input);
    // Selects the first element of the list returned by EditorsExtension, which must not be empty
    // or get(0) throws.
    EditorsExtension defaultSelection = input.get(0);
    comboViewer.setSelection(new StructuredSelection(defaultSelection));
    selectedEditorExtension = defaultSelection;

    comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        onEditorsSelectionChanged((EditorsExtension) ((IStructuredSelection) event.getSelection())
          .getFirstElement());
      }
    });
    return comboViewer;
  }

  /**
   * Saves the tree into the selected profile under the previous editor's id before switching, then
   * loads that profile's preset for the new editor.
   */
  private void onEditorsSelectionChanged(EditorsExtension newSelectedEditor) {
    EditorsExtension previous = selectedEditorExtension;
    saveSelectedPresetElements(getSelectedProfile(), previous.getEditorId());
    selectedEditorExtension = newSelectedEditor;
    updatePresetSelection(getSelectedProfile(), newSelectedEditor.getEditorId());
  }

  private PaletteProfile getSelectedProfile() {
    return getFirstProfile((IStructuredSelection) profilesList.getSelection());
  }

  /**
   * Detaching the listener stops setInput and setSelection from triggering
   * onProfileSelectionChanged, which would save the tree into a profile of the other runtime.
   * selectedProfile is set directly instead, before the listener is attached again.
   */
  private PaletteProfile initializeProfilesNamesList(IServerDefinition serverDefinition) {
    List<ProfileRow> allProfilesForRuntime = editingStates.get(serverDefinition).getProfileRows();
    profilesList.removeSelectionChangedListener(profilesSelectionListener);
    profilesList.setInput(allProfilesForRuntime);
    ProfileRow element = getCheckedProfile(allProfilesForRuntime);
    profilesList.setSelection(new StructuredSelection(element));
    selectedProfile = element.getProfile();
    profilesList.addSelectionChangedListener(profilesSelectionListener);
    return element.getProfile();
  }

  private ProfileRow getCheckedProfile(List<ProfileRow> allProfilesForRuntime) {
    // Iterables.find throws NoSuchElementException when no row in the list is checked.
    return Iterables.find(allProfilesForRuntime, isChecked());
  }

  private Predicate<ProfileRow> isChecked() {
    return new Predicate<ProfileRow>() {
      @Override
      public boolean apply(ProfileRow row) {
        return row.isChecked();
      }
    };
  }

  /**
   * The tree's state is saved only on switches, so the selected profile is saved here first; then
   * each runtime's profiles, deprecated flag and checked profile are written in turn.
   */
  @Override
  public boolean performOk() {
    editorsCombo.getCombo().setFocus();
    saveSelectedPresetElements(selectedProfile);

    for (Map.Entry<IServerDefinition, EditingServerState> entry : editingStates.entrySet()) {
      EditingServerState editingState = entry.getValue();
      List<ProfileRow> profileRows = editingState.getProfileRows();
      IServerDefinition serverDefinition = entry.getKey();
      List<PaletteProfile> editingProfiles = FluentIterable.from(profileRows).transform(toProfile()).toList();

      PaletteManager.INSTANCE.saveUserProfiles(editingProfiles, serverDefinition.getVersionWithEESign());
      PaletteManager.INSTANCE.saveShowDeprecatedElements(serverDefinition, editingState.showsDeprecated());

      // firstMatch(...).get() throws if a runtime has no checked row.
      PaletteProfile checkedProfileForServer = FluentIterable.from(profileRows).firstMatch(isChecked()).get().getProfile();
      PaletteManager.INSTANCE.savePaletteProfileAsCurrent(checkedProfileForServer);
    }
    // The event carries the current profile of the runtime now shown on the page, not of every
    // runtime saved above.
    firePaletteChangedEvent();
    return super.performOk();
  }

  private Function<ProfileRow, PaletteProfile> toProfile() {
    return new Function<ProfileRow, PaletteProfile>() {
      @Override
      public PaletteProfile apply(ProfileRow row) {
        return row.getProfile();
      }
    };
  }

  private List<ProfileRow> getProfilesInput() {
    return (List<ProfileRow>) profilesList.getInput();
  }

  /**
   * Expects a structured selection whose first element is a ProfileRow; an empty selection yields
   * null and the getProfile call throws.
   */
  private PaletteProfile getFirstProfile(ISelection selection) {
    return ((ProfileRow) ((IStructuredSelection) selection)
      .getFirstElement()).getProfile();
  }

  private void firePaletteChangedEvent() {
    Optional<PaletteProfile> currentProfile = PaletteManager.INSTANCE.retrieveCurrentProfile(serverDefinition);
    if (currentProfile.isPresent())
      MuleCorePlugin.getEventBus().fireEvent(new PaletteProfileChangedEvent(currentProfile.get()));
  }

  private void saveSelectedPresetElements(PaletteProfile selectedProfile) {
    String editorId = getSelectedEditorId();
    saveSelectedPresetElements(selectedProfile, editorId);
  }

  /**
   * Null and default profiles are skipped because the default profile is shown read-only. A fresh
   * preset replaces the old one for this editor, built from the unchecked SimpleNodeDefinition
   * elements, each grouped under its category, which is created the first time it appears; other
   * unchecked element types are ignored.
   */
  private void saveSelectedPresetElements(PaletteProfile selectedProfile, String editorId) {
    if (selectedProfile == null || selectedProfile.isDefault())
      return;

    PalettePreset newPreset = new PalettePreset();
    Set<Object> uncheckedElements = paletteElementsViewer.getAllUnselectedElements();
    for (Object uncheckedElement : uncheckedElements) {
      if (uncheckedElement instanceof SimpleNodeDefinition) {
        SimpleNodeDefinition simpleNodeDefinition = (SimpleNodeDefinition) uncheckedElement;
        String categoryId = simpleNodeDefinition.getCategoryId();
        if (!newPreset.containsCategory(categoryId))
          newPreset.createCategory(categoryId);
        newPreset.addToPreset(simpleNodeDefinition);
      }
    }

    selectedProfile.setPreset(editorId, newPreset);
  }

  /**
   * Selecting row 0 on the SWT table does not notify the viewer's listeners, so the profile switch
   * is called directly. Unlike other edits, the default profile and a false deprecated flag are
   * saved to PaletteManager right away, not on OK.
   */
  @Override
  protected void performDefaults() {
    PaletteManager paletteManager = PaletteManager.INSTANCE;
    Optional<PaletteProfile> optionalDefaultProfile = paletteManager.retrieveDefaultProfile(serverDefinition);
    PaletteProfile defaultProfile = optionalDefaultProfile.get();

    profilesList.getTable().setSelection(0);
    onProfileSelectionChanged(defaultProfile);

    paletteManager.savePaletteProfileAsCurrent(defaultProfile);
    paletteManager.saveShowDeprecatedElements(serverDefinition, false);
    firePaletteChangedEvent();
  }

  /**
   * Pins the selector to the given runtime and disables it so the user cannot pick another.
   */
  public void lockRuntimeVersion(IServerDefinition serverDefinition) {
    runtimeSelector.setSelectedRuntime(serverDefinition);
    runtimeSelector.setEnabled(false);
  }

  /**
   * The pattern filter gets the runtime before the reload, so filtering in the rebuilt tree uses
   * the new runtime.
   */
  public void setServerDefinition(IServerDefinition serverDefinition) {
    this.serverDefinition = serverDefinition;
    KeywordPatternFilter patternFilter = (KeywordPatternFilter) paletteElementsViewer.getPatternFilter();
    patternFilter.setServerDefinition(serverDefinition);

    onServerDefinitionChanged();
  }

  /**
   * On the first call the table has no input yet, so there is no tree state to save. Afterwards
   * the outgoing profile's elements are saved before the table, the deprecated button and filter,
   * the providers and the tree are rebuilt for the new runtime.
   */
  private void onServerDefinitionChanged() {
    if (profilesList.getInput() != null)
      saveSelectedPresetElements(getSelectedProfile());

    PaletteProfile checkedProfile = initializeProfilesNamesList(serverDefinition);
    boolean isShowDeprecated = editingStates.get(serverDefinition).showsDeprecated();
    showDeprecatedButton.setSelection(isShowDeprecated);
    showDeprecatedFilter.setShowDeprecated(isShowDeprecated);

    updatePresetContentProvider(serverDefinition);
    updatePresetLabelProvider(serverDefinition);

    updatePaletteViewerInput(serverDefinition);
    updatePresetSelection(checkedProfile, getSelectedEditorId());
  }

  private void updatePresetContentProvider(IServerDefinition serverDefinition) {
    PaletteViewerContentProvider contentProvider =
            (PaletteViewerContentProvider) paletteElementsViewer.getViewer().getContentProvider();
    contentProvider.setServerDefinition(serverDefinition);
  }

  private void updatePaletteViewerInput(IServerDefinition serverDefinition) {
    IPalettePreset allElementsPreset = PalettePreset.createAllElementsPreset(serverDefinition);
    paletteElementsViewer.setInput(allElementsPreset);
  }

  private void updatePresetLabelProvider(IServerDefinition serverDefinition) {
    PaletteViewerLabelProvider labelProvider =
            (PaletteViewerLabelProvider) paletteElementsViewer.getViewer().getLabelProvider();
    labelProvider.setServerDefinition(serverDefinition);
  }

  /**
   * Pending edits for one runtime. The row list is the same object set as the table's input, so
   * table actions change it directly and performOk reads the result.
   */
  private static class EditingServerState {

    private final List<ProfileRow> profileRows;
    private boolean showsDeprecated;

    public EditingServerState(boolean showsDeprecated, List<ProfileRow> profileRows) {
      this.showsDeprecated = showsDeprecated;
      this.profileRows = profileRows;
    }

    public List<ProfileRow> getProfileRows() {
      return profileRows;
    }

    public boolean showsDeprecated() {
      return showsDeprecated;
    }

    public void setShowsDeprecatedElements(boolean showDeprecatedElements) {
      showsDeprecated = showDeprecatedElements;
    }
  }

  /**
   * Starts cell editing only for events whose eventType is 3; every other event returns false, so
   * a plain selection does not open the editor.
   */
  private static final class DoubleClickActivationStrategy extends
          ColumnViewerEditorActivationStrategy {

    private DoubleClickActivationStrategy(ColumnViewer viewer) {
      super(viewer);
    }

    @Override
    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
      if (event.eventType == 3) {
        return true;
      } else {
        return false;
      }
    }
  }

  private static final class ProfileNameLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
      ProfileRow profile = (ProfileRow) element;
      return profile.getProfile().getName();
    }
  }

  /**
   * Creates a copy of the runtime's default profile under a name from getNextId and adds it to the
   * shown list; it is stored only when OK is pressed.
   */
  private final class AddProfileAction extends Action {

    public AddProfileAction() {
      setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ADD));
      setText(ADD_ACTION_LABEL);
    }

    @Override
    public void run() {
      Optional<PaletteProfile> defaultProfile = PaletteManager.INSTANCE.retrieveDefaultProfile(serverDefinition);
      PaletteProfile newProfile = defaultProfile.get().copy(getNextId());
      addToInput(newProfile);
      AnalyticsRecordsFactory.single("STUDIO_CREATE_PALETTE_PROFILE").track();
    }

  }

  public class RemoveValueAction extends Action {

    public static final String REMOVE_VALUE_ACTION_ID = "Remove";
    private final TableViewer tableViewer;

    public RemoveValueAction(TableViewer tableViewer) {
      this.tableViewer = tableViewer;
      setId(REMOVE_VALUE_ACTION_ID);
      setToolTipText(REMOVE_VALUE_ACTION_ID);
      setText(REMOVE_VALUE_ACTION_ID);
      setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
      setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
        .getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
    }

    /**
     * Removes every selected row from the input list, then selects the row just before the first
     * removed one. For rows [Default, A, B] with B selected, B's index is 2, so row 1 (A) is
     * selected. That selection fires the table listener, which checks A and loads it.
     */
    @Override
    public void run() {
      IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
      if (!selection.isEmpty()) {
        Object[] elements = selection.toArray();

        List<ProfileRow> input = (List<ProfileRow>) tableViewer.getInput();
        int indexOfFirstRemoved = input.indexOf(elements[0]);
        input.removeAll(Arrays.asList(elements));

        ProfileRow previousRow = input.get(indexOfFirstRemoved - 1);
        tableViewer.setSelection(new StructuredSelection(previousRow), true);

        tableViewer.refresh();
      }
    }
  }

  /**
   * Pairs a profile with the check mark that picks the runtime's current profile when OK is
   * pressed.
   */
  private static class ProfileRow {

    private final PaletteProfile profile;
    /**
     * Set by copyProfiles from the stored current profile and moved by updateCheckedProfile.
     */
    private boolean isChecked;

    public ProfileRow(PaletteProfile profile, boolean isChecked) {
      this.profile = profile;
      this.isChecked = isChecked;
    }

    public PaletteProfile getProfile() {
      return profile;
    }

    public boolean isChecked() {
      return isChecked;
    }

    public void setChecked(boolean isChecked) {
      this.isChecked = isChecked;
    }
  }

  /**
   * Lets users rename non-default profiles in place; invalid names mark the whole page invalid and
   * show the validator's message.
   */
  private class ProfileNameEditingSupport extends EditingSupport {

    private final TextCellEditor cellEditor;

    public ProfileNameEditingSupport(ColumnViewer viewer) {
      super(viewer);
      this.cellEditor = createCellEditor(viewer);
    }

    private TextCellEditor createCellEditor(ColumnViewer viewer) {
      final TextCellEditor cellEditor = new TextCellEditor((Composite) viewer.getControl());
      cellEditor.setValidator(new ICellEditorValidator() {

        // Rules are checked in order: only letters, digits and spaces are allowed, at most 20
        // characters (counted before trimming), and the trimmed name must not equal any row's name
        // ignoring case. For example "Team A!" fails the first rule, while " new profile "
        // conflicts with an existing "New Profile".
        @Override
        public String isValid(Object value) {
          String newName = (String) value;

          Pattern pattern = Pattern.compile("[^a-zA-Z0-9 ]");
          boolean hasSpecialChar = pattern.matcher(newName).find();

          if (hasSpecialChar)
            return "Name has special characters";
          else if (newName.length() > 20)
            return "Name has more than 20 characters";
          else {
            boolean nameConflicts = FluentIterable.from(getProfilesInput())
              .anyMatch(new Predicate<ProfileRow>() {
                          @Override
                          public boolean apply(ProfileRow profileRow) {
                            return newName.trim().equalsIgnoreCase(profileRow.getProfile().getName());
                          }
                        }
              );
            if (nameConflicts)
              return "Name already in use by another profile";
          }
          return null;
        }
      });

      // Mirrors the editor's validity onto the preference page, which disables OK while a name is
      // invalid; cancelling or applying clears the error.
      cellEditor.addListener(new ICellEditorListener() {

        @Override
        public void editorValueChanged(boolean oldValidState, boolean newValidState) {
          if (newValidState) {
            resetValidation();
          } else {
            setValid(false);
            setErrorMessage(cellEditor.getErrorMessage());
          }
        }

        private void resetValidation() {
          setValid(true);
          setErrorMessage(null);
        }

        @Override
        public void cancelEditor() {
          resetValidation();
        }

        @Override
        public void applyEditorValue() {
          resetValidation();
        }
      });
      return cellEditor;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
      return cellEditor;
    }

    /**
     * The default profile cannot be renamed, and non-row elements are never editable.
     */
    @Override
    protected boolean canEdit(Object element) {
      if (element instanceof ProfileRow) {
        ProfileRow profileRow = (ProfileRow) element;
        return !profileRow.getProfile().isDefault();
      } else

      return false;
    }

    @Override
    protected Object getValue(Object element) {
      ProfileRow profileRow = (ProfileRow) element;
      return profileRow.getProfile().getName();
    }

    /**
     * Stores the trimmed name and refreshes the viewer so the label provider shows it.
     */
    @Override
    protected void setValue(Object element, Object value) {
      ProfileRow profileRow = (ProfileRow) element;
      String stringValue = (String) value;
      profileRow.getProfile().setName(stringValue.trim());
      getViewer().refresh();

    }
  }
}
