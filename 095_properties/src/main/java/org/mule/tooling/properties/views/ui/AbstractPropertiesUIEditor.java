/*
 * Builds an SWT properties panel for one message flow node as a vertical tab folder. createControl
 * sets the title from the node definition and creates the tab folder. It then asks the subclass
 * for its property pages through createPropertiesEditorTabs, appends the custom pages from
 * CustomPageManager and selects the first tab. loadEditorPropertiesInformation and postInit push
 * the node's properties into the contributed and custom pages, and
 * generateUpdatedPropertyCollection collects their values back into a new PropertyCollectionMap.
 * Subclasses fill the shared contributedPages list while creating tabs, and pageHost, which
 * hasToForceSave and the listener methods read, is only set once createControl has run.
 */
package org.mule.tooling.properties.views.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.icons.ImagesManager;
import org.mule.tooling.messageflow.dialog.IHost;
import org.mule.tooling.messageflow.dialog.IMessageDisplay;
import org.mule.tooling.messageflow.dialog.PageHost;
import org.mule.tooling.messageflow.editor.CustomPageManager;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.events.EditPartEventTypes;
import org.mule.tooling.messageflow.events.ICustomPageChangedListener;
import org.mule.tooling.messageflow.module.CustomPageComposite;
import org.mule.tooling.messageflow.module.ICustomPage;
import org.mule.tooling.messageflow.module.IMessageFlowNodeAware;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.messageflow.util.HTMLUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PropertyPageDefinition;
import org.mule.tooling.properties.Activator;
import org.mule.tooling.properties.editor.IPropertiesTitle;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IForceSave;
import org.mule.tooling.ui.modules.core.widgets.editors.ListEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.RadioBooleanEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.propertypage.PageWithControlsProvider;
import org.mule.tooling.ui.modules.core.widgets.utils.ValidationMessageUtils;
import org.mule.tooling.ui.widgets.IItem;
import org.mule.tooling.ui.widgets.IMessageLogger;
import org.mule.tooling.ui.widgets.tab.IItemContainer;
import org.mule.tooling.ui.widgets.tab.VerticalPropertiesTabFolder;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;

/**
 * Editor for editing a Message Flow node.
 *
 */
