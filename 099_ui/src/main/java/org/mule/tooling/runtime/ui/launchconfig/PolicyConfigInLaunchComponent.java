/*
 * Builds a launch-configuration panel with three parts: a checkbox table of custom policy projects
 * that the Up and Down buttons reorder, a checkbox tree of Mule domains and applications, and a
 * policy variables editor below them. initializeFrom reads the checked names, the per-policy
 * variable maps and the saved order from the launch configuration. It then rearranges
 * customPolicyProjects, checks the matching rows, and loads variables from each checked policy's
 * YAML plus a synthetic "All" policy. performApply writes the checked names, the deployed XML file
 * names, the variable maps and the positional order back. createControl must run before
 * initializeFrom, performApply or setPropertyChangeListener, because those use the viewers,
 * listeners and variables component it creates.
 */
package org.mule.tooling.runtime.ui.launchconfig;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.mule.policies.model.Configuration;
import org.mule.policies.model.Policy;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleCustomPolicyProject;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.runtime.policy.config.MulePolicy;
import org.mule.tooling.runtime.policy.config.MulePolicyVariable;
import org.mule.tooling.runtime.policy.config.YamlToMulePolicy;
import org.mule.tooling.ui.jface.MuleLabelProvider;
import org.mule.tooling.ui.launchConfiguration.extensible.LaunchConfigPartExtension;
import org.mule.tooling.ui.utils.FormLayoutUtils;
import org.mule.tooling.ui.widgets.tree.FullSelectionContainerCheckedTreeViewer;
import org.mule.tooling.utils.Pair;

public class PolicyConfigInLaunchComponent implements LaunchConfigPartExtension {

	/**
	 * Property name of the event sent to propertyChangeListener after an Up or Down click moves a
	 * policy.
	 */
	private static final String ORDER_CHANGED = "Order changed";
	/**
	 * Also the input array of policyProjectsViewer, so swapPolicy reorders it in place and the
	 * array order is both the displayed order and the order saveOrder numbers.
	 */
	private IMuleProject[] customPolicyProjects;
	private IMuleProject[] muleProjects;
	/**
	 * Keyed by Mule project name; getFromApi reads the left of each pair as an API name and the
	 * right as an API version.
	 */
	private Map<String, List<Pair<String, String>>> apis;
	/**
	 * Panel created in createControl; composite() makes every section a child of it, so it must be
	 * set before any section is built.
	 */
	private Composite parent;
	private CheckboxTreeViewer muleProjectsViewer;
	private CheckboxTableViewer policyProjectsViewer;
	private IPropertyChangeListener propertyChangeListener;
	/**
	 * Shared with the variables component and the policy check listener; performApply saves its
	 * per-project maps as launch attributes.
	 */
	private PolicyPropertyData propertyData = new PolicyPropertyData();
	private PolicyVariablesInputComponent policyVariables;
	private CheckedStatePropertyListener policyListener;
	private CheckedStatePropertyListener projectListener;
	/**
	 * Saved variable map per policy project name plus "All", read from launch attributes of the
	 * same name; handed to the policy check listener and used as saved values when YAML variables
	 * are loaded.
	 */
	private Map<String, Map<String, String>> projectsVariables = new HashMap<String, Map<String, String>>();

	@Override
	public Control createControl(Composite parent) {
		// Both project lists are loaded before any widget because the viewers take them as input
		// while being built.
		customPolicyProjects = getPolicyProjects();
		muleProjects = getMuleProjects();
		this.parent = new Composite(parent, SWT.NONE);
		Control createComponents = createComponents(this.parent);
		return createComponents;
	}

	/**
	 * On CoreException this logs and returns an empty array, so the dialog still opens with an
	 * empty tree.
	 */
	private IMuleProject[] getMuleProjects() {
		try {
			return MuleRuntime.getMuleProjects();
		} catch (CoreException e) {
			MuleCorePlugin.logError("Cannot retrieve list of Mule projects to display in the run configuration dialog", e);
			return new IMuleProject[0];
		}
	}

