/*
 * Static helpers and a few instance helpers for building and wiring SWT and JFace widgets: editor
 * dialogs, labelled controls, tables with auto-sized columns, square buttons, fonts, content
 * proposals, undo and redo for text viewers, and validation hooks. Most methods create a widget,
 * set layout or style, attach listeners and return it. The lazily created resource manager, bold
 * font and colors are shared by every square button. For undo support, one map of actions built
 * per text viewer is shared by its key listener and its context menu, and both refresh the
 * actions' enablement before acting. The validation hooks report each rule to an
 * IEditorMessageLogger under its own integer code, so one control can hold several independent
 * messages.
 */
package org.mule.tooling.ui.widgets.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Drawable;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.actions.TextViewerAction;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.IUpdate;
import org.mule.tooling.ui.widgets.SquareButton;
import org.mule.tooling.ui.widgets.button.RadioButtonGroup;
import org.mule.tooling.ui.widgets.dialog.IDialogEditorPresenter;
import org.mule.tooling.ui.widgets.dialog.IEditorMessageLogger;
import org.mule.tooling.ui.widgets.dialog.ISimpleDialogEditorPresenter;
import org.mule.tooling.ui.widgets.dialog.SimpleEditorDialog;
import org.mule.tooling.ui.widgets.dialog.TitleAreaEditorDialog;
import org.mule.tooling.ui.widgets.table.MapTableComposite;
import org.mule.tooling.ui.widgets.tree.SelectAllFilteredTree;
import org.mule.tooling.utils.LazyValue;
import org.mule.tooling.utils.ObjectHolder;
import org.mule.tooling.utils.SilentRunner;

public class WidgetUtils
{
    
    /**
     * Shared resource manager for the fonts and colors below; the supplier that reaches the
     * display is handed to LazyValue instead of being called here.
     */
    private static final LazyValue<LocalResourceManager> resources = new LazyValue<>(WidgetUtils::getLocalResourceManager);

    /**
     * Built at class load from the JFace dialog font with only the style changed to bold; it is
     * only a descriptor, and no Font exists until BUTTON_BOLD_FONT asks the resource manager for
     * one.
     */
    private static final FontDescriptor BOLD_FONT_DESCRIPTOR = FontDescriptor.createFrom(JFaceResources.getDialogFont()).setStyle(SWT.BOLD);
    
    /**
     * Bold font used by createSquareButton, created through the shared resource manager so all
     * square buttons share one instance of it.
     */
    private static final LazyValue<Font> BUTTON_BOLD_FONT = new LazyValue<>(() -> resources.getOrCompute().createFont(BOLD_FONT_DESCRIPTOR));
    
    /**
     * Fixed color passed as the first two inactive colors of every square button.
     */
    private static final LazyValue<Color> INACTIVE_COLOR = new LazyValue<>(() -> resources.getOrCompute().createColor(new RGB(188, 188, 188)));
    /**
     * Fixed color passed as the inactive font color of every square button.
     */
    private static final LazyValue<Color> INACTIVE_COLOR_FONT = new LazyValue<>(() -> resources.getOrCompute().createColor(new RGB(255, 255, 255)));

    private static LocalResourceManager getLocalResourceManager()
    {
        // Wraps the JFace resources of the display chosen by getDisplay, so fonts and colors made
        // here are created against that display.
        return new LocalResourceManager(JFaceResources.getResources(getDisplay()));
    }

    
    /**
     * Context menu listener for a text viewer: the menu manager removes all items before each
     * showing, so this rebuilds the menu every time from the same action map the key listener
     * uses.
     */
    private static final class ActionMenuListener implements IMenuListener
    {
        /**
         * The action map is the one built by createUndoAndRedoActions for this viewer; it is held,
         * not copied.
         */
        private final Map<String, IAction> actions;
        
        private ActionMenuListener(Map<String, IAction> actions) {
            this.actions = actions;
        }
        
        @Override
        public void menuAboutToShow(IMenuManager mgr)
        {
            // Enablement is refreshed first so items such as Undo appear disabled when there is
            // nothing to undo.
            updateActions(actions);
            fillContextMenu(mgr, actions);
        }
    }

    /**
     * Letter and digit sets that getAutoactivationChars joins into the default auto-activation
     * characters for content proposals.
     */
    private static final String LCL = "abcdefghijklmnopqrstuvwxyz";
    private static final String UCL = LCL.toUpperCase();
    private static final String NUMS = "0123456789";


    /**
     * Parents the dialog on the active shell of the current display, so this must run on the UI
     * thread, where Display.getCurrent is not null.
     */
    public <T extends Composite> TitleAreaEditorDialog<T> createTitleEditorDialog(Class<T> editor, IDialogEditorPresenter<T> controller, String title, String message)
    {
        return new TitleAreaEditorDialog<T>(Display.getCurrent().getActiveShell(), editor, controller, title, message);
    }

    public static <T extends Composite> SimpleEditorDialog<T> createSimpleEditorDialog(Class<T> editor, ISimpleDialogEditorPresenter<T> controller)
    {
        return new SimpleEditorDialog<T>(Display.getCurrent().getActiveShell(), editor, controller);
    }