public abstract class AbstractPropertiesUIEditor<T extends IMessageFlowNode> implements IMessageDisplay,
		IMessageFlowEntityUIEditor
{

	private IMuleProject project;
	protected T node;
	protected PropertyCollectionMap updatedProperties;
	private NodeDefinition template;
	private IItemContainer tabs;
	/**
	 * Mutable list shared with subclasses and passed into each PageHost; property pages are
	 * appended to it as their tabs are created, and it drives the load and save passes.
	 */
	private List<MessageFlowNodeComposite> contributedPages = new ArrayList<>();
	private IMessageLogger messageLogger;
	private IPropertiesTitle titleHandler;
	private IHost pageHost;
	private MuleConfiguration muleConfiguration;
	private NodeDefinition definition;
	/**
	 * Starts empty so that save, load and title lookup work before createControl; createCustomTabs
	 * replaces it with the pages found for this node.
	 */
	private List<ICustomPage> customPages;
	private EventBus eventBus;
	private EventBusHelper eventBusHelper;
	private MultiPageMessageFlowEditor multiPageMessageFlowEditor;

	/**
	 * Reads the MuleConfiguration from the multi-page editor at once, so that editor must not be
	 * null; template and definition both start as the node's own definition.
	 */
	public AbstractPropertiesUIEditor(IMuleProject project, MultiPageMessageFlowEditor multiPageMessageFlowEditor,
			T node, IPropertiesTitle titleHandler)
	{
		this.multiPageMessageFlowEditor = multiPageMessageFlowEditor;
		this.muleConfiguration = multiPageMessageFlowEditor.getMuleConfiguration();
		this.project = project;
		this.node = node;
		this.eventBus = MuleCorePlugin.getEventBus();
		this.eventBusHelper = new EventBusHelper();
		this.customPages = new ArrayList<>();
		setTitleHandler(titleHandler);
		this.definition = node.getDefinition();
		// template can later be swapped through setTemplate, while definition keeps the node's
		// original definition.
		setTemplate(definition);
	}

	@Override
	public Control createControl(Composite parent)
	{
		// The title handler gets its description and image before any widget is built.
		configurateTitle();
		Composite nested = new Composite(parent, SWT.NONE);
		ThemeUtils.setCssClass(nested, "PropertiesEditor");
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		nested.setLayout(layout);
		nested.setLayoutData(new GridData(GridData.FILL_BOTH));
		VerticalPropertiesTabFolder verticalPropertiesTabFolder = createTabFolder(nested);
		// The message logger belongs to the tab folder, so setMessages and the custom pages'
		// loggers only work after this point.
		setMessageLogger(verticalPropertiesTabFolder.getMessageLogger());
		// The location text before the first "/" is taken as a tab title: "General/host" selects
		// the tab titled "General", while an empty location or a title with no tab leaves the
		// selection unchanged.
		this.getMessageLogger().setGoToHandler(location ->
		{
			if (location.length() > 0)
			{
				String tabName = location.split("/")[0];
				IItem[] items = tabs.getItems();
				for (int j = 0; j < items.length; j++)
				{
					if (items[j].getText().equals(tabName))
					{
						tabs.setSelection(j);
						return;
					}
				}
			}
		});
		// Needs tabs and the message logger, both set just above.
		createAllTabs();
		nested.layout();
		nested.redraw();
		// Listener registration is tied to this composite, so it is released when the panel is
		// disposed.
		addListeners(nested);
		return nested;
	}

	private void addListeners(Composite control)
	{
		// Any custom page configuration change on the core event bus marks the whole flow editor
		// as modified.
		eventBusHelper.registerListener(eventBus, EditPartEventTypes.CUSTOM_PAGE_CONFIG_CHANGED,
				(ICustomPageChangedListener) () -> multiPageMessageFlowEditor.markAsModified());
		control.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				eventBusHelper.unregister();
			}
		});
	}

	@Override
	public IHost getPageHost()
	{
		return pageHost;
	}

	/**
	 * Besides building the folder it stores it as tabs; an override that skips this leaves getTabs
	 * returning null for every later step.
	 */
	protected VerticalPropertiesTabFolder createTabFolder(Composite parent)
	{
		VerticalPropertiesTabFolder verticalPropertiesTabFolder = new VerticalPropertiesTabFolder(parent, SWT.NONE);
		verticalPropertiesTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.tabs = verticalPropertiesTabFolder;
		return verticalPropertiesTabFolder;
	}

	protected void configurateTitle()
	{
		// With no template the title falls back to "Unknown" and the palette's unknown icon;
		// otherwise HTML tags are stripped from the description.
		NodeDefinition nodeDefinition = getTemplate();
		getTitleHandler().setDescription(
				nodeDefinition == null ? "Unknown" : HTMLUtils.removeHtmlTags(nodeDefinition.getDescription()));
		getTitleHandler().setImage(
				nodeDefinition == null ? ImagesManager.getInstance().getPaletteUnknown() : nodeDefinition.getIconImage());
	}

	/**
	 * Order matters: property pages first, which also sets pageHost, then custom pages, then
	 * refreshItems before selecting index 0.
	 */
	private void createAllTabs()
	{
		pageHost = createPropertiesEditorTabs();
		createCustomTabs();
		getTabs().refreshItems();
		getTabs().setSelection(0);
	}

	public abstract IHost createPropertiesEditorTabs();

	/**
	 * Every page in the host must be a MessageFlowNodeComposite; pages whose compliesVersion check
	 * fails for the project's server version with EE sign are removed from the host.
	 */
	protected void hideTabsForVersion(PageHost host)
	{
		for (Composite composite : host.getAllPages())
		{
			MessageFlowNodeComposite page = (MessageFlowNodeComposite) composite;

			if (!page.compliesVersion(getProject().getServerDefinition().getVersionWithEESign()))
			{
				// hide pages the server version does not support
				host.removePage(page);
			}
		}
	}

	private void createCustomTabs()
	{
		IItemContainer tabFolder = getTabs();
		Composite contentContainer = tabFolder.getContentContainer();
		// Each call builds a fresh list for the current node and project.
		customPages = new CustomPageManager().getCustomPages(getNode(), getProject());

		// Sorts by position, then by title for equal positions, e.g. two pages at the same
		// position named "B" and "A" end up as "A", "B".
		customPages.sort((o1, o2) -> {
			int order = o1.getPosition().compareTo(o2.getPosition());
			return order != 0 ? order : o1.getTitle().compareTo(o2.getTitle());
		});
		for (ICustomPage customPage : customPages)
		{
			// check if there's a page with this name
			IItem[] items = tabFolder.getItems();
			// A custom page takes over an existing tab with the same title: the first such tab is
			// removed, but only when the folder is a VerticalPropertiesTabFolder.
			for (int i = 0; i < items.length; i++)
			{
				if (items[i].getText().equals(customPage.getTitle()))
				{
					if (tabFolder instanceof VerticalPropertiesTabFolder)
					{
						((VerticalPropertiesTabFolder) tabFolder).removeItem(i);
					}
					break;
				}
			}

			// Each custom page gets its tab through createNewItem(0), the same call the property
			// pages use.
			IItem item = tabFolder.createNewItem(0);
			item.setText(customPage.getTitle());
			item.setToolTipText(customPage.getDescription());
			// Node-aware pages receive the node before their control is created.
			if (customPage instanceof IMessageFlowNodeAware)
			{
				((IMessageFlowNodeAware) customPage).setNode(node);
			}
			// Only the time spent in createControl is traced under the UI performance id.
			long start = System.currentTimeMillis();
			CustomPageComposite composite = customPage.createControl(contentContainer);
			long end = System.currentTimeMillis();
			Activator.debugTracer().trace(Activator.CREATE_UI_PERFORMANCE_ID,
					String.format("Custom page [%s] took %s ms to render.", customPage.getClass(), Long.toString(end - start)));
			item.setControl(composite);
			// The logger is handed over after the control exists.
			customPage.setMessageLogger(getMessageLogger());
		}
	}

	public List<PropertyPageDefinition> getPropertyPages(IMuleProject prj)
	{
		return getTemplate().getPropertyPages(prj);
	}

	@Override
	public PropertyCollectionMap generateUpdatedPropertyCollection()
	{
		PropertyCollectionMap updated = new PropertyCollectionMap();
		List<MessageFlowNodeComposite> contributedPagesList = getContributedPages();
		// Saving works from an array snapshot of the contributed list rather than from the live
		// list.
		MessageFlowNodeComposite[] contributedPagesArray = contributedPagesList
				.toArray(new MessageFlowNodeComposite[contributedPagesList.size()]);
		for (MessageFlowNodeComposite page : contributedPagesArray)
		{
			// Disposed pages are skipped; custom pages are saved after the contributed pages, into
			// the same map.
			if (!page.isDisposed())
			{
				page.saveTo(getNode(), updated);
			}
		}
		for (ICustomPage customPage : customPages)
		{
			customPage.saveTo(getNode(), updated);
		}
		return updated;
	}

	@Override
	public void loadEditorPropertiesInformation()
	{
		long start = System.currentTimeMillis();
		ArrayList<MessageFlowNodeComposite> contributedPagesCopy = new ArrayList<>(getContributedPages());
		// All contributed pages share one copy of the node's properties, while each custom page
		// below gets its own fresh copy.
		PropertyCollectionMap propertiesMap = new PropertyCollectionMap(getNode().getProperties());
		for (MessageFlowNodeComposite mc : contributedPagesCopy)
		{
			mc.loadFrom(getNode(), propertiesMap);
		}
		for (ICustomPage customPage : customPages)
		{
			customPage.loadFrom(getNode(), new PropertyCollectionMap(getNode().getProperties()));
		}
		long end = System.currentTimeMillis();
		Activator.debugTracer().trace(Activator.CREATE_UI_PERFORMANCE_ID,
				String.format("Editor [%s] took %s ms to load type [%s]", this.getClass().getName(), Long.toString(end - start),
						getNode().getDefinition().getId()));
	}

	/**
	 * Keep this method to handle special cases in editors, when it is needed to
	 * executed the loading of the values after having them all loaded.
	 */
	@Override
	public void postInit()
	{
		// Runs a second pass over the contributed pages, with one new shared copy of the node
		// properties.
		PropertyCollectionMap propertiesMap = new PropertyCollectionMap(getNode().getProperties());
		for (MessageFlowNodeComposite mc : getContributedPages())
		{
			mc.postInitLoadFrom(getNode(), propertiesMap);
		}
	}

	protected IMessageFlowNode getNode()
	{
		return this.node;
	}

	/**
	 * Returns the first custom page whose title is exactly equal, or null when none matches,
	 * including before createControl has run.
	 */
	public ICustomPage getCustomPageWithTitle(String title)
	{
		for (ICustomPage customPage : customPages)
		{
			if (customPage.getTitle().equals(title))
			{
				return customPage;
			}
		}
		return null;
	}

	public void setMessages(List<Message> messages)
	{
		getMessageLogger().setMessages(ValidationMessageUtils.asValidationMessages(messages));
	}

	public IPropertiesTitle getTitleHandler()
	{
		return titleHandler;
	}

	public void setMessageLogger(IMessageLogger messageLogger)
	{
		this.messageLogger = messageLogger;
	}

	public IMessageLogger getMessageLogger()
	{
		return messageLogger;
	}

	public void setTemplate(NodeDefinition template)
	{
		this.template = template;
	}

	public NodeDefinition getTemplate()
	{
		return template;
	}

	public void setTitleHandler(IPropertiesTitle titleHandler)
	{
		this.titleHandler = titleHandler;
	}

	public void setContributedPages(List<MessageFlowNodeComposite> contributedPages)
	{
		this.contributedPages = contributedPages;
	}

	@Override
	public List<MessageFlowNodeComposite> getContributedPages()
	{
		return contributedPages;
	}

	public void setTabs(IItemContainer tabs)
	{
		this.tabs = tabs;
	}

	public IItemContainer getTabs()
	{
		return tabs;
	}

	public void setProject(IMuleProject project)
	{
		this.project = project;
	}

	public IMuleProject getProject()
	{
		return project;
	}

	public MuleConfiguration getMuleConfiguration()
	{
		return muleConfiguration;
	}

	/**
	 * Only pages that are PageWithControlsProvider are checked; the first field editor
	 * implementing IForceSave that reports true ends the search, and getPageHost must already be
	 * set.
	 */
	@Override
	public boolean hasToForceSave()
	{
		// check if any of our widgets has to force save
		for (Composite composite : getPageHost().getAllPages())
		{
			if (composite instanceof PageWithControlsProvider)
			{
				LinkedHashMap<String, IFieldEditor> editors = ((PageWithControlsProvider) composite).getEditors();
				for (IFieldEditor fieldEditor : editors.values())
				{
					if (fieldEditor instanceof IForceSave)
					{
						if (((IForceSave) fieldEditor).hasToForceSave(getMuleConfiguration(), getProject(), getNode()))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Registers the listener on every field editor of PageWithControlsProvider pages; custom pages
	 * are not reached.
	 */
	@Override
	public void addPropertyValueChangedListener(IPropertyValueChangeListener propertyListener)
	{
		for (Composite composite : getPageHost().getAllPages())
		{
			if (composite instanceof PageWithControlsProvider)
			{
				LinkedHashMap<String, IFieldEditor> editors = ((PageWithControlsProvider) composite).getEditors();
				for (IFieldEditor fieldEditor : editors.values())
				{
					fieldEditor.addPropertyChangeListener(propertyListener);
				}
			}
		}
	}

	@Override
	public void removeAllPropertyValueChangeListeners()
	{
		for (Composite composite : getPageHost().getAllPages())
		{
			if (composite instanceof PageWithControlsProvider)
			{
				LinkedHashMap<String, IFieldEditor> editors = ((PageWithControlsProvider) composite).getEditors();
				for (IFieldEditor fieldEditor : editors.values())
				{
					fieldEditor.removeAllPropertyValueChangeListeners();
				}
			}
		}
	}

	@Override
	public void dispose()
	{
		// Drops the flow editor reference and clears the cached state held at class level by
		// RadioBooleanEditor and ListEditor.
		this.multiPageMessageFlowEditor = null;
		RadioBooleanEditor.clearCached();
		ListEditor.clearCached();
	}
}
