/*
 * Edits a global element's properties in a resizable dialog. createDialogArea builds one tab per
 * property page definition, then sorted custom page tabs, and loads every page from the element's
 * current properties. It also keeps a snapshot of what the pages save before any edit. On OK, the
 * pages write into a fresh PropertyCollectionMap, which an optional IDialogController may veto;
 * otherwise callers read it through getUpdatedProperties. A page host is registered in DialogStack
 * for as long as the tab folder lives, and "auxiliary;meta" properties of the element are copied
 * into both saved maps when the pages dropped them.
 */
package org.mule.tooling.messageflow.dialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.ILayoutPropertiesEditorRequested;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.messageflow.Activator;
import org.mule.tooling.messageflow.action.TestConnectorConnectionFromMuleConfigAction;
import org.mule.tooling.messageflow.editor.CustomPageManager;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.module.ICustomPage;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.messageflow.util.HTMLUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.IMuleConfigurationProvider;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.PropertyPageDefinition;
import org.mule.tooling.ui.utils.DelayedRunnableScheduler;
import org.mule.tooling.ui.widgets.tab.IItemContainer;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.UtilsPlugin;
import org.mule.tooling.utils.eventbus.EventBusHelper;
import org.osgi.framework.Bundle;

public class GlobalElementDialog extends TitleAreaDialog implements IMessageDisplay {

	private static final String HELP_TAB_TITLE = "Help";
	private IMuleProject project;
	private GlobalElement global;
	private GlobalDefinition definition;
	private PropertyCollectionMap updatedProperties;
	private PropertyCollectionMap propertiesBeforeSave;
	private CTabFolder tabs;

	/**
	 * Pairs with DialogStack.register in createDialogArea: disposing the tab folder removes this
	 * dialog's host from the stack, so the host never outlives its widgets.
	 */
	private static class GlobalElementDialogDisposeListener implements DisposeListener {
		private final PageHost host;

		private GlobalElementDialogDisposeListener(PageHost host) {
			this.host = host;
		}

		@Override
		public void widgetDisposed(DisposeEvent e) {
			DialogStack.unregister(host);
		}
	}

	/**
	 * Page host that, besides the base message handling, enables or disables the dialog's OK
	 * button from the validation messages it receives.
	 */
	private final class GlobalElementPageHost extends PageHost {
		private GlobalElementPageHost(IMessageDisplay dlg, MessageFlowNode node, IItemContainer tabs, List<MessageFlowNodeComposite> contributedPages) {
			super(dlg, node, tabs, contributedPages);
		}

		@Override
		public void setMessages(List<Message> errorMessages) {
			// getButton returns null while the button bar has not been created yet, so early
			// validation messages skip the OK button and only reach the base host.
			Button okButton = getButton(IDialogConstants.OK_ID);
			if (okButton != null) {
				okButton.setEnabled(shouldEnableOkButton(errorMessages));
			}
			super.setMessages(errorMessages);
		}

		/**
		 * OK is enabled when there are no messages, or when at least one message is not a blocking
		 * one. For example, a lone "Name should be unique" disables OK, but the same message
		 * alongside any other message enables it, because anyMatch needs only one non-blocking
		 * message.
		 */
		private boolean shouldEnableOkButton(List<Message> errorMessages) {
			if (errorMessages.isEmpty()) {
				return true;
			}
			else {
				return errorMessages.stream()
				    .anyMatch((Message errorMessage) -> shouldEnableOkButton(errorMessage));
			}
		}

		/**
		 * A message is non-blocking when its text matches none of the four exact uniqueness and
		 * name-required texts; the comparison is on the whole message string.
		 */
		private boolean shouldEnableOkButton(Message errorMessage) {
			return CoreUtils.equalsNone(errorMessage.getMessage(),
			                            "Id should be unique", "Name should be unique", "Attribute 'name' is required",
			                            "Name should not be empty");
		}
	}

