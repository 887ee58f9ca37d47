/*
 * Shows child elements, which are the PropertyCollections in the inherited defs list, in a table
 * with Add, Delete and Edit buttons beside it. Add and Edit open a ChildElementDialog. Around each
 * dialog the editor pushes its list and the element onto ChildElementEditStack and pops them in a
 * finally block. Add appends the dialog's result to defs and rebuilds the table input through
 * initUI. Delete removes the first selected element from both the table and defs. Selection
 * changes and setEnabled both re-check whether Delete and Edit apply.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildElementAttributeHelper;

public class ChildElementListFieldEditor extends AbstractChildElementFieldEditor {

  private TableViewer tableViewer;
  private Button add;
  private Button delete;
  private Button edit;

  public ChildElementListFieldEditor(AttributeContext context, AttributeHelper helper, Composite parent) {
    super(context, helper, parent);
  }

  private AttributesPropertyPage parentPage;

  /**
   * Walks up the widget parents from control until it reaches an AttributesPropertyPage, then
   * caches it so later calls skip the walk.
   */
  @Override
  public AttributesPropertyPage getParentPage() {
    if (parentPage != null) {
      return parentPage;
    }
    Composite parent = control.getParent();
    while (!(parent instanceof AttributesPropertyPage)) {
      parent = parent.getParent();
    }
    parentPage = (AttributesPropertyPage)parent;
    return parentPage;
  }



  @Override
  protected Control createControl(Composite parent) {
    Composite composite = createComposite(parent);
    // Spans three columns of the parent grid and grabs extra space in both directions.
    composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(3, 1).create());
    // Uses two columns: the table on the left and the button column on the right.
    GridLayout pageLayout = new GridLayout(2, false);
    pageLayout.marginWidth = 0;
    pageLayout.marginRight = 0;
    composite.setLayout(pageLayout);
    tableViewer = new TableViewer(composite);
    tableViewer.getTable().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    // An open event on a row does the same thing as pressing Edit.
    tableViewer.addOpenListener(new IOpenListener() {

      @Override
      public void open(OpenEvent event) {
        editSelected();
      }
    });
    Composite buttons = new Composite(composite, SWT.NONE);
    buttons.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());
    GridLayout layout = new GridLayout(1, false);
    add = new Button(buttons, SWT.NONE);
    add.setText("Add");
    add.setLayoutData(GridDataFactory.defaultsFor(add).create());

    delete = new Button(buttons, SWT.NONE);
    add.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        addNew();
      }

    });

    delete.setText("Delete");
    // Delete and Edit reuse the layout defaults computed for the Add button.
    delete.setLayoutData(GridDataFactory.defaultsFor(add).create());
    delete.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        deleteSelected();
      }
    });
    edit = new Button(buttons, SWT.NONE);
    edit.setText("Edit");
    edit.setLayoutData(GridDataFactory.defaultsFor(add).create());
    // These margins are set on the layout before buttons.setLayout at the end, so they still take
    // effect.
    layout.marginHeight = 0;
    layout.marginRight = -5;
    edit.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        editSelected();
      }
    });
    buttons.setLayout(layout);
    // ArrayContentProvider takes an array, which is why initUI passes definitions.toArray().
    tableViewer.setContentProvider(new ArrayContentProvider());
    tableViewer.setLabelProvider(new LabelProvider() {

      @Override
      public String getText(Object element) {
        PropertyCollection collection = (PropertyCollection) element;
        // Both the label and the icon come from the nested definition looked up for each
        // collection.
        NestedDefinition nodeDef = getNodeDef(collection);
        return getNestedElementLabel(nodeDef, collection);
      }

      @Override
      public Image getImage(Object element) {
        PropertyCollection collection = (PropertyCollection) element;
        NestedDefinition nodeDef = getNodeDef(collection);
        return nodeDef.getIconImage();
      }
    });
    tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        updateButtons();
      }
    });
    return composite;
  }

  protected Composite createComposite(Composite parent) {
    return new Composite(parent, SWT.NONE);
  }

  /**
   * Builds a context from defs and the first selected element, which is null when nothing is
   * selected, with isNew set to false. Unlike editNested, it passes defs itself rather than a
   * copy.
   */
  public ChildElementEditStack.ListInfo getInfo() {
    IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
    PropertyCollection pc = (PropertyCollection) selection.getFirstElement();
    return new ChildElementEditStack.ListInfo(defs, pc, false);
  }

  /**
   * Opens the dialog with showSelection false, so no type list is shown and the selected
   * collection is edited under its current definition. The stack entry is pushed before the dialog
   * is created and popped in finally, even if the dialog throws.
   */
  protected void editSelected() {
    ChildElementAttributeHelper helper = (ChildElementAttributeHelper) getHelper();
    List<NestedDefinition> allowedDefinitions = helper.getAllowedDefinitions();
    IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
    PropertyCollection pc = (PropertyCollection) selection.getFirstElement();
    ChildElementEditStack.editNested(defs, pc, false);
    try {
      ChildElementDialog cdlg = new ChildElementDialog(context.getProject(), allowedDefinitions, false);
      cdlg.init(pc, getNode());
      cdlg.open();
    } finally {
      ChildElementEditStack.finishEdit();
    }
  }

  /**
   * Acts on the first selected element only. Removing it from both the table and defs keeps a
   * later initUI consistent with what is shown.
   */
  protected void deleteSelected() {
    IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
    Object firstElement = selection.getFirstElement();
    tableViewer.remove(firstElement);
    defs.remove(firstElement);
  }

  /**
   * Passes a fresh, empty collection with showSelection true, so the wizard shows a type list when
   * more than one definition is supported. The dialog result is added and the table rebuilt only
   * on Window.OK; after a cancel, defs is unchanged.
   */
  protected void addNew() {
    ChildElementAttributeHelper helper = (ChildElementAttributeHelper) getHelper();
    List<NestedDefinition> allowedDefinitions = helper.getAllowedDefinitions();
    ChildElementDialog cdlg = new ChildElementDialog(context.getProject(), allowedDefinitions, true);
    PropertyCollection propertyCollection = new PropertyCollection();
    cdlg.init(propertyCollection, getNode());

    ChildElementEditStack.editNested(defs, propertyCollection, true);
    try {
      int open = cdlg.open();
      if (open == Window.OK) {
        defs.add(cdlg.getResultCollection());
        initUI(defs);
      }
    } finally {
      ChildElementEditStack.finishEdit();
    }
  }

  /**
   * Delete and Edit need a selection; Add is never touched here.
   */
  protected void updateButtons() {
    IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
    delete.setEnabled(!selection.isEmpty());
    edit.setEnabled(!selection.isEmpty());
  }

  @Override
  protected void initUI(List<PropertyCollection> definitions) {
    tableViewer.setInput(definitions.toArray());
    updateButtons();
  }

  /**
   * Disabling turns off all three buttons. Enabling turns them all on, then updateButtons turns
   * Delete and Edit off again when nothing is selected.
   */
  @Override
  public void setEnabled(boolean enabled) {
    add.setEnabled(enabled);
    edit.setEnabled(enabled);
    delete.setEnabled(enabled);
    if (enabled) {
      updateButtons();
    }
  }

  @Override
  public void accept(IFieldEditorVisitor visitor) {
    visitor.visit(this);
  }
}
