/*
 * Shows a resizable dialog where the user picks one global element type from a tree of categories.
 * The tree is filtered by the project's runtime version and by a search prefix the user types. The
 * constructor reads the version from the project's server definition and loads the top-level
 * categories once. The content provider then drops unsupported versions and duplicate ids at every
 * tree level. Typing updates the shared filterText, refreshes the tree and re-expands it. OK is
 * accepted only for a GlobalDefinition, which is tracked as an analytics event and kept for
 * getSelected().
 */
package org.mule.tooling.messageflow.dialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.IKnowsVersionRange;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.widgets.search.SearchTextField;

/**
 * Subclasses can add their own viewer filters by overriding addionalFilters, which runs after the
 * built-in name filter is installed.
 */
public class GlobalTypeChooser extends TitleAreaDialog {

  private TreeViewer typesTree;
  /**
   * Set only by okPressed when a GlobalDefinition is confirmed, so it stays null after a cancel.
   */
  private GlobalDefinition selected;
  /**
   * Version string with the EE sign, taken from the project's server definition. It stays null
   * when the project has none, and is passed as is to every version check and module manager
   * lookup.
   */
  private String version;
  /**
   * Starts empty, so every node passes the prefix test, because startsWith("") is true.
   */
  private String filterText = StringUtils.EMPTY;
  /**
   * Used only while the filter is blank, to choose between collapsing and expanding all branches.
   */
  private boolean expansionInitialState;
  private ITreeContentProvider contentProvider;
  /**
   * Root input of the tree, and also the pool the content provider uses to resolve palette
   * category ids.
   */
  private List<CategoryDefinition> globalTreeCategories;

  public GlobalTypeChooser(Shell parentShell, IMuleProject project) {
    // Branches start collapsed by default.
    this(parentShell, project, false);
  }