	private IMuleProject[] getPolicyProjects() {
		try {
			return MuleRuntime.getMuleProjects(MuleProjectKind.CUSTOM_POLICY).toArray(new IMuleProject[0]);
		} catch (CoreException e) {
			MuleCorePlugin.logError("Cannot retrieve list of Mule projects to display in the run configuration dialog", e);
			return new IMuleProject[0];
		}
	}

	/**
	 * configurationPropertiesComposite must run before the listeners are made, since both receive
	 * policyVariables, which it creates. propertyChangeListener is passed at its value at this
	 * moment; setPropertyChangeListener later pushes a new one to each listener.
	 */
	private Control createComponents(Composite parent) {
		parent.setLayout(FormLayoutUtils.formLayout(10, 10));

		Composite customPoliciesProjects = createCustomPoliciesProjectsComposite();

		Composite muleProjects = createMuleProjectsComposite();
		Composite configurationProperties = configurationPropertiesComposite();

		// The policy section takes the left half, ending 20 pixels short of the middle, with its
		// bottom aligned to the tree section. The tree section starts at the middle, and the
		// properties section spans the full width below the policy section.
		FormLayoutUtils.attach(customPoliciesProjects).top().left().right(50, 20).alignBottom(muleProjects);
		FormLayoutUtils.attach(muleProjects).top().left(50, 0).right();
		FormLayoutUtils.attach(configurationProperties).topFrom(customPoliciesProjects, 10).left().right();
		policyListener = new PolicyCheckStateListener(projectsVariables, policyVariables, propertyChangeListener, propertyData);
		policyProjectsViewer.addCheckStateListener(policyListener);
		projectListener = new ProjectCheckedStatePropertyListener(policyVariables);
		muleProjectsViewer.addCheckStateListener(projectListener);
		return parent;
	}

	private Composite configurationPropertiesComposite() {
		Composite composite = composite();
		Label label = label(composite, "Configuration Properties:");
		policyVariables = new PolicyVariablesInputComponent(composite, SWT.NONE, propertyData, this);
		FormLayoutUtils.attach(label).top().left();
		FormLayoutUtils.attach(policyVariables).topFrom(label, 5).left().right().bottom();
		return composite;
	}

