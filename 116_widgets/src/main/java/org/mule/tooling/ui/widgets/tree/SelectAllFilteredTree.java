/*
 * A filtered checkbox tree that keeps its check state in a TreeModel built from the content
 * provider rather than in the viewer, so checks survive filter refreshes that rebuild the visible
 * items. User checks go through the viewer's listener into the model. After each filter run, and
 * after select-all, path marking or restoring, restoreSelectionFromModel clears the viewer and
 * re-checks it from the model. A toolbar toggle checks or clears everything, and an optional
 * validator reruns on changes. setInput must come first, because it builds the model that the
 * other public methods read.
 */
package org.mule.tooling.ui.widgets.tree;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.progress.WorkbenchJob;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.search.SearchTextField;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class SelectAllFilteredTree<T> extends StudioFilteredTree
{

    private SelectAllAction selectAllAction;
    private ContainerCheckedTreeViewer checkboxViewer;
    private TreeModel<T> treeModel;
    private NameProvidingFunction<T> nameProvidingFunction;
    private String separator;
    /**
     * Absent until addSelectionValidation supplies one; while it is absent,
     * getValidatorAndValidate does nothing.
     */
    private Optional<ITreeSelectionValidation> validator = Optional.fromNullable(null);

    public SelectAllFilteredTree(Composite parent, int treeStyle, PatternFilter filter,
                                 boolean useNewLook, NameProvidingFunction<T> nameProvidingFunction,String separator)
    {
        super(parent, treeStyle, filter);
        this.nameProvidingFunction = nameProvidingFunction;
        this.separator = separator;
    }

    @Override
    protected Composite createFilterControls(Composite parent)
    {
        // Three-column borderless grid: the select-all toolbar is added first, then the
        // superclass's filter controls, which take the remaining width.
        Composite bar = new Composite(parent, SWT.NONE);
        bar.setLayout(new WidgetUtils().createNoBorderGridLayout(3, false));
        createToolBar(bar);
        Composite createFilterControls = super.createFilterControls(bar);
        createFilterControls.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return bar;
    }

    /**
     * Clears the model, then checks each given element, which applies the subtree and ancestor
     * rules. After that it repaints the viewer and the toggle from the model.
     */
    public void restoreModelFromSelection(T[] objects)
    {
        this.setAllItemsChecked(false);
        for (T object : objects)
        {
            this.treeModel.nodeStateChanged(object, true);
        }
        this.restoreSelectionFromModel();
        this.selectAllAction.updateStateAndImage();
    }

    @Override
    protected Text doCreateFilterText(Composite parent)
    {
        return new SearchTextField(parent, "Search");
    }

    @Override
    protected WorkbenchJob doCreateRefreshJob()
    {
        // Adds a listener so that when a filter run ends, the viewer's checks are rebuilt from the
        // model, since the run may have recreated the tree items.
        WorkbenchJob filterJob = super.doCreateRefreshJob();
        filterJob.addJobChangeListener(new JobChangeAdapter()
        {

            public void done(IJobChangeEvent event)
            {
                if (event.getResult().isOK())
                {
                    // asyncExec queues the restore on the display thread. Redraw is switched off
                    // so the clear-and-recheck pass is not painted step by step.
                    SelectAllFilteredTree.this.getDisplay().asyncExec(new Runnable()
                    {
                        public void run()
                        {
                            // SWT must not be performed against disposed tree
                            if (SelectAllFilteredTree.this.checkboxViewer.getTree().isDisposed())
                            {
                                return;
                            }
                            SelectAllFilteredTree.this.checkboxViewer.getTree().setRedraw(false);
                            restoreSelectionFromModel();
                            SelectAllFilteredTree.this.checkboxViewer.getTree().setRedraw(true);
                        }
                    });
                }
                // Runs whatever the job's result was, so the toggle's icon follows the model even
                // after a cancelled or failed run.
                SelectAllFilteredTree.this.getDisplay().asyncExec(new Runnable()
                {

                    public void run()
                    {
                        selectAllAction.updateStateAndImage();
                    }
                });
            }
        });
        return filterJob;
    }


    /**
     * The model's selected list holds only the topmost checked nodes, so checking one of them in
     * the viewer stands for its whole subtree.
     */
    private void restoreSelectionFromModel()
    {
        this.deselectAllInView();
        List<T> selectedElements = this.treeModel.getSelectedElements();
        FixedTreeViewer viewer = getViewer();
        // expandToLevel with level 0 expands the element's ancestors to reveal it, but does not
        // expand the element itself.
        for (T element : selectedElements)
        {
            // The Eclipse checkbox viewer requires an expanded tree to select it
            viewer.expandToLevel(element, 0);
            viewer.setChecked(element, true);
        }
    }

    private void deselectAllInView()
    {
    	// An empty array unchecks every item the viewer knows.
    	getViewer().setCheckedElements(new Object[0]);
    }

    private ITreeContentProvider getTreeContentProvider()
    {
        return (ITreeContentProvider) getViewer().getContentProvider();
    }

    @Override
    protected TreeViewer doCreateTreeViewer(Composite composite, int style)
    {
        this.checkboxViewer = new FixedTreeViewer(composite, style);
        // Registered before any validation listener, so the model and toggle are updated before a
        // validator reads the checked elements.
        checkboxViewer.addCheckStateListener(new ICheckStateListener()
        {

            @Override
            public void checkStateChanged(CheckStateChangedEvent event)
            {
                // The unchecked cast relies on the content provider yielding elements of type T.
                treeModel.nodeStateChanged((T) event.getElement(), event.getChecked());
                selectAllAction.updateStateAndImage();
            }
        });
        return checkboxViewer;
    }

    @Override
    public FixedTreeViewer getViewer()
    {
        return (FixedTreeViewer)super.getViewer();
    }


    private void createToolBar(Composite parent)
    {
        ToolBar toolBar = new ToolBar(parent, SWT.NONE);
        final ToolBarManager manager = new ToolBarManager(toolBar);

        selectAllAction = new SelectAllAction();
        manager.add(selectAllAction);

        manager.update(true);
        // Stays disabled until setInput enables it, because the toggle needs a model to act on.
        selectAllAction.setEnabled(false);
    }

    /**
     * Toolbar toggle whose allSelected flag caches whether every node in the model is checked. The
     * flag picks the icon and tooltip, and decides whether a press checks or clears all nodes.
     */
    private final class SelectAllAction extends Action
    {
        private boolean allSelected = false;

        private SelectAllAction()
        {
            super("Select All", IAction.AS_UNSPECIFIED);
            updateImage();
        }

        protected void updateStateAndImage()
        {
            // False while no input has been set, since areAllItemsSelected then has no model.
            this.allSelected = areAllItemsSelected();
            updateImage();
        }

        protected void updateImage()
        {
            if (!allSelected)
            {
                setImageDescriptor(WidgetsImages.getImageDescriptor("icons/checkboxcleared.gif"));
                setToolTipText("Select All");
            }
            else
            {
                setImageDescriptor(WidgetsImages.getImageDescriptor("icons/checkboxselected.gif"));
                setToolTipText("Deselect All");
            }
        }

        @Override
        public void run()
        {
            // Acts on the cached flag, then flips the flag directly instead of re-reading the
            // model, because setAllItemsChecked has already made the model match.
            if (!allSelected)
            {
                onSelectAllPressed();
                allSelected = true;
            }
            else
            {
                onUnselectAllPressed();
                allSelected = false;
            }
            updateImage();
        }
    }

    protected void onUnselectAllPressed()
    {
        setAllItemsChecked(false);
    }

    protected void onSelectAllPressed()
    {
        setAllItemsChecked(true);
    }

    /**
     * Sets every node in the model, re-checks the viewer to match, then reruns the validator. The
     * model must already exist, so setInput must have run.
     */
    public void setAllItemsChecked(boolean checked)
    {
        this.treeModel.setAllChecked(checked);
        restoreSelectionFromModel();
        this.getValidatorAndValidate();
    }

    public Set<T> getAllUnselectedElements()
    {
        return this.treeModel.getAllUnselectedElements();
    }

    private void getValidatorAndValidate()
    {
        if (validator.isPresent())
        {
            validator.get().validateSelection();
        }
    }

    /**
     * Returns false while treeModel is null, which is before the first setInput; otherwise the
     * model decides.
     */
    private boolean areAllItemsSelected()
    {
        if (treeModel != null)
        {
            if (this.treeModel.areAllItemsSelected())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the viewer's checks, gives the viewer the new input and enables the toggle. It then
     * builds a fresh model from the same input with all nodes unchecked, so earlier checks and
     * paths are dropped.
     */
    public void setInput(Object inputData)
    {
        this.checkboxViewer.setCheckedElements(new Object[]{});
        this.getViewer().setInput(inputData);
        this.selectAllAction.setEnabled(true);
        this.selectAllAction.updateStateAndImage();
        this.createTreeModel(inputData);

    }

    /**
     * Walks the content provider depth first, from getElements through getChildren, adding each
     * parent before its children as TreeModel.addNode requires. This visits every node, not only
     * the nodes that pass the filter.
     */
    private void createTreeModel(Object inputData)
    {
        this.treeModel = new TreeModel<T>(nameProvidingFunction);
        // The root item
        T[] elements = (T[]) getTreeContentProvider().getElements(inputData);
        for (T element : elements)
        {
            this.treeModel.addRootNode(element);
            fillTreeModel((T[]) getTreeContentProvider().getChildren(element), element);
        }
    }


    private void fillTreeModel(T[] elements, T parent)
    {
        for (T element : elements)
        {
            this.treeModel.addNode(element, parent);
            fillTreeModel((T[]) getTreeContentProvider().getChildren(element), element);
        }
    }

    /**
     * Checks the nodes named by each path on top of any checks already present, then redraws the
     * viewer and toggle. Example with separator "/": "a/b" checks child b of root a, together with
     * b's subtree.
     */
    public void markSelectedPaths(List<String> paths)
    {
        if (this.treeModel == null)
        {
            throw new IllegalStateException("Must call setInput to the tree before marking selected paths");
        }
        this.treeModel.setSelectedPaths(paths, separator);
        this.restoreSelectionFromModel();
        this.selectAllAction.updateStateAndImage();
    }

    /**
     * Returns one path per topmost checked node; descendants of a checked node are not listed
     * separately. Requires setInput to have run first.
     */
    public List<String> getSelectedPaths()
    {
        return this.treeModel.getSelectedPaths(separator);
    }

    /**
     * Replaces any earlier validator, but adds a new listener on every call. It then validates at
     * once so the initial state is reported.
     */
    public void addSelectionValidation(ITreeSelectionValidation validator)
    {
        this.validator = Optional.fromNullable(validator);
        this.getViewer().addCheckStateListener(new ICheckStateListener()
        {
            @Override
            public void checkStateChanged(CheckStateChangedEvent event)
            {
                getValidatorAndValidate();
            }
        });
        this.getValidatorAndValidate();
    }

    /**
     * Checkbox viewer whose getCheckedElements also reports children that have not yet been
     * created as tree items.
     */
    public final class FixedTreeViewer extends ContainerCheckedTreeViewer
    {

        private FixedTreeViewer(Composite parent, int style)
        {
            super(parent, style);
        }

        @Override
        public Object[] getCheckedElements()
        {
            // Collects checked data from the real tree items. When a checked item's single child
            // is a placeholder with no data, its filtered children and all their descendants are
            // added from the content provider instead. Example: a checked, collapsed folder F with
            // a placeholder child yields F, F's filtered children and their subtrees.
            Object[] checked = superGetCheckedElements();
            ArrayList<Object> result = new ArrayList<Object>();
            for (int i = 0; i < checked.length; i++)
            {
                Object curr = checked[i];
                result.add(curr);
                Widget item = findItem(curr);
                if (item != null)
                {
                    Item[] children = getChildren(item);
                    if (children.length == 1)
                    {
                        Item twig = children[0];
                        if (twig.getData() == null)
                        {
                            // only a placeholder child exists: collect the
                            // real children in the result
                            collectChildrenFixed(curr, result);
                        }
                    }
                }
            }
            return result.toArray();
        }

        private Object[] superGetCheckedElements()
        {
            ArrayList<Object> collected = new ArrayList<Object>();
            Control tree = getControl();
            _internalCollectChecked(collected, tree);
            return collected.toArray();
        }


        /**
         * Recurses into every item, checked or not, because a checked item can sit below an
         * unchecked one; items without data are skipped.
         */
        private void  _internalCollectChecked(ArrayList<? super Object> result, Widget  widget_p)
        {
            Item[] items = getChildren(widget_p);
            for (int i = 0; i < items.length; i++)
            {
                Item item = items[i];
                if (item instanceof TreeItem && ((TreeItem) item).getChecked())
                {
                    Object data = item.getData();
                    if (data != null)
                    {
                        result.add(data);
                    }
                }
                _internalCollectChecked(result, item);
            }
        }

        /**
         * Adds every filtered child, and its descendants wherever the content provider reports
         * children, without looking at any check state.
         */
        private void collectChildrenFixed(Object element, ArrayList<? super Object> result)
        {
            Object[] filteredChildren = getFilteredChildren(element);
            for (int i = 0; i < filteredChildren.length; i++)
            {
                Object curr = filteredChildren[i];
                result.add(curr);
                if (getTreeContentProvider().hasChildren(curr))
                {
                    collectChildrenFixed(curr, result);
                }
            }
        }
    }
    
    /**
     * Reads the model, not the viewer: the result is each checked leaf plus all of its ancestors,
     * held in a set, so a partly checked folder is included.
     */
    public Object[] getCheckedElements()
    {
        Object[] visibleChckedElements = this.treeModel.getAllSelectedElements().toArray();
        return visibleChckedElements;
    }

    public void enableSelectAllAction(boolean value)
    {
        this.selectAllAction.setEnabled(value);
    }

    @Override
    protected void clearText()
    {
        // After the filter text is cleared, the tree is collapsed.
        super.clearText();
        this.getViewer().collapseAll();
    }
}