    /**
     * Same as the two-argument form, but the OK and Cancel button labels are set on the dialog
     * before it is returned.
     */
    public static <T extends Composite> SimpleEditorDialog<T> createSimpleEditorDialog(Class<T> editor, ISimpleDialogEditorPresenter<T> controller,
                                                                                       String okLabel, String cancelLabel)
    {
        SimpleEditorDialog<T> dialog = new SimpleEditorDialog<T>(Display.getCurrent().getActiveShell(), editor, controller);
        dialog.setOkLabel(okLabel);
        dialog.setCancelLabel(cancelLabel);
        return dialog;
    }

    public <T extends Composite> T createPopupComposite(Composite parent, Class<T> compositeClazz)
    {
        try
        {
            // Requires a public constructor taking exactly (Composite, int); any lookup or
            // instantiation failure is rethrown wrapped in a RuntimeException.
            Constructor<T> constructor = compositeClazz.getConstructor(Composite.class, int.class);
            T result = (T) constructor.newInstance(parent, 8);
            return result;
        }
        catch (SecurityException | NoSuchMethodException | IllegalArgumentException | InstantiationException | IllegalAccessException | InvocationTargetException e)
        {
            throw new RuntimeException(e);
        }


    }

    public static <T> T runSilentInAsyncUI(Callable<T> call, T defaultReturn)
    {
        ObjectHolder<T> result = new ObjectHolder<T>();
        requireDisplay().asyncExec(() -> result.set(SilentRunner.run(call, defaultReturn)));
        return result.get();
    }

    /**
     * syncExec blocks until the UI thread has run the callable through SilentRunner with
     * defaultReturn, so the holder is filled before it is read.
     */
    public static <T> T runSilentInSyncUI(Callable<T> call, T defaultReturn)
    {
        ObjectHolder<T> result = new ObjectHolder<T>();
        requireDisplay().syncExec(() -> result.set(SilentRunner.run(call, defaultReturn)));
        return result.get();
    }


    public <T extends Control> T createComponentWithLabel(Class<T> klass, Composite parent, String text)
    {
        // Delegates with a bordered style and no description.
        return createComponentWithLabel(klass, parent, text, SWT.BORDER);
    }

    public <T extends Control> T createComponentWithLabelReadOnly(Class<T> klass, Composite parent, String text)
    {
        return createComponentWithLabel(klass, parent, text, SWT.READ_ONLY | SWT.BORDER);
    }

    /**
     * Delegates with no description, so no information decoration is added to the label.
     */
    public <T extends Control> T createComponentWithLabel(Class<T> klass, Composite parent, String text, int flags)
    {
        return createComponentWithLabel(klass, parent, text, null, flags);
    }

    public Label createLabel(Composite parent, String label)
    {
        Label result = new Label(parent, SWT.NONE);
        result.setText(label);
        return result;
    }

    /**
     * Static counterpart of createLabel: a label with no style bits and the given text.
     */
    public static Label label(Composite searchComposite, String text)
    {
        Label label = new Label(searchComposite, SWT.NONE);
        label.setText(text);
        return label;
    }

    public Button createButton(Composite parent, String label, int flags)
    {
        Button result = new Button(parent, flags);
        result.setText(label);
        return result;
    }