	private Composite createCustomPoliciesProjectsComposite() {
		Composite composite = composite();

		Label label = label(composite, "API Custom Policy Projects:");
		final Button up = button(composite, "Up");
		up.setEnabled(false);
		final Button down = button(composite, "Down");
		down.setEnabled(false);
		// Wrapped by policyProjectsViewer below; the button handlers read its selection index to
		// know which row to move.
		final Table table = new Table(composite, SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);
		down.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Example with 3 rows and row 1 selected: newIndex is 2, which is below 3, so rows
				// 1 and 2 swap, and Down is then disabled because 2 is not below 2.
				int selectionIndex = table.getSelectionIndex();
				int newIndex = selectionIndex + 1;
				if (newIndex < table.getItemCount()) {
					swapPolicy(selectionIndex, newIndex);
					up.setEnabled(true);
					if (propertyChangeListener != null) {
						propertyChangeListener.propertyChange(new PropertyChangeEvent(this, ORDER_CHANGED, null, null));
					}
				}

				// Down stays enabled only while the new position is not the last row.
				down.setEnabled(newIndex < table.getItemCount() - 1);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		up.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Example with row 1 selected: newIndex is 0, the rows swap, and Up is then
				// disabled because the moved row is now first.
				int selectionIndex = table.getSelectionIndex();
				int newIndex = selectionIndex - 1;
				if (newIndex >= 0) {
					swapPolicy(selectionIndex, newIndex);
					down.setEnabled(true);
					if (propertyChangeListener != null) {
						propertyChangeListener.propertyChange(new PropertyChangeEvent(this, ORDER_CHANGED, null, null));
					}
				}
				up.setEnabled(newIndex != 0);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		// Selecting a row disables Up on the first row and Down on the last row, matching the
		// range limits the button handlers enforce.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem item = (TableItem) e.item;

				// Checkbox toggles don't change the selected row, so the buttons stay as they are
				if (e.detail != SWT.CHECK) {
					int index = table.indexOf(item);
					up.setEnabled(index != 0);
					down.setEnabled(index < table.getItemCount() - 1);
				}
			}
		});

		FormLayoutUtils.attach(label).left().top();
		FormLayoutUtils.attach(up).topFrom(label, 5).alignLeft(down).right();
		FormLayoutUtils.attach(down).topFrom(up, 0).right();
		FormLayoutUtils.attach(table).topFrom(label, 5).left().rightFrom(down, 3).bottom();
		policyProjectsViewer = new CheckboxTableViewer(table);
		policyProjectsViewer.setContentProvider(ArrayContentProvider.getInstance());
		policyProjectsViewer.setLabelProvider(new MuleLabelProvider());
		// The array itself is the input, so swapping its entries and refreshing the viewer
		// reorders the rows without new input.
		policyProjectsViewer.setInput(customPolicyProjects);

		return composite;
	}

	/**
	 * Used by the buttons and by reOrderPolicies. It exchanges two entries only when both indexes
	 * lie inside the array; otherwise nothing changes and the viewer is not refreshed.
	 */
	private void swapPolicy(int selectionIndex, int newIndex) {
		boolean selectionInRange = selectionIndex >= 0 && selectionIndex < customPolicyProjects.length;
		boolean newInRange = newIndex >= 0 && newIndex < customPolicyProjects.length;
		if (selectionInRange && newInRange) {
			IMuleProject selectedProject = customPolicyProjects[selectionIndex];
			customPolicyProjects[selectionIndex] = customPolicyProjects[newIndex];
			customPolicyProjects[newIndex] = selectedProject;
			policyProjectsViewer.refresh();
		}
	}

	private Composite createMuleProjectsComposite() {
		Composite composite = composite();

		Label label = label(composite, "Mule domains/projects to launch:");
		// A ContainerCheckedTreeViewer propagates a check on a domain to its children, and marks
		// the domain grayed when only some children are checked.
		Tree tree = new Tree(composite, SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);
		FormLayoutUtils.attach(label).left().top();
		// Preferred height fits five rows plus top and bottom borders; for example, an item height
		// of 20 and border width of 1 give 102 pixels.
		FormLayoutUtils.attach(tree).topFrom(label, 5).right().left().preferredHeight(tree.getItemHeight() * 5 + tree.getBorderWidth() * 2);
		ContainerCheckedTreeViewer muleProjectsViewer = new FullSelectionContainerCheckedTreeViewer(tree);
		muleProjectsViewer.setAutoExpandLevel(CheckboxTreeViewer.ALL_LEVELS);
		muleProjectsViewer.setContentProvider(new MuleProjectsContentProvider());
		muleProjectsViewer.setLabelProvider(new MuleLabelProvider() {
			@Override
			public String getText(Object element) {
				// The shown text uses the Java project name, while the domain label compares the
				// Mule project name with its domain name. A domain named after itself reads
				// "(domain)"; otherwise the domain name is shown in the suffix.
				if (element instanceof IMuleProject) {
					String name = ((IMuleProject) element).getJavaProject().getProject().getName();
					if (element instanceof IMuleApplicationProject || element instanceof IMuleCustomPolicyProject) {
						return name;
					}
					if (element instanceof IMuleDomainProject) {
						IMuleDomainProject domainProject = (IMuleDomainProject) element;
						if (domainProject.getName().equals(domainProject.getDomainName())) {
							return name + " (domain)";
						} else {
							return name + " (domain = " + domainProject.getDomainName() + ")";
						}
					}
				}
				return super.getText(element);
			}
		});
		muleProjectsViewer.setInput(muleProjects);
		// The cast holds because ContainerCheckedTreeViewer is a CheckboxTreeViewer;
		// getProjectsChecked and initializeFrom use this field.
		this.muleProjectsViewer = (CheckboxTreeViewer) muleProjectsViewer;
		return composite;
	}

	private Label label(Composite parent, String text) {
		Label newLabel = new Label(parent, SWT.NONE);
		newLabel.setText(text);
		return newLabel;
	}

	private Button button(Composite parent, String text) {
		Button newButton = new Button(parent, SWT.PUSH);
		newButton.setText(text);
		return newButton;
	}

	private Composite composite() {
		// Uses the parent field rather than an argument, so every section becomes a sibling inside
		// the panel's form layout.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(FormLayoutUtils.formLayout());
		return composite;
	}

	@Override
	public void runPreLaunchConfigActions(ILaunchConfiguration configuration) {

	}

	@Override
	public void runPostLaunchConfigActions(ILaunchConfiguration configuration) {

	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// The API map is rebuilt on each initialize from muleProjects, so config files changed
			// since the last load are picked up.
			apis = getApis();
			// Clearing both shared maps keeps values from a previously shown configuration from
			// leaking into this one.
			propertyData.clear();
			projectsVariables.clear();
			List<String> muleProjectNames = configuration.getAttribute("mule-project-names", new ArrayList<String>());
			List<String> policyProjectNames = configuration.getAttribute("mule-policy-names", new ArrayList<String>());
			// Order is restored before rows are checked so that the table already shows the saved
			// sequence.
			reOrderPolicies(configuration);
			// "All" is added so its shared variable map is read too; getProjects keeps only names
			// that resolve to a project.
			policyProjectNames.add("All");
			getVariablesForAllProjects(policyProjectNames, configuration);
			muleProjectsViewer.setCheckedElements(getProjects(muleProjectNames));
			IMuleProject[] policyProjects = getProjects(policyProjectNames);
			policyProjectsViewer.setCheckedElements(policyProjects);
			// The policy projects are loaded after checking so that only the checked ones
			// contribute YAML variables.
			loadFromYamls(policyProjects);
			policyVariables.getTableViewer().refresh();
		} catch (CoreException exception) {
			MuleCorePlugin.logError("Problem while initializing policy configs", exception);
		} catch (IOException e) {
			MuleCorePlugin.logError("Problem while initializing policy configs", e);

		}
	}

	/**
	 * Reads the 1-based "order" value that saveOrder stored for each project and swaps slot j with
	 * slot order-1. Example: for [A,B,C] with A=2 and B=1, j=0 swaps A into slot 1, giving
	 * [B,A,C]; at j=1, A's order matches its slot, so nothing moves. An order outside the array is
	 * ignored by swapPolicy, and an unparsable one is printed while the project keeps its place.
	 */
	private void reOrderPolicies(ILaunchConfiguration configuration) {
		for (int j = 0; j < customPolicyProjects.length; j++) {
			try {
				Map<String, String> map = configuration.getAttribute(customPolicyProjects[j].getName(), new HashMap());
				String order = map.get("order");
				if (order != null) {
					int i = Integer.parseInt(order) - 1;
					if (i != j) {
						swapPolicy(j, i);
					}
				}

			} catch (NumberFormatException | CoreException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Each project is cast to a custom policy project, so callers pass only policy projects. A
	 * policy whose parse returns null or reports errors adds no variables. The saved map passed
	 * alongside may be null when the name was never read.
	 */
	private void loadFromYamls(IMuleProject[] projects) throws IOException {
		YamlToMulePolicy yamlParser = new YamlToMulePolicy();
		// load variables from yamls files
		for (IMuleProject project : projects) {
			IMuleCustomPolicyProject policyProject = (IMuleCustomPolicyProject) project;
			Policy mulePolicy = yamlParser.getPolicyVariables(policyProject);
			if (mulePolicy != null && !yamlParser.hasErrors(policyProject)) {
				propertyData.addProjectVars(project.getName(), mulePolicy, projectsVariables.get(project.getName()));
			}
		}
		// The synthetic "All" policy is always added last, with the saved "All" values.
		Policy defaultPolicy = getDefaultVariables();
		propertyData.addProjectVars("All", defaultPolicy, projectsVariables.get("All"));

	}

	/**
	 * A missing attribute yields a new empty map, so every listed name ends up with a non-null
	 * entry in projectsVariables.
	 */
	private void getVariablesForAllProjects(List<String> policyProjectNames, ILaunchConfiguration configuration) throws CoreException {
		for (String policyProjectName : policyProjectNames) {
			Map<String, String> projectVariables = configuration.getAttribute(policyProjectName, new HashMap());
			projectsVariables.put(policyProjectName, projectVariables);
		}
	}

	private IMuleProject[] getProjects(List<String> projectNames) {
		// Names are resolved lazily and unresolvable ones are dropped by the notNull filter; the
		// rest keep the order of the name list.
		Collection<IMuleProject> muleProjects = Collections2.filter(Lists.transform(projectNames, new Function<String, IMuleProject>() {

			@Override
			public IMuleProject apply(String projectName) {
				return CoreUtils.getMuleProject(projectName);
			}
		}), Predicates.notNull());
		IMuleProject[] projectsArray = new IMuleProject[muleProjects.size()];
		return muleProjects.toArray(projectsArray);
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Tree and table have separate overloads of getProjectsChecked because their viewer types
		// differ.
		List<String> muleProjectsChecked = getProjectsChecked(muleProjectsViewer);
		List<String> policyProjectsChecked = getProjectsChecked(policyProjectsViewer);
		configuration.setAttribute("mule-project-names", muleProjectsChecked);
		configuration.setAttribute("mule-policy-names", policyProjectsChecked);
		// saveOrder must run after savePropertiesMap: it reads back each project's just-written
		// map and adds "order", whereas the reverse order would let the property maps replace
		// those order entries.
		saveDeployedPoliciesNames(configuration, policyProjectsChecked);
		savePropertiesMap(configuration);
		saveOrder(configuration, policyProjectsChecked);
	}

	/**
	 * Resolves each checked policy name to its project and records the name of its selected XML
	 * file, keeping the checked order.
	 */
	private void saveDeployedPoliciesNames(ILaunchConfigurationWorkingCopy configuration, List<String> policyProjectsChecked) {
		List<String> policiesDeployed = new ArrayList<String>(policyProjectsChecked.size());
		for (String policyProject : policyProjectsChecked) {
			IMuleProject muleProject = CoreUtils.getMuleProject(policyProject);
			policiesDeployed.add(((IMuleCustomPolicyProject) muleProject).getSelectedXmlFile().getName());
		}
		configuration.setAttribute("deployed-policy", policiesDeployed);
	}

	/**
	 * Numbers every policy project in current array order from 1, checked or not. For example,
	 * [B,A,C] stores B=1, A=2, C=3, which reOrderPolicies reads back.
	 */
	private void saveOrder(ILaunchConfigurationWorkingCopy configuration, List<String> policyProjectsChecked) {
		int order = 1;
		for (IMuleProject policyProject : customPolicyProjects) {
			try {
				Map<String, String> vars = configuration.getAttribute(policyProject.getName(), new HashMap());
				vars.put("order", Integer.toString(order));
				order++;
				configuration.setAttribute(policyProject.getName(), vars);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes one launch attribute per key of the property data map, each holding that project's
	 * variable map; "All" is saved the same way.
	 */
	private void savePropertiesMap(ILaunchConfigurationWorkingCopy configuration) {
		Set<Entry<String, Map<String, String>>> variables = propertyData.getPropertiesForProjectMap().entrySet();
		for (Entry<String, Map<String, String>> variableMap : variables) {
			Map<String, String> projectMap = variableMap.getValue();
			configuration.setAttribute(variableMap.getKey(), projectMap);
		}
	}

	/**
	 * Keeps only IMuleProject elements and returns their names in the viewer's checked-element
	 * order.
	 */
	private List<String> getProjectsChecked(CheckboxTreeViewer projects) {
		List<String> projectsChecked = new ArrayList<>();
		Object[] checkedElements = projects.getCheckedElements();
		for (Object project : checkedElements) {
			if (project instanceof IMuleProject) {
				projectsChecked.add(((IMuleProject) project).getName());
			}
		}
		return projectsChecked;
	}

	private List<String> getProjectsChecked(CheckboxTableViewer projects) {
		List<String> projectsChecked = new ArrayList<>();
		for (Object project : projects.getCheckedElements()) {
			if (project instanceof IMuleProject) {
				projectsChecked.add(((IMuleProject) project).getName());
			}
		}
		return projectsChecked;
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	/**
	 * Builds the "All" policy. apiName and apiVersionName take the first API found in the checked
	 * Mule projects, or a parenthesised placeholder when none exists. Three boolean endpoint flags
	 * follow, each with its default value given in its description.
	 */
	private Policy getDefaultVariables() {
		MulePolicy defaultPolicy = new MulePolicy();
		List<Configuration> config = new ArrayList<Configuration>();
		List<String> apiNames = getFromApi(true);
		List<String> apiVersions = getFromApi(false);
		String apiValue = apiNames.isEmpty() ? "(apiName)" : apiNames.get(0);
		String apiVersionValue = apiVersions.isEmpty() ? "(apiVersionName)" : apiVersions.get(0);
		config.add(new MulePolicyVariable("apiName", apiValue, "string"));
		config.add(new MulePolicyVariable("apiVersionName", apiVersionValue, "string"));
		MulePolicyVariable isHttpEndpoint = new MulePolicyVariable("isHttpEndpoint", "true", "boolean");
		isHttpEndpoint.setDescription("isHttpEndpoint default value: true");
		config.add(isHttpEndpoint);
		MulePolicyVariable isWsdlEndpoint = new MulePolicyVariable("isWsdlEndpoint", "false", "boolean");
		isWsdlEndpoint.setDescription("isWsdlEndpoint default value: false");
		config.add(isWsdlEndpoint);
		MulePolicyVariable isRamlEndpoint = new MulePolicyVariable("isRamlEndpoint", "false", "boolean");
		isRamlEndpoint.setDescription("isRamlEndpoint default value: false");
		config.add(isRamlEndpoint);
		defaultPolicy.setConfiguration(config);
		return defaultPolicy;
	}

	/**
	 * With names true it returns distinct API names; with false it returns every version,
	 * duplicates included, so the two lists can differ in length. For example, pairs (a,1),(a,2)
	 * give names [a] and versions [1,2].
	 */
	public List<String> getFromApi(boolean names) {
		List<String> retval = new ArrayList<String>();
		List<Pair<String, String>> apiList = getApisChecked();
		// getApisChecked returns a new list every time, so this branch is always taken.
		if (apiList != null) {

			for (Pair<String, String> api : apiList) {
				if (names) {
					String name = api.getLeft();
					if (!retval.contains(name)) {
						retval.add(name);
					}
				} else
					retval.add(api.getRight());
			}
			return retval;
		}
		return retval;
	}

	/**
	 * Concatenates the API pairs of the checked tree projects in checked order. It looks them up
	 * in the map filled by initializeFrom, so that call must come first; checked projects without
	 * APIs add nothing.
	 */
	public List<Pair<String, String>> getApisChecked() {
		List<Pair<String, String>> apis = new ArrayList<Pair<String, String>>();
		List<String> projectsChecked = getProjectsChecked(muleProjectsViewer);
		for (String project : projectsChecked) {
			List<Pair<String, String>> apiList = this.apis.get(project);
			if (apiList != null) {
				apis.addAll(apiList);
			}
		}
		return apis;
	}

	public IPropertyChangeListener getPropertyChangeListener() {
		return propertyChangeListener;
	}

	/**
	 * Forwards the listener to both check listeners and the variables component, all of which
	 * exist only after createControl.
	 */
	public void setPropertyChangeListener(IPropertyChangeListener propertyChangeListener) {
		this.propertyChangeListener = propertyChangeListener;
		projectListener.setPropertyListener(propertyChangeListener);
		policyListener.setPropertyListener(propertyChangeListener);
		policyVariables.setPropertyChangeListener(propertyChangeListener);
	}

	/**
	 * Scans the members of each project's Mule apps folder and keeps the API pair of each config
	 * file that has one. Projects with no such file get no entry, and a project whose folder
	 * cannot be read is logged and skipped.
	 */
	public Map<String, List<Pair<String, String>>> getApis() {
		Map<String, List<Pair<String, String>>> apis = new HashMap<String, List<Pair<String, String>>>();
		for (IMuleProject muleProject : muleProjects) {
			try {
				IResource[] configFiles;
				configFiles = muleProject.getMuleAppsFolder().members();
				for (IResource configFile : configFiles) {
					if (MuleResourceUtils.isConfigFile(configFile)) {
						Pair<String, String> api = MuleResourceUtils.getApiName(configFile);
						if (api != null) {
							List<Pair<String, String>> apiList = apis.get(muleProject.getName());
							if (apiList == null)
								apiList = new ArrayList<Pair<String, String>>();
							apiList.add(api);
							apis.put(muleProject.getName(), apiList);
						}
					}
				}
			} catch (CoreException e) {
				MuleCorePlugin.logError("Can't find mule config files. Project: " + muleProject.getName(), e);
				e.printStackTrace();
			}

		}
		return apis;
	}

	@Override
	public void dispose() {

	}

	/**
	 * Presents an IMuleProject array as a tree of domains and their child projects; every element
	 * it receives is cast to IMuleProject.
	 */
	private static final class MuleProjectsContentProvider implements ITreeContentProvider {

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

		@Override
		public void dispose() {

		}

		@Override
		public boolean hasChildren(Object element) {
			// Only domains can have children; a failed lookup is logged and treated as childless.
			IMuleProject muleProject = (IMuleProject) element;
			if (MuleProjectKind.DOMAIN.classifies(muleProject)) {
				try {
					return ((IMuleDomainProject) MuleProjectKind.DOMAIN.adapt(muleProject)).getChildProjects().size() > 0;
				} catch (CoreException e) {
					MuleCorePlugin.logError("Cannot get projects for domain " + muleProject.getName(), e);
					return false;
				}
			}
			return false;
		}

		@Override
		public Object getParent(Object element) {
			// An application on a non-default domain reports its domain project, looked up by
			// domain name; everything else is top level and returns null.
			IMuleProject muleProject = (IMuleProject) element;
			if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
				IMuleApplicationProject muleAppProject = (IMuleApplicationProject) muleProject;
				if (!muleAppProject.hasDefaultDomain()) {
					return CoreUtils.getMuleProject(muleAppProject.getDomainName());
				}
			}
			return null;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			IMuleProject[] allMuleProjects = (IMuleProject[]) inputElement;
			// Top level shows domains and applications on the default domain; the rest appear under their domain
			List<IMuleProject> filteredMuleProjects = new ArrayList<IMuleProject>();
			// Projects that are neither applications nor domains, such as custom policy projects,
			// are left out of the tree entirely.
			for (IMuleProject muleProject : allMuleProjects) {
				if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
					IMuleApplicationProject muleAppProject = (IMuleApplicationProject) muleProject;
					if (muleAppProject.hasDefaultDomain()) {
						filteredMuleProjects.add(muleProject);
					}
				} else if (MuleProjectKind.DOMAIN.classifies(muleProject)) {
					filteredMuleProjects.add(muleProject);
				}
			}
			return filteredMuleProjects.toArray();
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			// Returns a domain's child projects; non-domains and failed lookups give null.
			IMuleProject muleProject = (IMuleProject) parentElement;
			if (MuleProjectKind.DOMAIN.classifies(muleProject)) {
				try {
					return ((IMuleDomainProject) MuleProjectKind.DOMAIN.adapt(muleProject)).getChildProjects().toArray();
				} catch (CoreException e) {
					MuleCorePlugin.logError("Cannot get domains for muleProject " + muleProject.getName(), e);
					return null;
				}
			}
			return null;
		}
	}
}