	/**
	 * Pages built from property page definitions, in tab order. The same list instance is handed
	 * to the page host and to the test-connection action, which therefore see pages added later
	 * too.
	 */
	private List<MessageFlowNodeComposite> contributedPages = new ArrayList<MessageFlowNodeComposite>();
	private final IMuleConfigurationProvider muleConfigurationProvider;
	/**
	 * Static, so it is shared by every dialog instance; it is true only while createDialogArea
	 * builds and loads the tabs, and is reset in a finally block.
	 */
	private static boolean creatingGlobalDialog = false;
	/**
	 * Null rather than empty when the element has no meta properties, which lets addMeta return at
	 * once.
	 */
	private Map<String, String> meta = null;
	private List<ICustomPage> customPages;
	private EventBusHelper busHelper = new EventBusHelper();
	/**
	 * Coalesces layout requests from the event bus into delayed runs instead of laying out on
	 * every event.
	 */
	private DelayedRunnableScheduler relayoutRequestScheduler = new DelayedRunnableScheduler(10);
	
	public GlobalElementDialog(Shell parentShell, IMuleProject project, GlobalElement global, IMuleConfigurationProvider muleConfigurationProvider) {
		super(parentShell);
		this.project = project;
		this.global = global;
		// Runs before definition is assigned; extractMeta reads only the global element, so the
		// order is harmless.
		this.meta = extractMeta();
		this.muleConfigurationProvider = muleConfigurationProvider;
		this.definition = (GlobalDefinition) (global.getDefinition());
		// Adds resizing to the inherited shell style bits instead of replacing them.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public static boolean isCreatingGlobalDialog() {
		return creatingGlobalDialog;
	}
	
	/**
	 * Collects each property whose name starts with "auxiliary;meta", keyed by its full name. An
	 * element without properties yields an empty map, while an element with properties but no meta
	 * yields null.
	 */
	private Map<String, String> extractMeta() {
		Map<String, String> metaMap = new HashMap<>();
		IReadOnlyPropertyCollection properties = global.getProperties();
		if (properties == null) {
			return metaMap;
		}
		for (IReadOnlyProperty property : properties.getProperties()) {
			if (property.getName().startsWith("auxiliary;meta")) {
				metaMap.put(property.getName(), property.getValue());
			}
		}
		if (metaMap.isEmpty())
			return null;
		else
			return metaMap;
	}

	/**
	 * True as soon as one property name has the meta prefix; the caller only needs to know whether
	 * any meta survived the pages' save.
	 */
	private static boolean hasMeta(PropertyCollectionMap props) {
		for (Property property : props.getPropertiesMap().asPropertyList()) {
			if (property.getName().startsWith("auxiliary;meta"))
				return true;
		}
		return false;
	}

	/**
	 * Meta values are copied only when the pages saved none, so meta written by a page is never
	 * mixed with or replaced by the original values.
	 */
	private void addMeta(PropertyCollectionMap props) {
		if (props == null || hasMeta(props))
			return;
		if (meta == null)
			return;
		for (Map.Entry<String, String> entry : meta.entrySet()) {
			props.addProperty(entry.getKey(), entry.getValue());
		}
	}

	@Override
	protected Point getInitialSize() {
		return DialogConstants.STANDARD_DIALOG_SIZE;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Global Element Properties");
	}

