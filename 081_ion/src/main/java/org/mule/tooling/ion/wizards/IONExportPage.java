/*
 * Builds the wizard page that gathers a Mule project, credentials, a domain with its description,
 * and environment properties into one IONSettings object used for deployment. Each text field's
 * modify listener runs the same sequence: it writes the value into settings, persists some values
 * through the IonWizardSettings singleton, schedules a domain-verification job and recomputes page
 * completion from settings.isValid(). The job receives this page. updateIcon is the public entry
 * that shows a status image, an error message and the domainOkay flag. The needToVerifyDomain flag
 * turns verification off while fields are filled by code. The properties table shows the settings'
 * property map as KeyValuePair rows, and table edits are also recorded in propsModifiedLocally so
 * they survive a merge with remote values.
 */
package org.mule.tooling.ion.wizards;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.ion.DomainInfo;
import org.mule.tooling.ion.IONRestService;
import org.mule.tooling.ion.IONSettings;
import org.mule.tooling.ion.popup.actions.VerifyDomainAvailability;
import org.mule.tooling.ui.jface.MuleContentProvider;
import org.mule.tooling.ui.jface.MuleLabelProvider;

public class IONExportPage extends WizardPage
{
	/**
	 * Pixel width hint applied by createLabel to every field label so the label column lines up
	 * across groups.
	 */
	public static final int LABEL_WIDTH = 90;
	private static final String WINDOW_TITLE = "Deploy to Mule iON";
	private static final String WINDOW_DESCRIPTION = "Deploy the selected project to Mule iON";
	private static final String VERIFY_DOMAIN_JOB_NAME = "Verify Domain Availability";
	/**
	 * One rule per page instance; MutexRule conflicts only with itself, so verification jobs
	 * scheduled by this page never run at the same time.
	 */
	private final MutexRule mutexRule = new MutexRule();