  public GlobalTypeChooser(Shell parentShell, IMuleProject project, boolean expandTreeBranches) {
    super(parentShell);

    IServerDefinition serverDefinition = project.getServerDefinition();
    // Without a server definition, version stays null and is still used for the lookups below.
    if (serverDefinition != null) {
      this.version = serverDefinition.getVersionWithEESign();
    }
    setShellStyle(getShellStyle() | SWT.RESIZE);
    this.expansionInitialState = expandTreeBranches;

    // Categories are fetched once here for this version; later filter changes only refresh the
    // viewer and never reload them.
    globalTreeCategories = MuleCorePlugin.getModuleManager().getGlobalCategories(version);
    contentProvider = new GlobalsContentProvider(globalTreeCategories);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    getShell().setMinimumSize(DialogConstants.MINIMUM_DIALOG_SIZE);
    setTitle("Choose Global Type");
    setMessage("Choose the type of global element to create.");

    Composite container = new Composite(parent, SWT.NONE);
    // Two columns place the label and the search field side by side; the tree is added to parent
    // itself, below this row.
    container.setLayout(new GridLayout(2, false));

    Label filterLabel = new Label(container, SWT.NONE);
    filterLabel.setText("Filter:");

    final Text searchField = new SearchTextField(container, "Search");
    searchField.addKeyListener(new KeyAdapter() {

      @Override
      public void keyReleased(KeyEvent e) {
        // Down arrow moves the user from the search field into the tree by selecting its first
        // visible item.
        if (e.keyCode == SWT.ARROW_DOWN) {
          selectFirstTreeElement(typesTree);
        }
      }
    });
    searchField.addTraverseListener(event -> {
      // Tab traversal does the same as Down arrow.
      if (event.keyCode == 9) {//Tab
        selectFirstTreeElement(typesTree);
      }
    });

    searchField.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    container.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

    typesTree = new TreeViewer(parent);
    typesTree.setContentProvider(contentProvider);
    typesTree.setLabelProvider(new GlobalsLabelProvider());

    // Passing the list as input makes getElements take its Collection branch, which builds the
    // root level.
    typesTree.setInput(globalTreeCategories);
    typesTree.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

    // add listeners
    typesTree.addDoubleClickListener((event) -> {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        Object currentSelection = selection.getFirstElement();
        // Double-clicking a leaf confirms at once; a double-click on a category does not close the
        // dialog.
        if (currentSelection != null && !(currentSelection instanceof CategoryDefinition)) {
          okPressed();
        }
      });

    typesTree.addSelectionChangedListener((event) -> {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        Object currentSelection = selection.getFirstElement();
        if (currentSelection != null) {
          // OK is enabled only for non-category selections; an empty selection leaves the button
          // as it was.
          boolean enabled = !(currentSelection instanceof CategoryDefinition);
          getButton(IDialogConstants.OK_ID).setEnabled(enabled);
        }
      });

    // add filter
    typesTree.addFilter(new ViewerFilter() {

      @Override
      public boolean select(Viewer viewer, Object parentElement, Object element) {
        // A category is kept only if at least one child passes this same filter, checked
        // recursively. So a subcategory without any matching leaf hides too, and so does its
        // parent if nothing else matches.
        if (element instanceof CategoryDefinition) {
          CategoryDefinition categoryDefinition = (CategoryDefinition) element;

          TreeViewer treeViewer = (TreeViewer) viewer;
          ITreeContentProvider provider = (ITreeContentProvider) treeViewer.getContentProvider();
          for (Object child : provider.getChildren(element)) {
            if (select(viewer, categoryDefinition, child)) {
              return true;
            }
          }

          return false;
        } else if (element instanceof NodeDefinition) {
          NodeDefinition node = (NodeDefinition) element;

          // The first test is whether the whole name, ignoring case, starts with the filter.
          String defName = node.getName().toLowerCase();
          String filterLowerCase = filterText.toLowerCase();
          if (defName.startsWith(filterLowerCase)) {
            return true;
          }
          // Otherwise brackets become spaces and the name is split into words, so the filter may
          // match the start of any word. For example, "Database (Generic)" with filter "gen" gives
          // the words "database", "", "generic", and "generic" matches.
          String[] defNameWords = null;
          defName = defName.replace('(', ' ');
          defName = defName.replace(')', ' ');
          defName = defName.replace('[', ' ');
          defName = defName.replace(']', ' ');
          if (defName.contains(" ")) {
            defNameWords = defName.split(" ");
          } else {
            defNameWords = new String[] {defName};
          }
          for (String word : defNameWords) {
            if (word.startsWith(filterLowerCase)) {
              return true;
            }
          }
          return false;
        }

        // Elements of any other type are hidden.
        return false;
      }
    });
    // The hook runs after the name filter is added, so filters from subclasses are applied along
    // with it.
    addionalFilters(typesTree);
    searchField.addModifyListener(event -> {
        // filterText must be updated before refresh, because the filter reads the field during
        // refresh. expandIfNeeded then opens every branch while the text is not blank.
        filterText = searchField.getText();
        typesTree.refresh();
        expandIfNeeded();
      });

    searchField.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetSelected(SelectionEvent e) {

      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        // Clicking the cancel icon of the search field clears both the field and filterText. The
        // tree ends collapsed regardless of expansionInitialState.
        if (e.detail == SWT.ICON_CANCEL) {
          searchField.setText(StringUtils.EMPTY);
          filterText = StringUtils.EMPTY;
          typesTree.refresh();
          typesTree.collapseAll();
        }

      }
    });
    // Applies the initial expansion state once the tree has its input and filters.
    expandIfNeeded();

    // Returns the tree control rather than the filter row.
    return typesTree.getControl();
  }

  public final List<CategoryDefinition> getGlobalTreeCategories() {
    return globalTreeCategories;
  }

  /**
   * Gives the root elements exactly as the tree sees them for this input, with version and
   * duplicate filtering applied.
   */
  public final Object[] getContent(Object input) {
    return contentProvider.getElements(input);
  }

  public void selectFirstTreeElement(TreeViewer typesTree) {
    // Works on the SWT tree directly and acts on top-level items only; it does nothing when the
    // filter leaves the tree empty.
    Tree tree = (Tree) typesTree.getControl();
    //hope it is sorted
    if (tree.getItemCount() > 0) {
      TreeItem item = tree.getItem(0);
      tree.setSelection(item);
      tree.setFocus();
    }
  }

  /**
   * Empty hook that createDialogArea calls once, after the built-in name filter.
   */
  protected void addionalFilters(TreeViewer typesTree2) {

  }

  @Override
  protected Point getInitialSize() {
    return DialogConstants.STANDARD_DIALOG_SIZE;
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Choose Global Type");
  }

  /**
   * Builds each tree level. A Collection input yields the root level, and a category yields its
   * global definitions followed by its direct subcategories. getChildren delegates to getElements,
   * so the same filtering applies at every depth.
   */
  private class GlobalsContentProvider implements ITreeContentProvider {

    private List<CategoryDefinition> globalCategories;

    public GlobalsContentProvider(List<CategoryDefinition> globalCategories) {
      this.globalCategories = globalCategories;
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

    @Override
    public Object[] getElements(Object inputElement) {
      // seenIds is local to one call, so duplicates are removed within a single level only.
      Set<String> seenIds = new HashSet<>();
      if (inputElement instanceof Collection<?>) {
        Collection<?> moduleDefinitions = (Collection<?>) inputElement;
        // Here, we're filtering global types by version
        ArrayList<Object> result = new ArrayList<Object>();
        outer: for (Object o : moduleDefinitions) {
          if (o instanceof NodeDefinition) {
            NodeDefinition definition = (NodeDefinition) o;
            // Definitions with a version range are skipped when the range does not support the
            // project version; those without one are always kept.
            IKnowsVersionRange service = definition.getService(IKnowsVersionRange.class);
            if (service != null) {
              if (!service.supported(version)) {
                continue;
              }
            }

            //Here we filter configurations that are duplicated between versions
            String id = definition.getId();
            // Only the part before the first ';' counts as the id. For example, "a.config;1" and
            // "a.config;2" both become "a.config", so only the first of them listed is kept.
            int indexOf = id.indexOf(';');
            if (indexOf != -1) {
              id = id.substring(0, indexOf);
            }
            if (!seenIds.add(id)) {
              continue;
            }
          }

          //here we filter out the subcategories
          if (o instanceof CategoryDefinition) {
            CategoryDefinition subCategory = (CategoryDefinition) o;
            // Subcategories are left out of the root level and appear under their parent through
            // the category branch below.
            if (subCategory.getParentCategory() != null) {
              continue outer;
            }
          }

          result.add(o);
        }
        return result.toArray();
      } else if (inputElement instanceof CategoryDefinition) {
        CategoryDefinition category = (CategoryDefinition) inputElement;
        // The definitions come from the module manager for this category's id and the project
        // version, not from the tree input.
        List<GlobalDefinition> globalDefinitions =
            MuleCorePlugin.getModuleManager().getGlobalDefinitionsForPaletteCategory(category.getId(), version);
        ArrayList<Object> result = new ArrayList<Object>();
        // Maps every loaded category by id, so each definition's palette category can be looked
        // up.
        Map<String, CategoryDefinition> categoriesById = new HashMap<String, CategoryDefinition>();
        for (CategoryDefinition globalCategoryDefinition : globalCategories) {
          categoriesById.put(globalCategoryDefinition.getId(), globalCategoryDefinition);
        }
        for (GlobalDefinition globalDefinition : globalDefinitions) {

          // Here, we're filtering global types by version
          IKnowsVersionRange service = globalDefinition.getService(IKnowsVersionRange.class);
          if (service != null) {
            if (!service.supported(version)) {
              continue;
            }
          }

          //Here we filter configurations that are duplicated between versions
          String id = globalDefinition.getId();
          int indexOf = id.indexOf(';');
          if (indexOf != -1) {
            id = id.substring(0, indexOf);
          }
          if (!seenIds.add(id)) {
            continue;
          }

          CategoryDefinition categoryDefinition = categoriesById.get(globalDefinition.getPaletteCategoryId());
          // A definition whose palette category is top-level is listed under the requested
          // category. One that belongs to a subcategory is listed only when that subcategory is
          // the node being expanded, so it does not also show under the parent.
          if (categoryDefinition.getParentCategory() == null) {
            result.add(globalDefinition);
          } else {
            if (categoryDefinition.equals(category)) {
              result.add(globalDefinition);
            }
          }
        }

        // Direct subcategories are added after the definitions, matched by comparing the parent id
        // with this category's id.
        for (CategoryDefinition globalCategory : globalCategories) {
          if (globalCategory.getParentCategory() != null && globalCategory.getParentCategory().equals(category.getId())) {
            result.add(globalCategory);
          }
        }
        return result.toArray(new Object[result.size()]);
      } else {
        // Any other element, such as a leaf definition, has no children.
        return new Object[0];
      }
    }

    @Override
    public Object[] getChildren(Object parentElement) {
      return getElements(parentElement);
    }

    @Override
    public Object getParent(Object element) {
      // A definition's parent is resolved through the module manager by its category id; every
      // other element reports no parent.
      if (element instanceof GlobalDefinition) {
        GlobalDefinition def = (GlobalDefinition) element;
        return MuleCorePlugin.getModuleManager().getGlobalDefinition(def.getCategoryId());
      }
      return null;
    }

    @Override
    public boolean hasChildren(Object element) {
      // Builds the full filtered child list on each call just to test that it is not empty.
      Object[] children = getChildren(element);
      if (children.length > 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  protected void okPressed() {
    IStructuredSelection selection = (IStructuredSelection) typesTree.getSelection();
    Object currentSelection = selection.getFirstElement();
    // With a category or an empty selection nothing happens and the dialog stays open. A
    // definition is first recorded in analytics by name and id, then stored before the dialog
    // closes.
    if (currentSelection instanceof GlobalDefinition) {
      GlobalDefinition def = (GlobalDefinition) currentSelection;
      AnalyticsRecordsFactory.single(Events.ADD_GLOBAL_ELEMENT,
                                     "globalElementTypeName", def.getName(),
                                     "globalElementTypeId", def.getId())
          .track();
      this.selected = def;
      super.okPressed();
    }
  }

  public GlobalDefinition getSelected() {
    return selected;
  }

  /**
   * Shows categories by name and image, and global definitions by name and icon image.
   */
  private class GlobalsLabelProvider extends LabelProvider {

    @Override
    public Image getImage(Object element) {
      if (element instanceof CategoryDefinition) {
        CategoryDefinition cat = (CategoryDefinition) element;
        return cat.getImage();
      } else if (element instanceof GlobalDefinition) {
        GlobalDefinition def = (GlobalDefinition) element;
        return def.getIconImage();
      }
      return super.getImage(element);
    }

    @Override
    public String getText(Object element) {
      if (element instanceof CategoryDefinition) {
        CategoryDefinition def = (CategoryDefinition) element;
        return def.getName();
      } else if (element instanceof GlobalDefinition) {
        GlobalDefinition globalDef = (GlobalDefinition) element;
        String globalDefName = globalDef.getName();
        IKnowsVersionRange service = globalDef.getService(IKnowsVersionRange.class);
        if (service != null) {
          // For example, "Foo" deprecated in the project version is shown as "Foo (Deprecated)".
          if (service.isDeprecatedIn(version)) {
            globalDefName += " (Deprecated)";
          }
        }
        return globalDefName;
      }

      return super.getText(element);
    }
  }

  private void expandIfNeeded() {
    // Any non-blank filter expands everything so matches inside categories are visible. A blank
    // filter, including whitespace only, restores the initial state chosen in the constructor.
    if (StringUtils.isBlank(filterText)) {
      if (!expansionInitialState) {
        typesTree.collapseAll();
      } else {
        typesTree.expandAll();
      }
    } else {
      typesTree.expandAll();
    }
  }

  public TreeViewer getTypesTree() {
    return typesTree;
  }
}