    /**
     * The selection listener runs the given runnable on every selection; the CSS id lets the theme
     * style the button, and the shared bold font and inactive colors come from the lazy fields, so
     * they are created on first use.
     */
    public static SquareButton createSquareButton(Composite buttons, String label, Runnable runnable)
    {
        SquareButton button = new SquareButton(buttons, SWT.NONE);
        ThemeUtils.setCssId(button, "SquareButton");
        button.setFont(BUTTON_BOLD_FONT.getOrCompute());
        // First, second and fourth inactive colors are the shared values; the third is passed as
        // null.
        button.setInactiveColors(INACTIVE_COLOR.getOrCompute(), INACTIVE_COLOR.getOrCompute(), null, INACTIVE_COLOR_FONT.getOrCompute());
        button.setText(label);
        button.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                runnable.run();
            }
        });
        return button;
    }

    public RadioButtonGroup createRadioButtonGroup(Composite parent)
    {
        // The listener does nothing, so selection changes are only visible through the group
        // itself.
        return new RadioButtonGroup(parent, b -> {
        });
    }

    public RadioButtonGroup createRadioButtonGroup(Composite parent, Consumer<Button> onButtonSelected)
    {
        return new RadioButtonGroup(parent, onButtonSelected);
    }

    /**
     * Needs a current display, so it must be called on the UI thread.
     */
    public static void showException(String title, String msg)
    {
        MessageDialog.openError(Display.getCurrent().getActiveShell(), title, msg);
    }

    /**
     * Shows an error dialog whose details list the full stack trace of error, one status entry per
     * trace line, under a top status carrying the error's localized message.
     */
    public static void showException(String title, String msg, Throwable error)
    {
        // Both writers are closed by try-with-resources; closing can declare IOException, which is
        // rethrown unchecked.
        try (StringWriter sw = new StringWriter();
             PrintWriter pw = new PrintWriter(sw))
        {
            error.printStackTrace(pw);
            String trace = sw.toString();
            List<Status> childStatuses = new ArrayList<>();
            // Splitting by the platform line separator gives one child ERROR status per trace
            // line; for a three-frame trace with one cause line there are five children.
            for (String line : trace.split(System.getProperty("line.separator")))
                childStatuses.add(new Status(Status.ERROR, "org.mule.tooling.ui.widgets", line));
            MultiStatus ms = new MultiStatus("org.mule.tooling.ui.widgets",
                                             Status.ERROR,
                                             childStatuses.toArray(new Status[] {}),
                                             error.getLocalizedMessage(),
                                             error);
            // ErrorDialog shows msg and lets the user expand the children built above.
            ErrorDialog.openError(Display.getCurrent().getActiveShell(), title, msg, ms);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when no display can be found; otherwise whatever shell is active on it, which
     * can also be null.
     */
    public static Shell getShell()
    {
        Display display = getDisplay();
        return display != null ? display.getActiveShell() : null;
    }

    /**
     * Returns null when there is no workbench or no active workbench window; otherwise that
     * window's shell.
     */
    public static Shell getMainWindowShell()
    {
        Shell mainWindowShell = null;
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench != null)
        {
            IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
            if (activeWorkbenchWindow != null)
            {
                mainWindowShell = activeWorkbenchWindow.getShell();
            }
        }
        return mainWindowShell;
    }

    /**
     * Tries the default display, then the current thread's display, then the running workbench's
     * display, and returns null if none gives one.
     */
    public static Display getDisplay()
    {
        if (Display.getDefault() != null)
        {
            return Display.getDefault();
        }
        if (Display.getCurrent() != null)
        {
            return Display.getCurrent();
        }
        if (PlatformUI.isWorkbenchRunning())
        {
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null && workbench.getDisplay() != null)
            {
                return workbench.getDisplay();
            }
        }
        return null;
    }

    /**
     * Same lookup as getDisplay, but a missing display becomes an IllegalStateException instead of
     * null.
     */
    public static Display requireDisplay()
    {
        Display display = getDisplay();
        if (display == null)
        {
            throw new IllegalStateException("There was not able to get any display");
        }
        return display;
    }

    /**
     * Margins and spacing are all zero so children sit edge to edge; the caller chooses the column
     * count and whether columns share equal width.
     */
    public GridLayout createNoBorderGridLayout(int numColumns, boolean makeColumnsEqualWidth)
    {
        GridLayout result = new GridLayout(numColumns, makeColumnsEqualWidth);
        result.marginHeight = 0;
        result.marginWidth = 0;
        result.horizontalSpacing = 0;
        result.verticalSpacing = 0;
        return result;
    }

    public MapTableComposite createTableForMap(Composite parent)
    {
        // The two strings become the column headers of the map table.
        return new MapTableComposite(parent, SWT.NONE, "Name", "Value");
    }

    /**
     * Draws a small triangle in one column for rows whose data passes the predicate, as a hint
     * that the cell opens a drop-down.
     */
    public static void addDropDownHint(TableViewer tableViewer, int columnIndex, Predicate<Object> enablementPredicate)
    {
        // PaintItem runs as each cell is painted, so the triangle is drawn over the cell content
        // each time the row repaints.
        tableViewer.getTable().addListener(SWT.PaintItem, event -> {
            if (event.index == columnIndex && event.item instanceof TableItem)
            {
                TableItem tableItem = (TableItem) event.item;
                // Rows with null data never get the hint, and the predicate is only tested on
                // non-null data.
                if (tableItem.getData() != null && enablementPredicate.test(tableItem.getData()))
                {
                    drawDropDownHint(tableItem, columnIndex, event.gc);
                }
            }
        });
    }

    /**
     * Draws a triangle outline 8 pixels in from the cell's right edge and centered vertically; for
     * a cell at x 100, width 80, y 20, height 18 the center is (172, 29) and the points are (169,
     * 26), (175, 26) and (172, 32), a downward-pointing triangle.
     */
    private static void drawDropDownHint(TableItem item, int columnIndex, GC gc)
    {
        Rectangle bounds = item.getBounds(columnIndex);
        int x = bounds.x + bounds.width - 8;
        int y = bounds.y + bounds.height / 2;
        int triangleSize = 3;
        int[] trianglePoints = {x - triangleSize, y - triangleSize, x + triangleSize, y - triangleSize, x, y + triangleSize};
        gc.drawPolygon(trianglePoints);
    }

    /**
     * Adds a label and then the control to parent, so in a two-column grid the label lands in the
     * first column and the control in the second; parent must not be null.
     */
    public <T extends Control, U extends Composite> T createComponentWithLabel(Class<T> klass, U parent, String text, String description, int flags)
    {
        if (parent == null)
        {
            throw new IllegalArgumentException();
        }
        Label label = new Label(parent, 8);
        // The label fills horizontally, is top-aligned, does not grab extra space, and is pushed
        // down 5 pixels by verticalIndent.
        GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1);
        layoutData.verticalIndent = 5;
        label.setText(text);
        if (description != null)
        {
            // With a description, an information icon at the label's top right carries it as hover
            // text.
            ControlDecoration controlDecoration = new ControlDecoration(label, SWT.RIGHT | SWT.TOP);
            controlDecoration.setDescriptionText(description);
            controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
        }
        label.setLayoutData(layoutData);

        T instance = null;
        try
        {
            // Scans the public constructors for one taking a type the parent's class can be
            // assigned to and then an int; each match creates an instance with parent and flags.
            for (Constructor<?> constructor : klass.getConstructors())
            {
                Class<?>[] parameterTypes = constructor.getParameterTypes();
                if (parameterTypes.length == 2 && parameterTypes[0].isAssignableFrom(parent.getClass()) && parameterTypes[1].equals(int.class))
                {
                    instance = (T) constructor.newInstance(parent, flags);
                }
            }
            // No matching constructor is reported as IllegalArgumentException, which the catch
            // below wraps in a RuntimeException like every other failure here.
            if (instance == null)
            {
                throw new IllegalArgumentException();
            }
            // The control fills the row horizontally with a 5-pixel indent from the label.
            GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
            gridData.horizontalIndent = 5;
            instance.setLayoutData(gridData);
            return instance;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }


    /**
     * Builds a bordered, multi-select, full-row-select table with visible headers and grid lines,
     * one left-aligned column per name in the given order, then wraps it in a TableViewer.
     */
    public TableViewer createTableViewer(Composite parent, String... columns)
    {
        int style = SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION;
        Table table = new Table(parent, style);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.grabExcessVerticalSpace = true;
        // Spans two grid columns so the table takes a full row in two-column layouts such as the
        // one applyEditorLayout sets.
        gridData.horizontalSpan = 2;
        table.setLayoutData(gridData);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        List<TableColumn> tableColumns = new ArrayList<>();
        int index = 0;
        for (String columnName : columns)
        {
            TableColumn column = new TableColumn(table, SWT.LEFT, index);
            column.setText(columnName);
            tableColumns.add(column);
            index++;
        }
        // Called after all columns exist, because autoResizeColumns only resizes the columns
        // present when it registers its listener.
        autoResizeColumns(table);
        return new TableViewer(table);
    }

    /**
     * Tree version of the Table resize logic below; on every resize of the parent, the tree width
     * and its initial columns are fitted to the parent's client area.
     */
    public static void autoResizeColumns(Tree tree)
    {
        final Composite parentComposite = tree.getParent();
        // Columns are captured now; columns added later are not resized by this listener.
        final TreeColumn[] initialColumns = tree.getColumns();
        parentComposite.addControlListener(new ControlAdapter()
        {
            public void controlResized(ControlEvent e)
            {
                Rectangle area = parentComposite.getClientArea();
                Point preferredSize = tree.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                int scrollBarWidth = 35;
                // Width left for columns: client width minus both borders and a fixed 35-pixel
                // allowance.
                int width = area.width - 2 * tree.getBorderWidth() - scrollBarWidth;
                if (preferredSize.y > area.height + tree.getHeaderHeight())
                {
                    // Subtract the scrollbar width from the total column width
                    // if a vertical scrollbar will be required
                    Point vBarSize = tree.getVerticalBar().getSize();
                    // For a 400-pixel client area, border 1 and a 15-pixel bar, the width is 400 -
                    // 2 - 35 - 15 = 348.
                    width -= vBarSize.x;
                }
                Point oldSize = tree.getSize();
                // Growing versus shrinking decides whether columns or the tree change size first.
                if (oldSize.x > area.width)
                {
                    // table is getting smaller so make the columns
                    // smaller first and then resize the table to
                    // match the client area width
                    for (TreeColumn tableColumn : initialColumns)
                    {
                        // Each column gets an equal integer share; 348 over 3 columns gives 116
                        // each, and any remainder is dropped.
                        tableColumn.setWidth(width / initialColumns.length);
                    }
                    tree.setSize(width, area.height);
                }
                else
                {
                    // table is getting bigger so make the table
                    // bigger first and then make the columns wider
                    // to match the client area width
                    tree.setSize(width, area.height);
                    for (TreeColumn tableColumn : initialColumns)
                    {
                        tableColumn.setWidth(width / initialColumns.length);
                    }
                }
            }
        });
    }

    /**
     * On every resize of the parent, fits the table and its initial columns to the parent's client
     * area, splitting the width equally among the columns.
     */
    public static void autoResizeColumns(Table table)
    {
        final Composite parentComposite = table.getParent();
        // Columns are captured once at registration; with zero columns the loops do nothing and
        // only the table is resized.
        final TableColumn[] initialColumns = table.getColumns();
        parentComposite.addControlListener(new ControlAdapter()
        {
            public void controlResized(ControlEvent e)
            {
                Rectangle area = parentComposite.getClientArea();
                Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                int scrollBarWidth = 35;
                // Width left for columns: client width minus both borders and a fixed 35-pixel
                // allowance.
                int width = area.width - 2 * table.getBorderWidth() - scrollBarWidth;
                // The preferred height is compared with the visible height plus header to tell
                // whether a vertical scrollbar will show.
                if (preferredSize.y > area.height + table.getHeaderHeight())
                {
                    // Subtract the scrollbar width from the total column width
                    // if a vertical scrollbar will be required
                    Point vBarSize = table.getVerticalBar().getSize();
                    // For a 400-pixel client area, border 1 and a 15-pixel bar, the width is 400 -
                    // 2 - 35 - 15 = 348.
                    width -= vBarSize.x;
                }
                Point oldSize = table.getSize();
                // Growing versus shrinking decides whether the columns or the table change size
                // first.
                if (oldSize.x > area.width)
                {
                    // table is getting smaller so make the columns
                    // smaller first and then resize the table to
                    // match the client area width
                    for (TableColumn tableColumn : initialColumns)
                    {
                        // Each column gets an equal integer share; 348 over 3 columns gives 116
                        // each, and any remainder is dropped.
                        tableColumn.setWidth(width / initialColumns.length);
                    }
                    table.setSize(width, area.height);
                }
                else
                {
                    // table is getting bigger so make the table
                    // bigger first and then make the columns wider
                    // to match the client area width
                    table.setSize(width, area.height);
                    for (TableColumn tableColumn : initialColumns)
                    {
                        tableColumn.setWidth(width / initialColumns.length);
                    }
                }
            }
        });
    }

    /**
     * Adapts a plain element-to-text function into a ColumnLabelProvider, so each cell's text is
     * the function's result for that row's element.
     */
    public static TableViewerColumn createColumn(TableViewer tableViewer, String columnName, Function<Object, String> labelProviderFunction)
    {
        return createColumn(tableViewer, columnName, new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                return labelProviderFunction.apply(element);
            }
        });
    }

    /**
     * Adds a resizable column at the end of the viewer's table with the given header and label
     * provider.
     */
    public static TableViewerColumn createColumn(TableViewer tableViewer, String columnName, CellLabelProvider labelProvider)
    {
        TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
        column.setLabelProvider(labelProvider);
        column.getColumn().setText(columnName);
        column.getColumn().setResizable(true);
        return column;
    }

    /**
     * Size hint wide enough for the label's current text length in average characters and one text
     * line high.
     */
    public static Point getHintForLabel(Label label)
    {
        return getHintForControl(label, label.getText().length());
    }

    /**
     * Measures the control's own font through a temporary GC, which is disposed before the result
     * is computed.
     */
    public static Point getHintForControl(Control control, int length)
    {
        GC gc = new GC(control);
        gc.setFont(control.getFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        // Width is length times the average character width and height is one line, both converted
        // by the JFace dialog helpers.
        return new Point(Dialog.convertWidthInCharsToPixels(fontMetrics, length), Dialog.convertHeightInCharsToPixels(fontMetrics, 1));
    }

    /**
     * Pixel height of the given number of text lines in the control's font.
     */
    public static int getLinesHeightInPixels(Control control, int lines)
    {
        GC gc = new GC(control);
        gc.setFont(control.getFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        return Dialog.convertHeightInCharsToPixels(fontMetrics, lines);
    }

    /**
     * Pixel width of the given number of average characters in the control's font.
     */
    public static int getLinesWidthInPixels(Control control, int chars)
    {
        GC gc = new GC(control);
        gc.setFont(control.getFont());
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        return Dialog.convertWidthInCharsToPixels(fontMetrics, chars);
    }

    public static void addUndoAndRedoCapability(TextViewer textViewer)
    {
        // The JFace text undo manager built here keeps up to 30 undo steps.
        TextViewerUndoManager undoManager = new TextViewerUndoManager(30);
        addUndoAndRedoCapability(textViewer, undoManager);
    }

    /**
     * Wires undo, redo, clipboard, shift and content-assist actions into a text viewer: a context
     * menu and a key listener share one action map, and both are torn down when the text widget is
     * disposed.
     */
    public static void addUndoAndRedoCapability(TextViewer textViewer, IUndoManager undoManager)
    {

        // Mac detection from os.name picks the undo and redo shortcuts used by the key listener
        // below.
        boolean isMac = System.getProperty("os.name").toLowerCase().contains("mac");
        Map<String, IAction> actions = new HashMap<String, IAction>();

        textViewer.setUndoManager(undoManager);
        // The undo manager must be connected to the viewer so it records edits that the undo and
        // redo actions then replay.
        undoManager.connect(textViewer);

        // The map must be filled before the context menu and key listener use it.
        createUndoAndRedoActions(textViewer, actions);
        createContextMenu(textViewer.getTextWidget(), actions);

        final KeyListener keyListener = new KeyListener()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
            }

            @Override
            public void keyPressed(KeyEvent e)
            {
                // Enablement is refreshed on every key press so the checks below see the current
                // undo and redo state.
                updateActions(actions);
                if (isUndoKeyPress(e))
                {
                    runAction(ITextEditorActionConstants.UNDO, actions);
                }
                else if (isRedoKeyPress(e))
                {
                    runAction(ITextEditorActionConstants.REDO, actions);
                }
                else if (isContentAssistKeyPress(e))
                {
                    runAction("content.assist", actions);
                }
            }

            private boolean isContentAssistKeyPress(KeyEvent e)
            {
                // Content assist is Ctrl+Space using SWT.CTRL itself, not MOD1, so on Mac it is
                // the Control key rather than Command.
                if (e.keyCode == ' ' && (e.stateMask & SWT.CTRL) != 0)
                {
                    return true;
                }
                return false;
            }

            // Runs the action only while it is enabled, then refreshes all actions so the menu and
            // later key presses see the new state.
            private void runAction(String actionID, Map<String, IAction> actions)
            {
                IAction action = actions.get(actionID);
                if (action.isEnabled())
                {
                    action.run();
                }
                updateActions(actions);
            }

            private boolean isRedoKeyPress(KeyEvent e)
            {
                // Off Mac, redo is MOD1 with Y in either case.
                if (!isMac)
                {
                    if ((e.stateMask & SWT.MOD1) > 0 && (e.keyCode == 'y' || e.keyCode == 'Y'))
                    {
                        return true;
                    }
                    return false;
                }
                else
                {
                    // On Mac, redo is MOD1 with Shift and a lowercase z key code.
                    if (e.keyCode == 'z' && (e.stateMask & SWT.MOD1) != 0 && (e.stateMask & SWT.SHIFT) != 0)
                    {
                        return true;
                    }
                    return false;
                }
            }

            private boolean isUndoKeyPress(KeyEvent e)
            {
                if (!isMac)
                {
                    // Off Mac, undo is MOD1 with Z in either case.
                    if ((e.stateMask & SWT.MOD1) > 0 && (e.keyCode == 'z' || e.keyCode == 'Z'))
                    {
                        return true;
                    }
                    return false;
                }
                else
                {
                    // On Mac, undo is MOD1 with lowercase z and no Shift, which keeps it apart
                    // from redo.
                    if (e.keyCode == 'z' && (e.stateMask & SWT.MOD1) != 0 && (e.stateMask & SWT.SHIFT) == 0)
                    {
                        return true;
                    }
                    return false;
                }
            }
        };
        textViewer.getTextWidget().addKeyListener(keyListener);
        // On dispose the key listener is removed and the widget's context menu disposed, when the
        // widget is still reachable.
        textViewer.getTextWidget().addDisposeListener(event -> {
            StyledText textWidget = textViewer.getTextWidget();
            if (textWidget != null)
            {
                textWidget.removeKeyListener(keyListener);
                textWidget.getMenu().dispose();
            }
        });
    }

    /**
     * Fills the shared map with text operations on the viewer, keyed by the editor action ids for
     * standard edits and by fixed strings for shift left, shift right and content assist.
     */
    private static void createUndoAndRedoActions(ITextViewer textViewer, Map<String, IAction> actions)
    {
        // Each TextViewerAction runs one text operation on the viewer; the ampersand in a label
        // marks its menu mnemonic.
        TextViewerAction action = new TextViewerAction(textViewer, ITextOperationTarget.UNDO);
        action.setText("&Undo");
        actions.put(ITextEditorActionConstants.UNDO, action);
        action = new TextViewerAction(textViewer, ITextOperationTarget.REDO);
        action.setText("&Redo");
        actions.put(ITextEditorActionConstants.REDO, action);
        action = new TextViewerAction(textViewer, ITextOperationTarget.COPY);
        action.setText("&Copy");
        actions.put(ITextEditorActionConstants.COPY, action);
        action = new TextViewerAction(textViewer, ITextOperationTarget.CUT);
        action.setText("Cu&t");
        actions.put(ITextEditorActionConstants.CUT, action);
        action = new TextViewerAction(textViewer, ITextOperationTarget.PASTE);
        action.setText("&Paste");
        actions.put(ITextEditorActionConstants.PASTE, action);
        action = new TextViewerAction(textViewer, ITextOperationTarget.SELECT_ALL);
        action.setText("Select &All");
        actions.put(ITextEditorActionConstants.SELECT_ALL, action);
        action = new TextViewerAction(textViewer, ITextOperationTarget.SHIFT_RIGHT);
        action.setText("Shift Right");
        actions.put("ShiftRight", action);
        action = new TextViewerAction(textViewer, ITextOperationTarget.SHIFT_LEFT);
        action.setText("Shift Left");
        actions.put("ShiftLeft", action);
        // Content assist is only reached through the key listener; fillContextMenu does not add it
        // to the menu.
        action = new TextViewerAction(textViewer, ISourceViewer.CONTENTASSIST_PROPOSALS);
        action.setText("Content Assist Proposals");
        actions.put("content.assist", action);
    }

    /**
     * Removing all items before each showing makes the listener rebuild the menu from the map
     * every time it opens.
     */
    private static void createContextMenu(Control control, Map<String, IAction> actions)
    {
        MenuManager manager = new MenuManager(null, null);
        manager.setRemoveAllWhenShown(true);
        IMenuListener listener = new ActionMenuListener(actions);
        manager.addMenuListener(listener);

        Menu menu = manager.createContextMenu(control);
        control.setMenu(menu);

        // The menu manager is disposed together with the control.
        control.addDisposeListener(event -> manager.dispose());

    }

    /**
     * Builds three groups in order: undo and redo, then cut, copy, paste and select all after a
     * separator, then shift left and shift right after another separator.
     */
    private static void fillContextMenu(IMenuManager menu, Map<String, IAction> actions)
    {
        menu.add(new GroupMarker("group.undo"));
        menu.appendToGroup("group.undo", actions.get(ITextEditorActionConstants.UNDO));
        menu.appendToGroup("group.undo", actions.get(ITextEditorActionConstants.REDO));
        menu.add(new Separator("group.edit"));
        menu.appendToGroup("group.edit", actions.get(ITextEditorActionConstants.CUT));
        menu.appendToGroup("group.edit", actions.get(ITextEditorActionConstants.COPY));
        menu.appendToGroup("group.edit", actions.get(ITextEditorActionConstants.PASTE));
        menu.appendToGroup("group.edit", actions.get(ITextEditorActionConstants.SELECT_ALL));
        menu.add(new Separator("group.reorganize"));
        menu.appendToGroup("group.reorganize", actions.get("ShiftLeft"));
        menu.appendToGroup("group.reorganize", actions.get("ShiftRight"));
    }

    /**
     * Only actions implementing IUpdate recompute their enabled state here; others are left as
     * they are.
     */
    private static void updateActions(Map<String, IAction> actions)
    {
        for (IAction action : actions.values())
        {
            if (action instanceof IUpdate)
            {
                ((IUpdate) action).update();
            }
        }
    }

    /**
     * Sets up filtered proposals on a Combo from its current items, or on a Text with none; other
     * controls get null and no adapter.
     */
    public static SimpleContentProposalProvider enableContentProposal(Control control)
    {
        String[] proposals;
        if (control instanceof Combo)
        {
            Combo combo = (Combo) control;
            proposals = combo.getItems();
        }
        else if (control instanceof Text)
        {
            proposals = new String[] {};
        }
        else
        {
            return null;
        }
        // Filtering narrows the proposals to those matching what is typed; the returned provider
        // lets callers replace the proposals later.
        SimpleContentProposalProvider proposalProvider = new SimpleContentProposalProvider(proposals);
        proposalProvider.setFiltering(true);
        ContentProposalAdapter proposalAdapter = enableContentProposal(control, proposalProvider);
        proposalAdapter.setPropagateKeys(true);
        // Accepting a proposal replaces the whole control contents rather than inserting at the
        // cursor.
        proposalAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
        return proposalProvider;
    }

    /**
     * Opens proposals with Ctrl+Space; auto-activation characters come from the provider when it
     * is also an IContentAssistProcessor, otherwise from the default letter and digit set.
     */
    public static ContentProposalAdapter enableContentProposal(Control control, IContentProposalProvider proposalProvider)
    {
        KeyStroke keyStroke = KeyStroke.getInstance(SWT.CTRL, new Integer(' '));
        char[] autoactivationChars;
        if (proposalProvider instanceof IContentAssistProcessor)
        {
            autoactivationChars = ((IContentAssistProcessor) proposalProvider).getCompletionProposalAutoActivationCharacters();
        }
        else
        {
            autoactivationChars = getAutoactivationChars();
        }
        return enableContentProposal(control, proposalProvider, keyStroke, autoactivationChars);
    }

    /**
     * Only Combo and Text are handled, each with its matching JFace content adapter; anything else
     * throws a RuntimeException.
     */
    public static ContentProposalAdapter enableContentProposal(Control control, IContentProposalProvider proposalProvider, KeyStroke keyStroke, char[] autoActivationCharacters)
    {
        IControlContentAdapter controlContentAdapter = null;

        if (control instanceof Combo)
        {
            controlContentAdapter = new ComboContentAdapter();
        }
        else if (control instanceof Text)
        {
            controlContentAdapter = new TextContentAdapter();
        }
        else
        {
            throw new RuntimeException("Only Combo and Text content proposals are supported");
        }
        ContentProposalAdapter proposalAdapter = new ContentProposalAdapter(control,
                                                                            controlContentAdapter,
                                                                            proposalProvider,
                                                                            keyStroke,
                                                                            autoActivationCharacters);
        // Propagating keys lets key events received by the proposal popup also reach the control.
        proposalAdapter.setPropagateKeys(true);
        return proposalAdapter;
    }

    /**
     * Lowercase and uppercase letters, digits and one extra control character named delete, so
     * typing any of them can open proposals.
     */
    private static char[] getAutoactivationChars()
    {
        String delete = new String(new char[] {8});
        String allChars = LCL + UCL + NUMS + delete;
        return allChars.toCharArray();
    }

    /**
     * True as soon as any widget is null or disposed; with no widgets passed it returns false.
     */
    public static boolean isAnyDisposedOrNull(Widget... widgets)
    {
        for (Widget widget : widgets)
        {
            if (widget == null || widget.isDisposed())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Codes passed to the message logger so each rule's error can be set and cleared on its own,
     * even when one control has several rules.
     */
    private static final int EMPTY_TEXT = 0;
    private static final int EMPTY_SELECTION = 1;
    private static final int FILE_EXITS = 2;
    private static final int EMPTY_CHECKED = 3;

    /**
     * Flags the text as an error while blank and clears it otherwise, checked once now and again
     * after each key release while the text is enabled.
     */
    public void addEmptyTextConstrain(Text text, String name, IEditorMessageLogger logger)
    {
        text.addKeyListener(new KeyListener()
        {

            @Override
            public void keyReleased(KeyEvent e)
            {
                // Key release is used because the text already holds the typed character by then;
                // disabled texts are not revalidated on typing.
                if (text.isEnabled())
                {
                    validate(text, name, logger);
                }
            }

            @Override
            public void keyPressed(KeyEvent e)
            {
            }
        });
        validate(text, name, logger);
    }

    /**
     * Flags the provider while its selection is empty, checked once now and on each selection
     * change.
     */
    public void addEmptySelectionConstrain(ISelectionProvider type, String name, IEditorMessageLogger logger)
    {

        type.addSelectionChangedListener(event -> {
            validate(type, name, logger);
        });
        validate(type, name, logger);
    }

    private void validate(Text text, String name, IEditorMessageLogger logger)
    {
        // Blank means empty or whitespace only, so a text holding only spaces is also an error.
        if (StringUtils.isBlank(text.getText()))
        {
            logger.errorMessage(text, name + " can not be empty.", EMPTY_TEXT);
        }
        else
        {
            logger.okMessage(text, EMPTY_TEXT);
        }
    }

    private void validate(ISelectionProvider type, String name, IEditorMessageLogger logger)
    {
        if (type.getSelection().isEmpty())
        {
            logger.errorMessage(type, name + " selection can not be empty.", EMPTY_SELECTION);
        }
        else
        {
            logger.okMessage(type, EMPTY_SELECTION);
        }
    }

    /**
     * Flags the text while a file named after its content plus a dot and prefix already exists in
     * the folder, checked once now and after each key release while enabled.
     */
    public void addFileNameUnique(Text text, String name, IFolder folder, String prefix, IEditorMessageLogger logger)
    {
        text.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                if (text.isEnabled())
                {
                    validate(text, text.getText(), prefix, folder, logger);
                }
            }
        });
        validate(text, text.getText(), prefix, folder, logger);
    }

    private void validate(Text text, String name, String prefix, IFolder folder, IEditorMessageLogger logger)
    {
        // With text flow and prefix xml, the file looked up is flow.xml in the given folder.
        if (folder.getFile(name + "." + prefix).exists())
        {
            logger.errorMessage(text, "File '" + name + "' already exits.", FILE_EXITS);
        }
        else
        {
            logger.okMessage(text, FILE_EXITS);
        }
    }

    public void applyEditorLayout(Group output)
    {
        // Two columns with no margins or spacing, matching the label-then-control pairs from
        // createComponentWithLabel.
        GridLayout noBorderLayout = createNoBorderGridLayout(2, false);
        output.setLayout(noBorderLayout);
    }

    /**
     * Flags the tree while no element is checked, checked once now and after every check state
     * change in its viewer.
     */
    public void addEmptyCheckedConstrain(final SelectAllFilteredTree<?> viewer, final String name, final IEditorMessageLogger logger)
    {
        viewer.getViewer().addCheckStateListener((CheckStateChangedEvent event) -> validate(viewer, name, logger));
        validate(viewer, name, logger);
    }

    private void validate(SelectAllFilteredTree<?> type, String name, IEditorMessageLogger logger)
    {
        if (type.getCheckedElements().length == 0)
        {
            logger.errorMessage(type, name + " no element was checked.", EMPTY_CHECKED);
        }
        else
        {
            logger.okMessage(type, EMPTY_CHECKED);
        }
    }

    public Text createText(Composite parent, String text)
    {
        Text result = new Text(parent, SWT.BORDER);
        result.setText(text);
        return result;
    }
    
    /**
     * Copies the label's font data with every entry set to the given height and makes a new font
     * from it, which the label owns and disposes with itself.
     */
    public static Label createLabel(Composite parent, int style, int fontSize) {
        Label label = new Label(parent, style);
        final FontData[] fontData = label.getFont().getFontData();
        for (FontData element : fontData) {
            element.setHeight(fontSize);
        }

        final Font newFont = new Font(label.getDisplay(), fontData);
        label.setFont(newFont);

        label.addDisposeListener((DisposeEvent e) -> newFont.dispose());

        return label;
    }

    /**
     * Builds a new font from the first font data entry with the style replaced; every call makes
     * another font and adds another dispose listener for it.
     */
    public static void setFontStyle(Control control, final int style) {

        final FontData fontData = control.getFont().getFontData()[0];
        final Font font = new Font(control.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), style));
        control.setFont(font);
        control.addDisposeListener((DisposeEvent e) -> font.dispose());
    }
    
    /**
     * Builds a new font from the first font data entry with the height replaced; the font is
     * disposed when the control is disposed.
     */
    public static void setFontSize(Control control, final int size) {

        final FontData fontData = control.getFont().getFontData()[0];
        final Font font = new Font(control.getDisplay(), new FontData(fontData.getName(), size, fontData.getStyle()));
        control.setFont(font);
        control.addDisposeListener((DisposeEvent e) -> font.dispose());
    }
    
    /**
     * Estimates how many characters fit across the label's parent: with a parent width of 300 and
     * an average width of 7.6, the width is cast down to 7 and 300 / 7 gives 42.
     */
    public static int getCharsVisibleInText(Label text) {
        double charWidth = getAverageCharsWidth(text);
        final int textWidth = text.getParent().getBounds().width;
        return textWidth / (int) charWidth;
    }

    /**
     * Average character width of the drawable's GC font, read through a temporary GC that is
     * disposed before returning.
     */
    private static double getAverageCharsWidth(Drawable text) {
        GC gc = new GC(text);
        FontMetrics fm = gc.getFontMetrics();
        double charWidth = fm.getAverageCharacterWidth();
        gc.dispose();
        return charWidth;
    }
    
    /**
     * On Mac OS X only, queues a step on the current display that grows the active shell by one
     * pixel in each direction.
     */
    public static void applyDialogWorkaroundForMacOS(Dialog dialog)
    {
        if (SystemUtils.IS_OS_MAC_OSX) {
            Display.getCurrent().asyncExec(new Runnable() {
                
                @Override
                public void run() {
                    // The shell comes from getShell, the active shell when the queued step runs.
                    final Point size = getShell().getSize();
                    getShell().setSize(size.x + 1, size.y + 1);
                }
            });
        }
    }

}
