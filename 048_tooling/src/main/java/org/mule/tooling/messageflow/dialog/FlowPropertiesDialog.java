/*
 * Edits a flow compartment's properties in a resizable title-area dialog. Its tabs are the
 * property pages that the compartment's scope definition supplies for the project, followed by a
 * documentation tab. createDialogArea builds each page inside a vertically scrolling composite,
 * gives pages that accept a host one shared PageHost, and loads every page from a fresh copy of
 * the compartment's properties. okPressed gathers the documentation page and all contributed pages
 * into one new map, which callers read through getUpdatedProperties.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.Activator;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.PropertyPageDefinition;
import org.mule.tooling.model.module.ScopeDefinition;

public class FlowPropertiesDialog extends TitleAreaDialog {

  private IMuleProject project;
  private Compartment compartment;
  private ScopeDefinition scopeDefinition;
  private PropertyCollectionMap updatedProperties;
  private TabFolder tabs;
  private NodeDocumentationPage documentation;
  private List<MessageFlowNodeComposite> contributedPages = new ArrayList<MessageFlowNodeComposite>();


  public FlowPropertiesDialog(Shell parentShell, IMuleProject project, Compartment global) {
    super(parentShell);
    this.project = project;
    this.compartment = global;
    // Requires the definition registered for the compartment's type to be a ScopeDefinition; any
    // other kind throws ClassCastException here in the constructor.
    this.scopeDefinition = (ScopeDefinition) MuleCorePlugin.getModuleManager().getDefinition(global.getType());
    // Adds resizing to the default style, so users can enlarge the tabs beyond the initial size.
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }


  @Override
  protected Point getInitialSize() {
    return DialogConstants.STANDARD_DIALOG_SIZE;
  }


  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Flow Properties");
  }


  @Override
  protected Control createDialogArea(Composite parent) {

    getShell().setMinimumSize(DialogConstants.MINIMUM_DIALOG_SIZE);
    this.setTitle(scopeDefinition.getName());
    this.setMessage(scopeDefinition.getDescription());
    HelpSystemConnector.connect(parent, scopeDefinition);
    final Composite main = (Composite) super.createDialogArea(parent);

    final Composite nested = new Composite(main, SWT.NONE);
    final GridLayout layout = new GridLayout(1, false);
    nested.setLayout(layout);
    GridData gd = new GridData(GridData.FILL_BOTH);
    nested.setLayoutData(gd);
    // Layout is deferred and the folder hidden while tabs are added. The finally block undoes both
    // even if building throws, so the folder ends up visible and laid out exactly once.
    nested.setLayoutDeferred(true);
    try {
      tabs = new TabFolder(nested, SWT.NONE);
      tabs.setVisible(false);
      tabs.setLayoutData(new GridData(GridData.FILL_BOTH));


      // One host is shared by all pages. It receives the same contributedPages list object that
      // okPressed later iterates.
      PageHost hst = new PageHost(this, getCompartment(), tabs, contributedPages);

      for (PropertyPageDefinition page : scopeDefinition.getPropertyPages(project)) {

        try {
          // create the scrolledcomposite for the contributed node page
          ScrolledComposite scrolledComposite = new ScrolledComposite(tabs, SWT.V_SCROLL);
          scrolledComposite.setExpandHorizontal(true);
          scrolledComposite.setExpandVertical(true);

          // Pages are created with a null direction. A result that is not a
          // MessageFlowNodeComposite fails the cast and is reported by the catch below like any
          // other error.
          MessageFlowNodeComposite contributed = (MessageFlowNodeComposite) page.create(null, project, scrolledComposite);

          if (contributed instanceof IHasHost) {
            IHasHost hh = (IHasHost) contributed;
            hh.setHost(hst);
          }

          scrolledComposite.setContent(contributed);
          int minWidth = -1;
          int minHeight = -1;
          // Both hints are -1, the SWT default, so this is the page's natural size. Only its
          // height becomes the scroll minimum: a page taller than the tab scrolls vertically,
          // while the width follows the tab.
          Point panelSize = contributed.computeSize(minWidth, minHeight);

          scrolledComposite.setMinSize(minWidth, panelSize.y);

          TabItem item = new TabItem(tabs, SWT.NONE);
          item.setText(page.getName());
          item.setToolTipText(page.getDescription());
          item.setControl(scrolledComposite);
          contributedPages.add(contributed);
        } catch (Exception e) {
          // A failing page is shown to the user and logged, then skipped. The remaining pages and
          // the documentation tab are still built.
          Activator.openError(getShell(), e);
          Activator
              .getDefault()
              .getLog()
              .log(new Status(IStatus.ERROR, "org.mule.tooling.messageflow", "Unable to create property page.", e));
        }
      }


      // The documentation tab is always added last and is not in contributedPages, so index 0
      // below selects the first contributed page.
      TabItem item = new TabItem(tabs, SWT.NONE);
      item.setText("Documentation");
      item.setToolTipText("Flow documentation");
      documentation = new NodeDocumentationPage(null, tabs);
      documentation.loadFrom(getCompartment(), new PropertyCollectionMap(compartment.getProperties()));
      item.setControl(documentation);

      // Iterates over a copy, so changes to contributedPages during loadFrom do not disturb the
      // loop. Each page gets its own map built from the compartment's current properties.
      for (MessageFlowNodeComposite mc : new ArrayList<MessageFlowNodeComposite>(contributedPages)) {
        mc.loadFrom(getCompartment(), new PropertyCollectionMap(getCompartment().getProperties()));
      }

      // With no contributed pages, no explicit selection is made.
      if (contributedPages.size() > 0) {
        tabs.setSelection(0);
      }
      return main;
    } finally {
      tabs.setVisible(true);
      nested.setLayoutDeferred(false);
      nested.layout(true);

    }
  }


  protected void okPressed() {
    PropertyCollectionMap updated = new PropertyCollectionMap();
    // The documentation page saves first, then each contributed page saves in tab order, all into
    // the same new map.
    documentation.saveTo(getCompartment(), updated);
    for (MessageFlowNodeComposite current : contributedPages) {
      current.saveTo(getCompartment(), updated);
    }
    setUpdatedProperties(updated);

    super.okPressed();
  }


  protected Compartment getCompartment() {
    return compartment;
  }


  public void setUpdatedProperties(PropertyCollectionMap updatedProperties) {
    this.updatedProperties = updatedProperties;
  }

  /**
   * Null until OK is pressed, and it stays null if the dialog is cancelled.
   */
  public PropertyCollectionMap getUpdatedProperties() {
    return updatedProperties;
  }

}