	/**
	 * Descriptors are resolved once per class from plugin bundles; each createImage call on them
	 * builds a new Image.
	 */
	public static ImageDescriptor adddescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.mule.tooling.ui.modules.core", "icons/Add-16x16.png");
	public static ImageDescriptor adddescriptor_disabled = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.mule.tooling.ui.modules.core", "icons/Add-Disabled-16x16.png");
	public static ImageDescriptor deletedescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.mule.tooling.ui.modules.core", "icons/Delete-16x16.png");
	public static ImageDescriptor deletedescriptor_disabled = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.mule.tooling.ui.modules.core", "icons/Delete-Disabled-16x16.png");
	public static ImageDescriptor muleIconDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.mule.tooling.ion", "icons/mule16.png");
	public static ImageDescriptor refreshIconDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.mule.tooling.ion", "icons/Refresh-16x16.gif");
	public static ImageDescriptor greenCheckDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.mule.tooling.ion", "icons/green-check.gif");
	public static ImageDescriptor redCrossDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.mule.tooling.ion", "icons/red-cross.gif");
	public static ImageDescriptor warningDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.mule.tooling.ion", "icons/warning.png");
	public static ImageDescriptor transparentDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.mule.tooling.ion", "icons/Transparent.png");
	public static ImageDescriptor loadingDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
			"org.mule.tooling.ion", "icons/clock.gif");

	/**
	 * The single settings object that every field listener writes into and that validation, the
	 * merge and the verification job read.
	 */
	private IONSettings settings;
	private IMuleProject muleProject;
	private Text userText;
	private Text passText;
	private Text descriptionText;
	private Table propsTable;
	private Label domainAvailIconLabel;
	/**
	 * Keys and values edited in the table; mergeLocalPropsWithIonProps puts these on top of the
	 * remote properties so a local edit wins over the remote value.
	 */
	private Map<String, String> propsModifiedLocally = new HashMap<String, String>();
	private Action add;
	private Action delete;
	private Action refresh;
	private ToolBarManager toolbarManager;
	private TableViewer tv;
	/**
	 * Last availability result passed to updateIcon; it is true until the first report.
	 */
	private boolean domainOkay = true;
	private IonWizardSettings ionWizardSettings = IonWizardSettings.getInstance();
	private ComboViewer domainsCombo;
	private static final String PROJECT_SETTINGS_FILE_NAME = "org.mule.tooling.ion.wizards";
	/**
	 * When false, verifyDomainAvailability does nothing; updateCurrentProject and saveDomain clear
	 * it around their own setText calls so intermediate values never schedule a job.
	 */
	private boolean needToVerifyDomain = true;

	/**
	 * With no project, createProjectsGroup later selects the first project in the combo, if there
	 * is one.
	 */
	protected IONExportPage()
	{
		this(null);
	}

	/**
	 * Seeds the Mule version only when both the project and its server definition are non-null;
	 * otherwise settings keep their default version.
	 */
	protected IONExportPage(IMuleProject muleProject)
	{
		super("iONExportPage");
		this.muleProject = muleProject;
		settings = new IONSettings();
		if (muleProject != null)
		{
			ServerDefinition serverDefinition = muleProject.getServerDefinition();
			if (serverDefinition != null)
			{
				final String versionWithSuffix = serverDefinition.getVersionWithSuffix();
				settings.setMuleVersion(versionWithSuffix);
			}
		}
		setTitle(WINDOW_TITLE);
		setDescription(WINDOW_DESCRIPTION);
		// Runs before createControl, whose fields read their saved user, password and domains from
		// ionWizardSettings.
		this.ionWizardSettings.createProjectScope(muleProject, PROJECT_SETTINGS_FILE_NAME);
	}

	/**
	 * Building the controls fires the field listeners through their initial setText calls, and
	 * those may already mark the page complete. The page is forced incomplete afterwards, so only
	 * a later edit or project change can complete it.
	 */
	public void createControl(Composite parent)
	{
		Composite control = createToplevelControl(parent);

		setControl(control);
		setPageComplete(false);
	}

	private Composite createToplevelControl(Composite parent)
	{
		Composite control = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(1, false);

		control.setLayout(layout);

		// Order matters: the project group is built first. Its initial selection calls
		// updateCurrentProject while userText is still null, so that call only validates and does
		// not reset fields that do not exist yet.
		createProjectsGroup(control);
		createCredentialsGroup(control);
		createAppGroup(control);
		createPropertiesGroup(control);

		return control;
	}

	private void createProjectsGroup(Composite control)
	{
		Group group = new Group(control, SWT.NONE);
		group.setText("Project to deploy:");
		group.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		group.setLayout(new GridLayout(1, false));

		// Read-only combo listing the projects under the Mule root, through the tooling content
		// and label providers.
		final ComboViewer projectsComboViewer = new ComboViewer(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		final Combo combo = projectsComboViewer.getCombo();

		combo.setToolTipText("The project that will be deployed to iON");
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		projectsComboViewer.setLabelProvider(new MuleLabelProvider());
		projectsComboViewer.setContentProvider(new MuleContentProvider());

		try
		{
			projectsComboViewer.setInput(MuleRuntime.getMuleRoot());
		}
		catch (CoreException e)
		{
			// On failure the combo stays empty, so the else branch below selects nothing and no
			// project is chosen.
			MessageDialog.openError(this.getShell(), "Error", "Cannot get Mule Projects.");
		}

		projectsComboViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				updateCurrentProject(projectsComboViewer);
			}
		});

		// setSelection on the viewer notifies its selection listeners, so updateCurrentProject
		// runs for the preset project.
		if (muleProject != null)
		{
			projectsComboViewer.setSelection(new StructuredSelection(
					new IMuleProject[]
					{ muleProject }), true);
		}
		else if (combo.getItems().length > 0)
		{
			// Selecting on the raw SWT Combo does not notify the viewer's listeners, so the
			// project update is called explicitly.
			combo.select(0);
			this.updateCurrentProject(projectsComboViewer);
		}
	}

	/**
	 * Pushes the chosen project to the wizard, and getWizard must return an IONExportWizard here.
	 * It then switches the settings scope to that project, and reloads every field from the new
	 * scope if the controls exist.
	 */
	private void updateCurrentProject(ComboViewer projects)
	{
		final IStructuredSelection selection = (IStructuredSelection) projects.getSelection();
		final Object firstElement = selection.getFirstElement();
		final IONExportWizard ionExportWizard = (IONExportWizard) this.getWizard();
		ionExportWizard.updateMuleProject((IMuleProject) firstElement);
		this.ionWizardSettings.createProjectScope((IMuleProject) firstElement, PROJECT_SETTINGS_FILE_NAME);
		if (userText != null)
		{
			// Every setText below fires a modify listener. Verification stays off until all fields
			// hold the new project's values, and then it runs once.
			this.needToVerifyDomain = false;
			userText.setText(ionWizardSettings.getSavedUser());
			passText.setText(ionWizardSettings.getSavedPass());
			descriptionText.setText("");
			propsModifiedLocally.clear();
			propsTable.clearAll();
			domainsCombo.getCombo().setText("");
			domainsCombo.setInput(ionWizardSettings.getSavedDomains());
			int itemCount = domainsCombo.getCombo().getItemCount();
			if (itemCount > 0)
			{
				// Picks the last saved domain, as createDomainControls does on first build.
				domainsCombo.getCombo().select(itemCount - 1);
			}
			this.needToVerifyDomain = true;
			this.verifyDomainAvailability();
		}
		else
		{
			// Reached only during createControl, before the credential fields exist, so only page
			// completion is recomputed.
			this.validateSettings();
		}
		// Clears any status left by the previous project's verification and restores the page's
		// title and description.
		setMessage(null);
		setTitle(WINDOW_TITLE);
		setDescription(WINDOW_DESCRIPTION);
	}

	private void createCredentialsGroup(Composite control)
	{
		Group group = new Group(control, SWT.NONE);
		group.setText("Credentials");

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		group.setLayoutData(data);

		GridLayout layout = new GridLayout(2, false);
		group.setLayout(layout);

		createUsernameControls(group);
		createPasswordControls(group);
	}

	private void createUsernameControls(Group group)
	{
		String tooltip = "The user to use when authenticating with iON.";

		createLabel(group, "User:", tooltip);
		userText = createText(group, "", tooltip);
		// Each change to the user is stored in settings and in the project-scoped preferences, and
		// it triggers a fresh availability check.
		userText.addModifyListener(new TextModifyAdapter()
		{
			@Override
			public void storeSettings()
			{
				String value = userText.getText();
				settings.setUsername(value);
				ionWizardSettings.saveUser(value);
				verifyDomainAvailability();
			}

		});
		// Set after the listener is attached, so the saved user also reaches settings and the
		// check runs through the normal listener path.
		userText.setText(ionWizardSettings.getSavedUser());
	}

	private void createPasswordControls(Group group)
	{
		String tooltip = "The password for authenticating with iON.";

		createLabel(group, "Password:", tooltip);
		// Built directly rather than through createText because it needs SWT.PASSWORD to mask the
		// input.
		passText = new Text(group, SWT.PASSWORD | SWT.SINGLE | SWT.BORDER);
		passText.setToolTipText(tooltip);

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		passText.setLayoutData(data);

		passText.addModifyListener(new TextModifyAdapter()
		{
			@Override
			public void storeSettings()
			{
				final String password = passText.getText();
				settings.setPassword(password);
				ionWizardSettings.savePassword(password);
				verifyDomainAvailability();
			}
		});
		// Same listener-driven load as the user field; the saved password goes into settings and
		// into a verification run.
		passText.setText(ionWizardSettings.getSavedPass());
	}

	private void createAppGroup(Composite control)
	{
		Group group = new Group(control, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		group.setText("Domain");

		createDomainControls(group);
		createDescriptionControls(group);
	}

	/**
	 * Cancels through the job manager using the job name as family; which jobs stop depends on
	 * their belongsTo. The new job is created first and is not yet scheduled, so the cancel leaves
	 * it alone. The mutex rule then queues it behind any job that is still running.
	 */
	private void verifyDomainAvailability()
	{
		if (this.needToVerifyDomain)
		{
			VerifyDomainAvailability job = new VerifyDomainAvailability(VERIFY_DOMAIN_JOB_NAME, this);
			Job.getJobManager().cancel(VERIFY_DOMAIN_JOB_NAME);
			job.setRule(mutexRule);
			job.schedule();
		}
	}

	private void createDomainControls(Group group)
	{
		String tooltip = "The name of the new domain.";

		createLabel(group, "Domain:", tooltip);

		Composite nested = new Composite(group, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		nested.setLayout(layout);

		nested.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Editable combo with no READ_ONLY flag, so the user can type a new domain or pick a saved
		// one.
		domainsCombo = new ComboViewer(nested, SWT.DROP_DOWN | SWT.V_SCROLL);
		domainsCombo.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		String serverUrl = getIONSettings().getUrl();

		// Shows the server host after the combo, so the row reads as the domain followed by "."
		// and the host.
		createUrlLabel(nested, serverUrl);

		domainAvailIconLabel = new Label(nested, SWT.NONE);
		// A transparent placeholder reserves the status icon's space until the first verification
		// result replaces it.
		domainAvailIconLabel.setImage(transparentDescriptor.createImage());

		domainsCombo.setLabelProvider(new LabelProvider());
		domainsCombo.setContentProvider(new IStructuredContentProvider()
		{
			public void dispose()
			{
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
			{
			}

			// Ignores the input and re-reads the saved domains on every call, so
			// domainsCombo.refresh() in saveDomain picks up newly saved domains without a new
			// input.
			public Object[] getElements(Object input)
			{

				return IonWizardSettings.getInstance().getSavedDomains();
			}
		});

		// changeInput lowercases the text. Its setText fires a nested modify event that stores the
		// lowercase text and verifies it. For example, typing "MyApp" leads to setText("myapp"):
		// the nested call stores "myapp", then the outer call stores "myapp" again and schedules a
		// second check, which cancels the first.
		domainsCombo.getCombo().addModifyListener(new TextModifyAdapter()
		{
			@Override
			public void changeInput()
			{
				String originalText = domainsCombo.getCombo().getText();
				String lowercaseText = originalText.toLowerCase();
				if (!originalText.equals(lowercaseText))
				{
					domainsCombo.getCombo().setText(lowercaseText);
				}
			}

			@Override
			protected void storeSettings()
			{
				String value = domainsCombo.getCombo().getText();
				settings.setDomain(value);
				verifyDomainAvailability();
			}

		});
		domainsCombo.setInput(ionWizardSettings.getSavedDomains());
		final int itemCount = domainsCombo.getCombo().getItemCount();
		if (itemCount > 0)
		{
			domainsCombo.getCombo().select(itemCount - 1);
		}
	}

	private void createUrlLabel(Composite nested, String serverUrl)
	{
		Label label = new Label(nested, SWT.NONE);
		int serverIndex = 0;
		if (serverUrl.startsWith("http://"))
		{
			serverIndex = "http://".length();
		}
		else if (serverUrl.startsWith("https://"))
		{
			serverIndex = "https://".length();
		}
		label.setText("." + serverUrl.substring(serverIndex));
	}

	/**
	 * The description is only stored in settings. It is neither persisted nor verified.
	 */
	private void createDescriptionControls(Group group)
	{
		String tooltip = "The description of the new domain.";

		createLabel(group, "Description:", tooltip);
		descriptionText = createText(group, "", tooltip);

		descriptionText.addModifyListener(new TextModifyAdapter()
		{
			@Override
			public void storeSettings()
			{
				settings.setDescription(descriptionText.getText());
			}
		});
	}

	private void createPropertiesGroup(Composite control)
	{
		Group group = new Group(control, SWT.NONE);
		group.setText("Environment variables:");
		group.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		group.setLayout(new GridLayout(1, false));

		createPropertiesControls(group);
	}

	private void createPropertiesControls(Composite composite)
	{
		ToolBar toolbar = new ToolBar(composite, SWT.NONE);
		toolbarManager = new ToolBarManager(toolbar);

		// Adds an empty key with an empty value. The properties form a map, so a second Add while
		// an empty key exists creates no new row.
		add = new Action()
		{
			public void run()
			{
				settings.getProperties().put("", "");
				tv.refresh();
			}
		};
		add.setText("Add");
		add.setImageDescriptor(adddescriptor);
		add.setDisabledImageDescriptor(adddescriptor_disabled);

		// Removes the selected row by the text in its key column from both maps; an index of -1
		// means no row is selected and nothing happens.
		delete = new Action()
		{
			public void run()
			{
				int selIndex = propsTable.getSelectionIndex();
				if (selIndex != -1)
				{
					settings.getProperties().remove(propsTable.getItem(selIndex).getText(0));
					propsModifiedLocally.remove(propsTable.getItem(selIndex).getText(0));
					tv.refresh();
				}
			}
		};

		delete.setText("Delete");
		delete.setImageDescriptor(deletedescriptor);
		delete.setDisabledImageDescriptor(deletedescriptor_disabled);

		// Merges only when the settings are valid. Otherwise the status icon shows a warning
		// listing the setting errors, but only while verification is enabled.
		refresh = new Action()
		{
			public void run()
			{

				if (settings.isValid())
				{
					mergeLocalPropsWithIonProps();
				}
				else if (IONExportPage.this.needToVerifyDomain)
				{
					domainAvailIconLabel.setImage(IONExportPage.warningDescriptor.createImage());
					domainAvailIconLabel.setToolTipText("Please correct the following errors:\n"
							+ settings.getSettingErrorsString());
				}
			}
		};

		refresh.setText("Refresh with iOn values");
		refresh.setImageDescriptor(refreshIconDescriptor);
		refresh.setToolTipText("Merge the current properties with the properties from iON");

		toolbarManager.add(add);
		toolbarManager.add(delete);
		toolbarManager.add(refresh);
		// Forces the toolbar items to be created now that all three actions are added.
		toolbarManager.update(true);

		// Sets tv as a side effect; the actions above dereference tv only when run, which is after
		// this call.
		propsTable = createTable(composite);
	}

	private Text createText(Composite group, String content, String tooltip)
	{
		Text text = new Text(group, SWT.SINGLE | SWT.BORDER);
		text.setText(content);
		text.setToolTipText(tooltip);

		GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
		text.setLayoutData(data2);

		return text;
	}

	private Label createLabel(Composite group, String text, String tooltip)
	{
		Label label = new Label(group, SWT.NONE);
		label.setText(text);
		label.setToolTipText(tooltip);

		// Top alignment keeps each label level with the first line of its field.
		GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		data.widthHint = LABEL_WIDTH; // pixels
		label.setLayoutData(data);

		return label;
	}

	/**
	 * Each row is a KeyValuePair copy that PropsContentProvider builds from the settings' property
	 * map. Editors write back into that map and call tv.refresh(), which rebuilds all rows.
	 */
	private Table createTable(Composite parent)
	{
		tv = new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		tv.setContentProvider(new PropsContentProvider());

		Table table = (Table) tv.getControl();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 100;
		table.setLayoutData(data);

		final TableViewerColumn keyCol = new TableViewerColumn(tv, SWT.NONE);
		keyCol.getColumn().setText("Key");
		keyCol.getColumn().setWidth(200);
		keyCol.setEditingSupport(new AbstractEditingSupport(tv)
		{
			@Override
			protected void doSetValue(Object element, Object value)
			{
				// The viewer may pass the SWT Item instead of the row object; its data holds the
				// KeyValuePair.
				if (element instanceof Item)
				{
					element = ((Item) element).getData();
				}
				KeyValuePair p = (KeyValuePair) element;
				// Renames a key in both maps by removing the old key and putting the new one with
				// the old value. For example, row ("a","1") renamed to "b" leaves "b"->"1". If "b"
				// already existed, its value becomes "1" and only one row remains.
				IONExportPage.this.propsModifiedLocally.remove(p.getKey());
				IONExportPage.this.propsModifiedLocally.put((String) value, p.getValue());
				IONExportPage.this.settings.getProperties().remove(p.getKey());
				IONExportPage.this.settings.getProperties().put((String) value, p.getValue());
				IONExportPage.this.tv.refresh();
			}

			@Override
			protected Object getValue(Object element)
			{
				KeyValuePair p = (KeyValuePair) element;
				return p.getKey();
			}
		});
		keyCol.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public Image getImage(Object element)
			{
				return muleIconDescriptor.createImage();
			}

			@Override
			public String getText(Object element)
			{
				return ((KeyValuePair) element).getKey();
			}
		});
		// Orders the key column case-insensitively; ColumnViewerSorter.compare applies the current
		// direction to this result.
		ColumnViewerSorter cSorter = new ColumnViewerSorter(tv, keyCol)
		{
			@Override
			protected int doCompare(Viewer viewer, Object e1, Object e2)
			{
				KeyValuePair p1 = (KeyValuePair) e1;
				KeyValuePair p2 = (KeyValuePair) e2;
				return p1.getKey().compareToIgnoreCase(p2.getKey());
			}
		};
		// The table starts sorted ascending by key.
		cSorter.setSorter(cSorter, ColumnViewerSorter.ASC);

		final TableViewerColumn valueCol = new TableViewerColumn(tv, SWT.NONE);
		valueCol.getColumn().setText("Value");
		valueCol.getColumn().setWidth(250);
		valueCol.setEditingSupport(new AbstractEditingSupport(tv)
		{
			@Override
			protected void doSetValue(Object element, Object value)
			{
				if (element instanceof Item)
				{
					element = ((Item) element).getData();
				}
				KeyValuePair p = (KeyValuePair) element;
				// Records a value edit locally as well, so a later merge with remote properties
				// keeps it.
				IONExportPage.this.propsModifiedLocally.put(p.getKey(), (String) value);
				IONExportPage.this.settings.getProperties().put(p.getKey(), (String) value);
				IONExportPage.this.tv.refresh();
			}

			@Override
			protected Object getValue(Object element)
			{
				KeyValuePair p = (KeyValuePair) element;
				return p.getValue();
			}
		});
		valueCol.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return ((KeyValuePair) element).getValue();
			}
		});
		ColumnViewerSorter cSorter2 = new ColumnViewerSorter(tv, valueCol)
		{
			@Override
			protected int doCompare(Viewer viewer, Object e1, Object e2)
			{
				KeyValuePair p1 = (KeyValuePair) e1;
				KeyValuePair p2 = (KeyValuePair) e2;
				return p1.getValue().compareToIgnoreCase(p2.getValue());
			}
		};
		cSorter.setSorter(cSorter2, ColumnViewerSorter.ASC);

		String[] PROPS =
		{ "Key", "Value" };
		tv.setColumnProperties(PROPS);
		// The viewer input is the settings' property map; add, delete and edits change that map
		// and then refresh.
		tv.setInput(settings.getProperties());

		return table;
	}

	/**
	 * Copies each map entry into a new KeyValuePair on every call. An empty map gives an empty
	 * array, and row order comes from the active sorter rather than from the map.
	 */
	private class PropsContentProvider implements IStructuredContentProvider
	{
		@SuppressWarnings("unchecked")
		public Object[] getElements(Object inputElement)
		{
			Map<String, String> inputMap = (Map) inputElement;
			KeyValuePair[] array = new KeyValuePair[inputMap.size()];
			int i = 0;
			for (Map.Entry<String, String> prop : inputMap.entrySet())
			{
				array[i] = new KeyValuePair(prop.getKey(), prop.getValue());
				i++;
			}
			return array;
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}

	/**
	 * Completion depends only on settings.isValid(); domainOkay is not checked here.
	 */
	private void validateSettings()
	{
		setPageComplete(settings.isValid());
	}

	public IONSettings getIONSettings()
	{
		return settings;
	}

	/**
	 * Leaves propsModifiedLocally untouched, so the next merge restores the local edits.
	 */
	public void clearProperties()
	{
		settings.getProperties().clear();
		tv.refresh();
	}

	/**
	 * Replaces the property map with the remote domain's properties and then overlays the local
	 * edits. For example, remote {a=1,b=2} with local {b=5} gives {a=1,b=5}. A non-null remote
	 * description goes into descriptionText, and its listener stores it in settings.
	 */
	public void mergeLocalPropsWithIonProps()
	{
		if (settings.isValid())
		{
			IONRestService service = new IONRestService(settings);
			try
			{
				settings.getProperties().clear();
				DomainInfo domainInfo = service.getDomainInfo();
				settings.getProperties().putAll(domainInfo.getProperties());
				settings.getProperties().putAll(propsModifiedLocally);
				if (domainInfo.getDescription() != null)
				{
					descriptionText.setText(domainInfo.getDescription());
				}
				tv.refresh();

			}
			catch (JsonParseException e1)
			{
				MessageDialog.openError(this.getShell(), "Error", "A problem ocurred while parsing the json");
			}
			catch (JsonMappingException e2)
			{
				MessageDialog.openError(this.getShell(), "Error", "A problem ocurred in the json mapping");
			}
			catch (IOException e3)
			{
				MessageDialog.openError(this.getShell(), "Error", "A problem ocurred, please retry the operation");
			}
		}
	}

	/**
	 * Every modification, including those from setText in code, runs changeInput, then
	 * storeSettings, then validateSettings, in that order.
	 */
	private abstract class TextModifyAdapter implements ModifyListener
	{
		public void modifyText(ModifyEvent e)
		{
			changeInput();
			storeSettings();
			validateSettings();
		}

		/**
		 * Hook for rewriting the text before it is stored; it does nothing by default.
		 */
		protected void changeInput()
		{

		}

		protected abstract void storeSettings();
	}

	/**
	 * Row holder for the table; its setters change only this copy, never the property map.
	 */
	public class KeyValuePair
	{

		public KeyValuePair()
		{
		}

		public KeyValuePair(String key, String value)
		{
			this.key = key;
			this.value = value;
		}

		private String key;
		private String value;

		public String getKey()
		{
			return key;
		}

		public void setKey(String key)
		{
			this.key = key;
		}

		public String getValue()
		{
			return value;
		}

		public void setValue(String value)
		{
			this.value = value;
		}

	}

	/**
	 * Header clicks cycle this column from ASC to DESC to NONE. Clicking a column whose sorter is
	 * not installed, or clicking when there is no comparator, starts at ASC.
	 */
	abstract static class ColumnViewerSorter extends ViewerComparator
	{
		public static final int ASC = 1;
		public static final int NONE = 0;
		public static final int DESC = -1;

		private int direction = 0;

		private TableViewerColumn column;
		private ColumnViewer viewer;

		public ColumnViewerSorter(ColumnViewer viewer, final TableViewerColumn column)
		{
			this.column = column;
			this.viewer = viewer;
			this.column.getColumn().addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					if (ColumnViewerSorter.this.viewer.getComparator() != null)
					{
						if (ColumnViewerSorter.this.viewer.getComparator() == ColumnViewerSorter.this)
						{
							int tdirection = direction;

							if (tdirection == ASC)
							{
								setSorter(ColumnViewerSorter.this, DESC);
							}
							else if (tdirection == DESC)
							{
								setSorter(ColumnViewerSorter.this, NONE);
							}
						}
						else
						{
							setSorter(ColumnViewerSorter.this, ASC);
						}
					}
					else
					{
						setSorter(ColumnViewerSorter.this, ASC);
					}
				}
			});
		}

		/**
		 * NONE removes the header marker and the comparator. Any other direction marks this
		 * sorter's column, stores the direction on the given sorter, and shows SWT.DOWN for ASC
		 * and SWT.UP otherwise. Either branch then re-sorts the viewer.
		 */
		public void setSorter(ColumnViewerSorter sorter, int direction)
		{
			if (direction == NONE)
			{
				column.getColumn().getParent().setSortColumn(null);
				column.getColumn().getParent().setSortDirection(SWT.NONE);
				viewer.setComparator(null);
			}
			else
			{
				column.getColumn().getParent().setSortColumn(column.getColumn());
				sorter.direction = direction;

				if (direction == ColumnViewerSorter.ASC)
				{
					column.getColumn().getParent().setSortDirection(SWT.DOWN);
				}
				else
				{
					column.getColumn().getParent().setSortDirection(SWT.UP);
				}

				// Refreshes when this sorter is already installed, so the new direction is applied
				// to the rows.
				if (viewer.getComparator() == sorter)
				{
					viewer.refresh();
				}
				else
				{
					viewer.setComparator(sorter);
				}

			}
		}

		/**
		 * Multiplies by the direction. For example, doCompare returning 3 under DESC (-1) gives
		 * -3, reversing the order.
		 */
		public int compare(Viewer viewer, Object e1, Object e2)
		{
			return direction * doCompare(viewer, e1, e2);
		}

		protected abstract int doCompare(final Viewer viewer, final Object e1, final Object e2);
	}

	/**
	 * Text-cell editing where every element is editable; subclasses supply only doSetValue and
	 * getValue.
	 */
	protected abstract class AbstractEditingSupport extends EditingSupport
	{
		private CellEditor editor;

		public AbstractEditingSupport(TableViewer viewer)
		{
			super(viewer);
			this.editor = new TextCellEditor(viewer.getTable());
		}

		public AbstractEditingSupport(TableViewer viewer, CellEditor editor)
		{
			super(viewer);
			this.editor = editor;
		}

		protected boolean canEdit(Object element)
		{
			return true;
		}

		protected CellEditor getCellEditor(Object element)
		{
			return editor;
		}

		protected void setValue(Object element, Object value)
		{
			doSetValue(element, value);
			// Runs after doSetValue, and the editors above already refresh the whole viewer inside
			// doSetValue.
			getViewer().update(element, null);
		}

		protected abstract void doSetValue(Object element, Object value);
	}

	/**
	 * Rule that conflicts with and contains only itself, so jobs using this instance run one at a
	 * time, while jobs with other rules are not blocked.
	 */
	private class MutexRule implements ISchedulingRule
	{
		public boolean isConflicting(ISchedulingRule rule)
		{
			if (rule == this)
			{
				return true;
			}
			return false;
		}

		public boolean contains(ISchedulingRule rule)
		{
			if (rule == this)
			{
				return true;
			}
			return false;
		}
	}

	public Label getDomainAvailIconLabel()
	{
		return domainAvailIconLabel;
	}

	public Table getPropsTable()
	{
		return propsTable;
	}

	/**
	 * Touches SWT widgets, so it has to run on the UI thread. showErrorOnTop decides whether the
	 * tooltip also becomes the page error or the error is cleared. updateButtons makes the wizard
	 * re-query this page's state.
	 */
	public void updateIcon(Image image, String tooltip, boolean domainOkay, boolean showErrorOnTop)
	{
		domainAvailIconLabel.setImage(image);
		domainAvailIconLabel.setToolTipText(tooltip);
		this.domainOkay = domainOkay;
		if (showErrorOnTop)
		{
			this.setErrorMessage(tooltip);
		}
		else
		{
			this.setErrorMessage(null);
		}
		getContainer().updateButtons();
	}

	/**
	 * Persists the current domain and refreshes the combo so its list includes the domain.
	 * Verification is off meanwhile, and the typed text is restored afterwards because the refresh
	 * may replace it.
	 */
	public void saveDomain()
	{
		String domain = domainsCombo.getCombo().getText();
		ionWizardSettings.saveSettings(domain, 7);
		needToVerifyDomain = false;
		domainsCombo.refresh();
		domainsCombo.getCombo().setText(domain);
		needToVerifyDomain = true;
	}

	/**
	 * Returns the last value reported through updateIcon, or true if nothing has been reported
	 * yet.
	 */
	public boolean isDomainOkay()
	{
		return domainOkay;
	}
}