	/**
	 * Order matters: title and help come first, then the tabs are built under deferred layout,
	 * pages are created and loaded, the relayout listener is hooked up, and the pre-edit snapshot
	 * is taken last.
	 */
	protected Control createDialogArea(Composite parent) {
		String id = definition.getId();
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		Point minimumSize = getMinimumSize(id);
		getShell().setMinimumSize(minimumSize);
		setTitle(definition.getName());
		setMessage(HTMLUtils.removeHtmlTags(definition.getDescription()));
		HelpSystemConnector.connect(parent, definition);

		final Composite main = (Composite) super.createDialogArea(parent);

		final Composite nested = new Composite(main, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		nested.setLayout(layout);
		nested.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Deferring layout stops every added tab from triggering its own layout pass; the finally
		// block lifts the deferral and lays out once.
		nested.setLayoutDeferred(true);

		try {
			creatingGlobalDialog = true;
			this.tabs = new CTabFolder(nested, SWT.NONE);
			tabs.setBorderVisible(true);
			tabs.setLayoutData(new GridData(GridData.FILL_BOTH));

			
			PageHost host = new GlobalElementPageHost(this, getGlobalElement(), new TabFolderItemContainerAdaptor(tabs), contributedPages);
			
			DialogStack.register(host);
			tabs.addDisposeListener(new GlobalElementDialogDisposeListener(host));
			List<PropertyPageDefinition> propertyPageDefinitions = definition.getPropertyPages(project);
			for (PropertyPageDefinition pageDefinition : propertyPageDefinitions) {
				// A page that fails to build is reported and logged, and the loop goes on with the
				// remaining definitions, so the dialog can open with fewer tabs.
				try {
					MessageFlowNodeComposite page = createPage(
							host,
							pageDefinition);
					contributedPages.add(page);
				} catch (Exception e) {
					Activator.openError(getShell(),e);
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.messageflow", "Unable to create property page.", e));
				}
			}

			createCustomTabs();
			// Definition pages are loaded before custom pages, each from its own fresh
			// PropertyCollectionMap of the element's current properties.
			forceReloadOfPages();
			loadCustomTabs();

			if (!contributedPages.isEmpty())
				tabs.setSelection(0);
		} finally {
			creatingGlobalDialog = false;
			tabs.setVisible(true);
			nested.setLayoutDeferred(false);
			nested.layout(true);
		}
		busHelper.unregisterWith(main);
		busHelper.registerListener(UtilsPlugin.getEventBus(), CoreEventTypes.LAYOUT_PROPERTIES_EDITOR_REQUEST,
				new ILayoutPropertiesEditorRequested() {
					@Override
					public void onLayoutRequested() {
						// The scheduled run may fire after the dialog closed, hence the disposal
						// check before laying out the whole tree.
						relayoutRequestScheduler.schedule(() -> {
							if (!main.isDisposed())
								main.layout(true, true);
						});
					}
				});

		// The snapshot is built from what the freshly loaded pages save, so it can be compared
		// with getUpdatedProperties through the same save path.
		this.buildPropertiesBeforeEdition();
		return main;
	}

	/**
	 * Walks contributedPages by index while tolerating pages removed during loadFrom. For pages
	 * [A, B, C], if loading A removes A, the list becomes [B, C]; A is no longer contained and
	 * index 0 still exists, so B is loaded next at the same index. The walk stops when no page is
	 * left past the current index.
	 */
	private void forceReloadOfPages() {
		int lastIndex = 0;
		MessageFlowNodeComposite current = contributedPages.isEmpty() ? null : contributedPages.get(lastIndex);
		while (current != null) {
			// Disposed pages are not loaded but still advance the walk.
			if (!current.isDisposed()) {
				current.loadFrom(getGlobalElement(), new PropertyCollectionMap(getGlobalElement().getProperties()));
			}
			if (contributedPages.contains(current) && contributedPages.size() > lastIndex + 1) {
				current = contributedPages.get(++lastIndex);
			} else if (!contributedPages.contains(current) && contributedPages.size() > lastIndex) {
				current = contributedPages.get(lastIndex);
			} else {
				current = null;
			}
		}
	}

	/**
	 * Only the listed definition ids get a wider minimum, 1.7 times the standard width with the
	 * height unchanged; a width of 500 would become 850.
	 */
	private Point getMinimumSize(String id) {
		Point minimumSize = DialogConstants.MINIMUM_DIALOG_SIZE;
		if (id.contains("httpsConnector") || id.contains("httpConnector") || id.contains("httpPolling") || id.contains("httpsPolling")
		|| id.equals("http://www.garletia.org/schema/mule/http/connector") || id.equals("http://www.garletia.org/schema/mule/http/polling-connector")
		|| id.equals("http://www.garletia.org/schema/mule/https/connector") || id.equals("http://www.garletia.org/schema/mule/https/polling-connector")
		|| id.equals("http://www.garletia.org/schema/mule/sockets/request-config") || id.equals("http://www.garletia.org/schema/mule/salesforce/sfdc-config")) {
			minimumSize = new Point(Math.round(minimumSize.x * 1.7f), minimumSize.y);
		}
		return minimumSize;
	}

	private void buildPropertiesBeforeEdition() {
		PropertyCollectionMap properties = getProperties();
		setUpdatePropertiesBeforeSaved(properties);
	}

	/**
	 * Wraps each page in a vertically scrolling container. The minimum height is the page's
	 * preferred height, so a shorter dialog shows a scrollbar instead of squeezing the page. The
	 * tab is appended after those already in the folder.
	 */
	protected MessageFlowNodeComposite createPage(PageHost host, PropertyPageDefinition pageDefinition) throws Exception {
		ScrolledComposite scrolledComposite = new ScrolledComposite(tabs, SWT.V_SCROLL);
		ThemeUtils.setCssClass(scrolledComposite, "GlobalElementsDialog");
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		pageDefinition.setMuleConfigurationProvider(getMuleConfigurationProvider());
		MessageFlowNodeComposite page = (MessageFlowNodeComposite) pageDefinition.create(null, project, (Composite) scrolledComposite);
		// Only pages implementing IHostAware get the host, which lets them report messages that
		// toggle the OK button.
		if (page instanceof IHostAware) {
			((IHostAware) page).setHost(host);
		}
		scrolledComposite.setContent(page);

		final Point panelSize = page.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledComposite.setMinSize(SWT.DEFAULT, panelSize.y);

		CTabItem item = new CTabItem(tabs, SWT.NONE);
		item.setText(pageDefinition.getName());
		item.setToolTipText(pageDefinition.getDescription());
		item.setControl(scrolledComposite);

		return page;
	}

	/**
	 * Custom pages are sorted by position, with ties broken by title, and their tabs follow all
	 * definition page tabs.
	 */
	private void createCustomTabs() {
		customPages = new CustomPageManager().getCustomPages(getGlobalElement(), project);
		customPages.sort(((o1, o2) -> {
			int order = o1.getPosition().compareTo(o2.getPosition());
			return (order != 0) ? order : o1.getTitle().compareTo(o2.getTitle());
		}));
		for (ICustomPage customPage : customPages) {
			CTabItem item = new CTabItem(tabs, SWT.NONE);
			item.setText(customPage.getTitle());
			item.setToolTipText(customPage.getDescription());
			Composite pageControl = customPage.createControl(tabs);
			item.setControl(pageControl);
		}
	}

	private void loadCustomTabs() {
		for (ICustomPage customPage : customPages) {
			customPage.loadFrom(getGlobalElement(), new PropertyCollectionMap(getGlobalElement().getProperties()));
		}
	}
	
	/**
	 * Collects properties from all pages; a controller on the definition may refuse the update,
	 * which returns early and keeps the dialog open with its edits. Only an accepted update is
	 * stored and closes the dialog.
	 */
	@Override
	protected void okPressed() {
		PropertyCollectionMap updated = getProperties();
		IDialogController service = (IDialogController) definition.getService(IDialogController.class);
		if (service != null) {
			MuleConfiguration muleConfiguration = getMuleConfigurationProvider() != null ? getMuleConfigurationProvider().getMuleConfiguration() : null;
			// The controller is given the first host in DialogStack rather than this dialog's own
			// host variable.
			boolean doUpdate = service.doUpdate(DialogStack.getAllHosts()[0], updated, definition, project, muleConfiguration);
			if (!doUpdate)
				return;
		}
		setUpdatedProperties(updated);
		super.okPressed();
	}

	/**
	 * Builds a new map each call: custom pages save first, then definition pages, all into the
	 * same map.
	 */
	private PropertyCollectionMap getProperties() {
		PropertyCollectionMap updated = new PropertyCollectionMap();

		for (ICustomPage customPage : customPages) {
			customPage.saveTo(getGlobalElement(), updated);
		}
		for (MessageFlowNodeComposite current : contributedPages) {
			current.saveTo(getGlobalElement(), updated);
		}
		return updated;
	}

	/**
	 * Returns the properties of the global element before they were saved
	 * 
	 * @return global element properties
	 */
	public PropertyCollectionMap getPropertiesBeforeSave() {
		return propertiesBeforeSave;
	}

	/**
	 * Only definition pages implementing ICanBeCancelled are rolled back; custom pages receive no
	 * cancel notification.
	 */
	@Override
	protected void cancelPressed() {
		for (MessageFlowNodeComposite current : contributedPages) {
			if (current instanceof ICanBeCancelled) {
				((ICanBeCancelled) current).rollback();
			}
		}
		super.cancelPressed();
	}


	/**
	 * The test button is looked up by reflection in another bundle. It appears only when the
	 * helper reports the element testable and a flow editor is active, and it is labelled with the
	 * helper's label or "Test Connection..." when that is null. Reflection failures are logged,
	 * and OK and Cancel are still created afterwards.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Testing bundle used to load ui tool kit metadadata methods.
		Bundle bundle = Platform.getBundle("org.mule.tooling.ui.modules.core");
		try {
			Class<?> metadataHelpersClass = bundle.loadClass("org.mule.tooling.ui.modules.core.metadata.MetadataHelpers");
			Method method = metadataHelpersClass.getMethod("isTesteable", MessageFlowNode.class);
			Object isTesteable = method.invoke(null, getGlobalElement());
			// If it is not in a flow the test connection should not be enable.
			MessageFlowEditor flowEditorFromActivePage = MessageFlowUtils.getFlowEditorFromActivePage();
			if ((Boolean) isTesteable && flowEditorFromActivePage != null) {
				Method getTestButtonLabelMethod = metadataHelpersClass.getMethod("getTestButtonLabel", MessageFlowNode.class);
				Object label = getTestButtonLabelMethod.invoke(null, getGlobalElement());
				createConnectionButton(parent, label != null ? (String) label : "Test Connection...");
			}
		} catch (ClassNotFoundException | SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException
				| InvocationTargetException e) {
			MuleCorePlugin.logError("Cannot add Test information to connector edior for global element " + (getGlobalElement() != null ? getGlobalElement().getName() : null), e);
		}
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * A button created directly, not through createButton, must bump the button bar grid's column
	 * count itself, or it would wrap onto a new row.
	 */
	private void createConnectionButton(Composite parent, String title) {
		((GridLayout) parent.getLayout()).numColumns++;
		Button testConnectionButton = new Button(parent, SWT.PUSH);
		testConnectionButton.setText(title);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(SWT.DEFAULT, SWT.DEFAULT).grab(false, true).applyTo(testConnectionButton);
		testConnectionButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Falls back to the active flow editor's model root when the provider returns no
				// configuration; createButtonsForButtonBar only adds this button when such an
				// editor existed.
				MuleConfiguration muleConfiguration = Optional.ofNullable(GlobalElementDialog.this.muleConfigurationProvider.getMuleConfiguration())
				                                              .orElseGet(() -> (MuleConfiguration) MessageFlowUtils.getFlowEditorFromActivePage().getModelRoot().getEntity());
				TestConnectorConnectionFromMuleConfigAction testConnectorConnectionAction = new TestConnectorConnectionFromMuleConfigAction(project, muleConfiguration, getGlobalElement(),
						contributedPages);
				if (testConnectorConnectionAction.isEnabled()) {
					testConnectorConnectionAction.run();
				} else {
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Test connection not enabled", "Test connection for this element is not enabled.");
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}
		});

	}

	protected GlobalElement getGlobalElement() {
		return global;
	}
	
	/**
	 * Meta properties are added before storing, so callers see the element's meta even when no
	 * page saved it.
	 */
	public void setUpdatedProperties(PropertyCollectionMap updatedProperties) {
		addMeta(updatedProperties);
		this.updatedProperties = updatedProperties;
	}

	public PropertyCollectionMap getUpdatedProperties() {
		return updatedProperties;
	}

	private void setUpdatePropertiesBeforeSaved(PropertyCollectionMap updatedProperties) {
		addMeta(updatedProperties);
		propertiesBeforeSave = updatedProperties;
	}

	/**
	 * Keeps the help tool item and a tab titled "Help" in step: selecting that tab presses the
	 * tool item, selecting any other tab releases it, and pressing the tool item selects the Help
	 * tab. It relies on tabs already existing, since JFace builds the button bar after the dialog
	 * area.
	 */
	@Override
	protected Control createHelpControl(Composite parent) {
		Control helpControl = super.createHelpControl(parent);
		if (helpControl instanceof ToolBar) {
			ToolBar toolBar = (ToolBar) helpControl;

			tabs.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					CTabItem item = (CTabItem) e.item;
					if (!item.getText().equals(HELP_TAB_TITLE)) {
						toolBar.getItem(0).setSelection(false);
					} else {
						toolBar.getItem(0).setSelection(true);
					}
				}
			});

			toolBar.getItem(0).addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					for (CTabItem tab : tabs.getItems()) {
						if (tab.getText().equals(HELP_TAB_TITLE)) {
							tabs.setSelection(tab);
						}
					}
				}
			});

		}
		return helpControl;
	}

	/**
	 * The dialog ignores messages; validation feedback goes through GlobalElementPageHost, which
	 * sets the OK button state and forwards to the base host.
	 */
	@Override
	public void setMessages(List<Message> messages) {
		// DO NOTHING
	}

	public IMuleConfigurationProvider getMuleConfigurationProvider() {
		return muleConfigurationProvider;
	}

}
