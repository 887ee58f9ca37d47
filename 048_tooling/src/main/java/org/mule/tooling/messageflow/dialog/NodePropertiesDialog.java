/*
 * Generic property editor for a message-flow node, typed by node class and definition class, used
 * directly and through subclasses. The constructor resolves the node's definition.
 * createDialogArea turns the definition's property pages into scrolling tabs plus a documentation
 * tab, loads every page from copies of the node's properties, then removes pages the project's
 * server version does not support. getProperties gathers all pages into a fresh map; okPressed
 * stores it for getUpdatedProperties, and updateProperties pushes a map back into the contributed
 * pages. A static weak map lets code holding the dialog's main composite find the dialog.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.Activator;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.ScopeNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.PropertyPageDefinition;
import org.mule.tooling.model.module.ScopeDefinition;

public class NodePropertiesDialog<N extends MessageFlowNode, T extends NodeDefinition> extends TitleAreaDialog {

  protected IMuleProject project;
  protected N node;
  protected PropertyCollectionMap updatedProperties;
  protected T template;
  protected TabFolder tabs;
  protected MessageFlowNodeComposite documentation;
  protected List<MessageFlowNodeComposite> contributedPages = new ArrayList<MessageFlowNodeComposite>();

  /**
   * Weak keys let an entry disappear once its composite is garbage collected. Only the composite
   * put in createDialogArea is found; passing one of its children returns null.
   */
  private static WeakHashMap<Composite, NodePropertiesDialog<? extends MessageFlowNode, ? extends NodeDefinition>> nodePropertiesDialogs =
    new WeakHashMap<Composite, NodePropertiesDialog<? extends MessageFlowNode, ? extends NodeDefinition>>();

  /**
   * Top level composites in the dialog are registered here and in turn the
   * dialog can be obtained by either tray composite or the dialog to avoid
   * looking for swt parent hierarchy
   */
  public static NodePropertiesDialog<? extends MessageFlowNode, ? extends NodeDefinition> getOwnerOf(Composite composite) {
    return nodePropertiesDialogs.get(composite);
  }


  public NodePropertiesDialog(Shell parentShell, IMuleProject project, N node) {
    super(parentShell);
    this.project = project;
    this.node = node;
    // The cast to T is unchecked, so the definition's kind is not verified at construction.
    this.template = (T) MuleCorePlugin.getModuleManager().getDefinition(node.getType());
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }


  @Override
  protected Point getInitialSize() {
    return DialogConstants.STANDARD_DIALOG_SIZE;
  }


  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    String type = "";
    // A definition of none of these three kinds gets no type prefix in the shell text.
    if (template instanceof EndpointDefinition) {
      type = "Endpoint";
    } else if (template instanceof PatternDefinition) {
      type = "Pattern";
    } else if (template instanceof ScopeDefinition) {
      type = "Scope";
    }
    newShell.setText(type + " Properties");
  }


  @Override
  protected Control createDialogArea(Composite parent) {

    getShell().setMinimumSize(DialogConstants.MINIMUM_DIALOG_SIZE);
    this.setTitle(template.getName());
    this.setMessage(template.getDescription());
    HelpSystemConnector.connect(parent, template);
    final Composite main = (Composite) super.createDialogArea(parent);
    // Registers the dialog before any page is built, so getOwnerOf on main already works while
    // pages are created and loaded.
    nodePropertiesDialogs.put(main, this);
    final Composite nested = new Composite(main, SWT.NONE);
    final GridLayout layout = new GridLayout(1, false);
    nested.setLayout(layout);
    GridData gd = new GridData(GridData.FILL_BOTH);
    nested.setLayoutData(gd);
    nested.setLayoutDeferred(true);
    // Created before the try, so the finally block never sees a null folder.
    tabs = new TabFolder(nested, SWT.NONE);
    try {
      tabs.setLayoutData(new GridData(GridData.FILL_BOTH));


      PageHost hst = new PageHost(this, getNode(), tabs, contributedPages);

      // Subclasses may override getPropertyPages to filter this list; the endpoint dialog keeps
      // only matching directions.
      for (PropertyPageDefinition page : getPropertyPages(project)) {

        try {
          // create the scrolledcomposite for the contributed node page
          ScrolledComposite scrolledComposite = new ScrolledComposite(tabs, SWT.V_SCROLL);
          scrolledComposite.setExpandHorizontal(true);
          scrolledComposite.setExpandVertical(true);
          EndpointDirection direction = null;
          // Only endpoint nodes pass their direction to page creation; every other node passes
          // null.
          if (getNode() instanceof EndpointNode) {
            EndpointNode n = (EndpointNode) getNode();
            direction = n.getDirection();
          }

          MessageFlowNodeComposite contributed =
            (MessageFlowNodeComposite) page.create(direction, project, scrolledComposite);

          if (contributed instanceof IHasHost) {
            IHasHost hh = (IHasHost) contributed;
            hh.setHost(hst);
          }

          scrolledComposite.setContent(contributed);
          int minWidth = -1;
          int minHeight = -1;
          Point panelSize = contributed.computeSize(minWidth, minHeight);

          // Both hints are -1, the SWT default. Only the natural height becomes the scroll
          // minimum, so tall pages scroll vertically while the width follows the tab.
          scrolledComposite.setMinSize(minWidth, panelSize.y);

          TabItem item = new TabItem(tabs, SWT.NONE);
          item.setText(page.getName());
          item.setToolTipText(page.getDescription());
          item.setControl(scrolledComposite);
          contributedPages.add(contributed);
        } catch (Exception e) {
          // A failing page is shown to the user, logged and skipped, so the other pages and the
          // documentation tab still appear.
          Activator.openError(getShell(), e);
          Activator
              .getDefault()
              .getLog()
              .log(new Status(IStatus.ERROR, "org.mule.tooling.messageflow", "Unable to create property page.", e));
        }
      }


      TabItem item = new TabItem(tabs, SWT.NONE);
      item.setText("Documentation");
      item.setToolTipText("Pattern Documentation");
      // Scope nodes get a flow documentation page that is given this dialog; all other nodes get
      // the plain documentation page.
      documentation =
        this.node instanceof ScopeNode ? new FlowDocumentationPage(null, tabs, true, this) : new NodeDocumentationPage(null,
                                                                                                                       tabs);
      documentation.loadFrom(getNode(), new PropertyCollectionMap(node.getProperties()));
      item.setControl(documentation);

      // A copy protects the loop from changes to contributedPages during loadFrom. Each page gets
      // its own fresh map of the node's properties.
      ArrayList<MessageFlowNodeComposite> contributedPagesCopy = new ArrayList<MessageFlowNodeComposite>(contributedPages);
      for (MessageFlowNodeComposite mc : contributedPagesCopy) {
        mc.loadFrom(getNode(), new PropertyCollectionMap(getNode().getProperties()));
      }

      if (contributedPages.size() > 0) {
        tabs.setSelection(0);
      }

      // Runs after all pages are created and loaded, and before the finally block re-lays out the
      // folder.
      hideTabsForVersion(hst);
      return main;
    } finally {
      tabs.setVisible(true);
      nested.setLayoutDeferred(false);
      nested.layout(true);
    }

  }

  private void hideTabsForVersion(PageHost hst) {
    for (Composite composite : hst.getAllPages()) {
      MessageFlowNodeComposite page = (MessageFlowNodeComposite) composite;
      // Compares against the server's version string with its enterprise marker. Each page that
      // does not comply is removed through the host, which holds the folder and the page list.
      if (!page.compliesVersion(project.getServerDefinition().getVersionWithEESign())) {
        hst.removePage(page);
      }
    }
  }

  public List<PropertyPageDefinition> getPropertyPages(IMuleProject prj) {
    // By default, every page the definition offers for the project.
    return template.getPropertyPages(prj);
  }

  protected void okPressed() {
    // Takes the snapshot while the page widgets still exist; getUpdatedProperties returns it after
    // the dialog closes.
    setUpdatedProperties(getProperties());
    super.okPressed();
  }


  public PropertyCollectionMap getProperties() {
    // Builds a new map on each call. The documentation page writes first, then the contributed
    // pages in list order, all into the same map.
    PropertyCollectionMap updated = new PropertyCollectionMap();
    documentation.saveTo(getNode(), updated);
    for (MessageFlowNodeComposite current : contributedPages) {
      current.saveTo(getNode(), updated);
    }
    return updated;
  }

  public void updateProperties(PropertyCollectionMap properties) {
    for (MessageFlowNodeComposite current : contributedPages) {
      // Unlike createDialogArea, this passes the same map to every contributed page and skips the
      // documentation page.
      current.loadFrom(getNode(), properties);
    }
  }


  protected N getNode() {
    return node;
  }


  public void setUpdatedProperties(PropertyCollectionMap updatedProperties) {
    this.updatedProperties = updatedProperties;
  }

  public PropertyCollectionMap getUpdatedProperties() {
    // Null until OK is pressed, and it stays null if the dialog is cancelled.
    return updatedProperties;
  }

  protected Control createHelpControl(Composite parent) {
    Control createHelpControl = super.createHelpControl(parent);
    // Only a ToolBar result gets the extra listener, attached to its first item; any other kind of
    // help control is returned unchanged.
    if (createHelpControl instanceof ToolBar) {
      ToolBar t = (ToolBar) createHelpControl;
      ToolItem item = t.getItem(0);
      item.addSelectionListener(new SelectionListener() {

        // Per-listener toggle recording that the previous click went to opening the tray.
        boolean hasTray;

        public void widgetDefaultSelected(SelectionEvent e) {}

        public void widgetSelected(SelectionEvent e) {
          // On the first click the flag is set and the tray is left alone. On the next click, if a
          // tray is showing, this listener closes it, clears doit and resets the flag. So clicks
          // alternate between opening and closing.
          if (hasTray && getTray() != null) {
            closeTray();
            e.doit = false;
            hasTray = false;
          } else {
            hasTray = true;
          }
        }
      });
    }
    return createHelpControl;
  }
}
