/*
 * Builds a wizard page that edits one nested element as a PropertyCollection, using an attribute
 * form generated from its NestedDefinition. createControl lays out one AttributesPropertyPage per
 * attribute category: "General" first, the unnamed category in a top area, and every other
 * category as a tab. Each page's host sends validation messages to this page's error text and to
 * the finish-button callbacks. init supplies the collection and node, and performFinish writes the
 * edited values back into that same collection. Each time the page is shown, setVisible throws
 * away the control and builds it again, so pages, tf and collection are state shared across these
 * calls.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.ILayoutPropertiesEditorRequested;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.MessageBuilder;
import org.mule.tooling.core.validation.Severity;
import org.mule.tooling.messageflow.dialog.HelpSystemConnector;
import org.mule.tooling.messageflow.dialog.HostAdapter;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.PropertiesMap;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.ui.modules.core.widgets.AttributeCategoryProvider;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;
import org.mule.tooling.ui.utils.DelayedRunnableScheduler;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class ChildElementWizardPage extends WizardPage implements IWizardPage {

  /**
   * Empty-text message with Severity.NONE, used when a page reports no messages at all.
   */
  private static final Message OK_MESSAGE = MessageBuilder.newMessage("", Severity.NONE).build();

  /**
   * Static and shared by every instance; maps each property page to the id of the definition whose
   * category it first asked for, and its weak keys drop a page's entry once nothing else holds
   * that page.
   */
  private static final WeakHashMap<AttributesPropertyPage, String> ids = new WeakHashMap<>();

  protected NestedDefinition definition;
  protected IMuleProject project;
  private final ChildElementDialog.FinishButtonCallbacks callbacks;
  private IMessageFlowNode node;
  private EventBusHelper busHelper = new EventBusHelper();
  /**
   * Layout requests from the event bus run through this scheduler rather than on the spot.
   */
  private DelayedRunnableScheduler relayoutRequestScheduler = new DelayedRunnableScheduler(10);

  @Override
  public void setWizard(IWizard newWizard) {
    // Help is connected here only when a definition is already known; setDefinition and
    // createControl connect it for later cases.
    super.setWizard(newWizard);
    if (definition != null) {
      HelpSystemConnector.connect(getWizard().getContainer().getShell(), definition);
    }
  }

  public ChildElementWizardPage(IMuleProject muleProject, NestedDefinition nestedDefinition, ChildElementDialog.FinishButtonCallbacks callbacks) {
    // Without a definition the page shows a placeholder title and message, and createControl
    // builds only an empty composite.
    super("def");
    this.project = muleProject;
    this.definition = nestedDefinition;
    this.callbacks = callbacks;
    if (definition != null) {
      setTitle(definition.getName());
      setMessage(definition.getDescription());
    } else {
      setTitle("No matches for your global type");
      setMessage("No definitions found for the selected type");

    }
  }

  protected ArrayList<AttributesPropertyPage> pages = new ArrayList<>();
  protected Composite parent;

  @Override
  public void createControl(final Composite parent) {
    this.parent = parent;
    this.busHelper.unregisterWith(parent);
    // The scheduled task runs later, so it checks disposal first and then lays out the whole
    // parent tree, including nested children.
    this.busHelper.registerListener(UtilsPlugin.getEventBus(), CoreEventTypes.LAYOUT_PROPERTIES_EDITOR_REQUEST,
                                    new ILayoutPropertiesEditorRequested() {

                                      @Override
                                      public void onLayoutRequested() {
                                        relayoutRequestScheduler.schedule(() ->

                                        {
                                          if (!parent.isDisposed()) {
                                            parent.layout(true, true);
                                          }
                                        });
                                      }
                                    });

    // With no definition, an empty margin-less composite still becomes the page control, so the
    // wizard has something to show.
    if (definition == null) {
      parent.setRedraw(false);
      Composite contentComposite = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout(1, false);
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      contentComposite.setLayout(layout);
      setControl(contentComposite);
      parent.setRedraw(true);
      return;
    }

    // createControl runs again on every setVisible(true), so pages from the disposed control must
    // not stay in the list.
    pages.clear();

    // Redraw is switched off while widgets are built, and the finally block turns it back on even
    // if building throws.
    parent.setRedraw(false);

    try {

      ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
      scrolledComposite.setExpandHorizontal(true);
      scrolledComposite.setExpandVertical(true);

      Composite contentComposite = new Composite(scrolledComposite, SWT.NONE);
      GridLayout layout = new GridLayout(1, false);
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      contentComposite.setLayout(layout);
      // Resetting tf makes the first named category create a new tab folder inside the new
      // content.
      tf = null;

      Map<String, AttributeCategory> attributeCategoryMap = definition.getService(AbstractComponentMeta.class)
          .getAttributeCategoryMap();
      Composite topPart = null;

      // the "General" category always comes first
      Set<String> keySet = attributeCategoryMap.keySet();
      // Moves "General" to the front and keeps the rest in key order; keys iterated as "Advanced",
      // "General", "" become "General", "Advanced", "".
      final ArrayList<String> orderedPages = new ArrayList<>();
      for (String page : keySet) {
        if (page.equals("General")) {
          orderedPages.add(page);
          break;
        }
      }

      for (String page : keySet) {
        if (!page.equals("General")) {
          orderedPages.add(page);
        }
      }

      for (final String pageName : orderedPages) {

        Composite composite = null;
        // A category with an empty name does not get a tab; it goes into one shared top composite
        // that is created on first use.
        if (pageName.length() == 0) {
          if (topPart == null) {
            topPart = new Composite(contentComposite, SWT.NONE);
            topPart.setLayout(new GridLayout(1, false));
            topPart.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
          }
          composite = topPart;
        }
        // The tab folder is created lazily, at the first named category, so a definition with only
        // the unnamed category gets no tabs.
        if (tf == null && composite == null) {
          tf = new TabFolder(contentComposite, SWT.NONE);
          tf.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        }
        if (composite == null) {
          composite = tf;
        }
        // The first time each page asks for its category, the provider records the definition id
        // for that page in the static ids map.
        AttributeCategoryProvider provider = new AttributeCategoryProvider() {

          @Override
          public AttributeCategory getAttributeCategory(AttributesPropertyPage page) {
            if (!ids.containsKey(page)) {
              ids.put(page, definition.getId());
            }
            return attributeCategoryMap.get(pageName);
          }
        };

        // Pages start out parented to either the top composite or the tab folder, and report this
        // wizard page's name.
        AttributesPropertyPage page = new AttributesPropertyPage(null, project, composite, provider) {

          @Override
          protected boolean isGeneral() {
            return false;
          }

          @Override
          public String getName() {
            return ChildElementWizardPage.this.getName();
          }
        };


        page.setHost(new HostAdapter() {

          public void setMessage(String description) {
            ChildElementWizardPage.this.setMessage(description);
          }

          @Override
          public void setMessages(List<Message> messages) {

            // Only the first message is shown; an empty list clears the error by way of
            // OK_MESSAGE.
            if (!messages.isEmpty()) {
              setMessage(messages.get(0));
            } else {
              setMessage(OK_MESSAGE);
            }
          }

          public void setMessage(Message message) {
            updateDialogMessage(message);
            updateFinishButtonEnablement(page, message);

          }

          // Finish is disabled while the message is an error or while any string editor on this
          // page has an active popup; with no callbacks, nothing changes.
          private void updateFinishButtonEnablement(AttributesPropertyPage page, Message message) {

            boolean activePopup = false;
            for (Map.Entry<String, IFieldEditor> editor : page.getEditors().entrySet()) {
              if (editor.getValue() instanceof StringFieldEditor) {
                StringFieldEditor stringFieldEditor = (StringFieldEditor) editor.getValue();
                if (stringFieldEditor.isActivePopup()) {
                  activePopup = true;
                  break;
                }
              }
            }

            if (callbacks != null) {
              if (message.isErrorMessage() || activePopup) {
                callbacks.disable();
              } else
                callbacks.enable();
            }
          }

          private void updateDialogMessage(Message message) {
            if (message.isOkMessage()) {
              ChildElementWizardPage.this.setErrorMessage(null);
            } else {
              ChildElementWizardPage.this.setErrorMessage(message.getMessage());
            }
          }

          @Override
          public MessageFlowNode getNode() {

            MessageFlowNode node = new MessageFlowNode() {};
            node.setType(definition.getId());
            node.setDefinition(definition);
            return node;
          }

          @Override
          public Composite[] getAllPages() {
            return pages.toArray(new Composite[pages.size()]);
          }
        });
        page.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        pages.add(page);
        // Named pages are wrapped in a tab item whose control is the page, which was created as a
        // child of tf.
        if (pageName.length() != 0) {
          TabItem item = new TabItem(tf, SWT.NONE);
          item.setText(pageName);
          item.setControl(page);
        }

      }
      // A named category can come before the unnamed one (for example "General" before ""),
      // creating the tab folder first, so the top area is moved above it.
      if (topPart != null && tf != null) {
        topPart.moveAbove(tf);
      }
      // When init supplied no collection, a new empty one is used, named with createId.
      if (collection == null) {
        collection = new PropertyCollection();
        collection.setName(createId(collection));
      }
      // Every page loads its values from the node and the current collection.
      for (AttributesPropertyPage p : pages) {
        p.loadFrom(node, new PropertyCollectionMap(collection));
      }

      scrolledComposite.setContent(contentComposite);

      // The minimum size is the content's preferred size, so scrollbars appear once the shell is
      // smaller than the form.
      Point contentSize = contentComposite.computeSize(-1, -1);

      scrolledComposite.setMinSize(contentSize);


      setControl(scrolledComposite);

      IWizard wizard = this.getWizard();
      if (wizard != null && this.definition != null) {
        IWizardContainer container = wizard.getContainer();
        if (container != null) {
          Shell shell = container.getShell();
          HelpSystemConnector.connect(shell, this.definition);
        }
      }

    }

    finally {
      // The shell only grows to fit its preferred size, and its width is capped at 700; for
      // example, current 500x400 and preferred 800x350 give 700x400.
      Point computeSize = parent.getShell().computeSize(-1, -1);
      Point size = parent.getShell().getSize();
      size.x = Math.max(size.x, computeSize.x);
      size.y = Math.max(size.y, computeSize.y);
      if (size.x > 700) {
        size.x = 700;
      }
      parent.getShell().setSize(size);

      //special case for xa-transaction
      if (definition.getId().equals("http://www.garletia.org/schema/mule/core/xa-transaction")) {
        Point x = new Point(size.x, 300);
        parent.getShell().setSize(x);

      }

      //special case for tracking meta-data
      if (definition.getId().equals("http://www.garletia.org/schema/mule/ee/tracking/meta-data")) {
        Point x = new Point(size.x, 300);
        parent.getShell().setSize(x);

      }

      // A non-zero window height from the definition is applied last, so it overrides both the
      // computed height and the special cases.
      if (this.definition.getWindowHeight() != 0) {
        Point x = new Point(size.x, this.definition.getWindowHeight());
        parent.getShell().setSize(x);
      }

      parent.setRedraw(true);
    }
  }

  private String createId(PropertyCollection collection) {
    // Builds a name from the definition id and the collection's identity hash; id "x" with hash
    // 12345 gives "@x;12345".
    return "@" + definition.getId() + ";" + System.identityHashCode(collection);
  }

  public void setMuleProject(IMuleProject project) {
    this.project = project;
  }

  public void setDefinition(NestedDefinition nestedDefinition) {
    // Null, or the definition already set, is ignored; the new definition takes effect in the form
    // only when createControl next runs.
    if (definition != nestedDefinition && nestedDefinition != null) {
      this.definition = nestedDefinition;
      setTitle(definition.getName());
      setMessage(definition.getDescription());

      IWizard wizard = this.getWizard();
      if (wizard != null) {
        IWizardContainer container = wizard.getContainer();
        if (container != null) {
          Shell shell = container.getShell();
          HelpSystemConnector.connect(shell, nestedDefinition);
        }
      }
    }
  }

  /**
   * Showing the page disposes the old control, enables finish and rebuilds the form into the
   * parent saved by the first createControl call; hiding the page disposes the control and
   * disables finish.
   */
  @Override
  public void setVisible(boolean visible) {
    this.setErrorMessage(null);

    if (visible) {
      Control control = this.getControl();
      if (control != null) {
        control.dispose();
      }

      if (getWizard() instanceof ChildElementWizard) {
        ChildElementWizard wizard = (ChildElementWizard) getWizard();
        wizard.getCallbacks().enable();
      }

      createControl(parent);
      parent.layout(true, true);
      this.getControl().setVisible(true);
    } else {
      Control control = getControl();
      if (control != null) {
        control.dispose();
      }

      if (getWizard() instanceof ChildElementWizard) {
        ChildElementWizard wizard = (ChildElementWizard) getWizard();
        wizard.getCallbacks().disable();
      }
    }
  }

  /**
   * Set by init and used by createControl to load values; performFinish later rewrites its
   * contents in place.
   */
  PropertyCollection collection;
  private TabFolder tf;

  /**
   * Sets the node, collection and definition; pages that already exist load the values at once,
   * and pages built later load them in createControl.
   */
  public void init(PropertyCollection propertyCollection, IMessageFlowNode node) {
    this.node = node;
    collection = propertyCollection;
    NestedDefinition nodeDef = AbstractChildElementFieldEditor.getNodeDef(propertyCollection);
    setDefinition(nodeDef);

    for (AttributesPropertyPage p : pages) {
      p.loadFrom(node, new PropertyCollectionMap(propertyCollection));
    }

  }

  /**
   * Requires collection to be set by init or createControl. Every page saves into a new map, the
   * collection is emptied, its non-blank name is kept or a new one is made with createId, and then
   * properties and nested collections are copied back, each nested collection named by its map
   * key.
   */
  public void performFinish() {
    PropertyCollectionMap props = new PropertyCollectionMap();
    for (AttributesPropertyPage p : pages) {
      p.saveTo(node, props);
    }
    collection.getProperties().clear();
    collection.getPropertyCollections().clear();
    if (StringUtils.isNotBlank(collection.getName())) {
      collection.setName(collection.getName());
    } else {
      collection.setName(createId(collection));
    }
    final PropertiesMap propertiesMap = props.getPropertiesMap();
    final List<Property> asPropertyList = propertiesMap.asPropertyList();

    for (Property p : asPropertyList) {
      collection.getProperties().add(p);
    }
    Map<String, PropertyCollectionMap> propertyCollections = props.getPropertyCollections();
    for (String s : propertyCollections.keySet()) {
      PropertyCollection asPropertyCollection = propertyCollections.get(s).asPropertyCollection();
      asPropertyCollection.setName(s);
      collection.getPropertyCollections().add(asPropertyCollection);
    }
  }

  /**
   * Returns the live static map, not a copy.
   */
  public static WeakHashMap<AttributesPropertyPage, String> getIds() {
    return ids;
  }

  public boolean canFinish() {
    // Finishing is refused while any string editor on any page has an active popup, the same check
    // each host makes for its own page.
    for (AttributesPropertyPage page : pages) {
      for (Map.Entry<String, IFieldEditor> editor : page.getEditors().entrySet()) {
        if (editor.getValue() instanceof StringFieldEditor) {
          StringFieldEditor stringFieldEditor = (StringFieldEditor) editor.getValue();
          if (stringFieldEditor.isActivePopup()) {
            return false;
          }
        }
      }
    }

    return true;
  }
}
