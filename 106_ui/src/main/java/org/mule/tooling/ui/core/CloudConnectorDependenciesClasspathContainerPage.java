/*
 * Builds the Eclipse wizard page that lets a user put Anypoint Connector dependency containers on
 * a Java project's classpath, or swap an existing one for another. JDT first calls initialize, and
 * setSelection when editing, before createControl, which picks one of three views. It shows a
 * notice for projects that are not Mule projects, a warning when a dependency manager exists, or
 * otherwise a filtered table of modules not yet on the classpath. Table listeners fill the shared
 * currentSelection set. getNewContainers and getSelection then turn that set into classpath
 * container entries.
 */
package org.mule.tooling.ui.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension2;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.dependencymanagement.DependencyManager;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.ModuleContributionManager;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.ExternalMuleUserLibraryClasspathContainer;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.MuleUIPlugin;

public class CloudConnectorDependenciesClasspathContainerPage extends WizardPage implements IClasspathContainerPage, IClasspathContainerPageExtension, IClasspathContainerPageExtension2 {

	private CheckboxTableViewer extensionsTableViewer;
	private Button showOnlyLatestVersion;
	/**
	 * Modules the user has chosen, filled only by the table listeners and read by getNewContainers
	 * and getSelection. Being a HashSet, a repeated add keeps one copy and the iteration order is
	 * not fixed.
	 */
	private Set<ExternalContributionMuleModule> currentSelection = new HashSet<ExternalContributionMuleModule>();
	private IMuleProject muleProject;
	/**
	 * Set by setSelection; when non-null the page is in edit mode, which makes the table
	 * single-select with no checkboxes.
	 */
	private IClasspathEntry classpathEntryToEdit;
	/**
	 * The project's existing classpath entries from initialize; filterAlreadySelected reads them
	 * to hide modules already added.
	 */
	private IClasspathEntry[] currentEntries;

	public CloudConnectorDependenciesClasspathContainerPage() {
		super("Anypoint Connector Dependency Libraries", "Anypoint Connector Dependencies", null);
		// The page is complete from the start, so Finish works with nothing chosen; an empty
		// selection simply yields no new containers.
		setPageComplete(true);
	}

	@Override
	public void initialize(IJavaProject project, IClasspathEntry[] currentEntries) {
		this.currentEntries = currentEntries;
		try {
			// If this throws, muleProject stays null, so createControl shows the Studio-only
			// notice and getNewContainers returns an empty array.
			muleProject = MuleRuntime.create(project.getProject());
		} catch (CoreException e) {
			MuleUIPlugin.getDefault().logError("Error getting the project for this wizard page", e);
		}
	}

	@Override
	public void createControl(Composite parent) {
		setDescription(isEditMode() ? "Select a library the library you want to change your current selection to."
				: "Select which Anypoint Connector dependencies you want to add to the project classpath");
		if (muleProject != null) {
			List<DependencyManager> dependencyManagers = CoreUtils.getDependencyManagersFor(muleProject);
			// The module table is offered only when the project has no dependency manager;
			// otherwise the warning names just the first manager in the list.
			if (dependencyManagers == null || dependencyManagers.isEmpty()) {
				Composite composite = createTable(parent);
				setControl(composite);
			} else {
				Composite composite = createWarningLabel(parent, dependencyManagers.get(0));
				setControl(composite);
			}
		} else {
			final CLabel notMuleProjectLabel = new CLabel(parent, SWT.CENTER);
			notMuleProjectLabel.setText("It is only possible to add Anypoint Connectors to Studio-based projects.");
			notMuleProjectLabel.setImage(getWarningIcon());
			GridDataFactory.fillDefaults().applyTo(notMuleProjectLabel);
			setControl(notMuleProjectLabel);
		}
	}

	private Composite createWarningLabel(Composite tableComposite, DependencyManager dependencyManager) {
		Composite composite = new Composite(tableComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		final CLabel warningLabel = new CLabel(composite, SWT.LEFT | SWT.WRAP);
		warningLabel.setImage(getWarningIcon());
		String dependencyManagerName = dependencyManager.getName();
		warningLabel.setText(new StringBuilder("Your project manages dependencies via ").append(dependencyManagerName)
				.append(". In order to add dependencies \n").append("to the project, please do it through your project's ")
				.append(dependencyManagerName).append(" configuration.").toString());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(warningLabel);
		return composite;
	}

	private Image getWarningIcon() {
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
	}

	private Composite createTable(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		composite.setLayoutData(gridData);
		composite.setLayout(new GridLayout(1, false));

		// Candidates are modules with a design-time jar, minus those already reachable through the
		// project's container entries.
		List<ExternalContributionMuleModule> newExtLibraries = filterAlreadySelected(ModuleContributionManager.instance()
				.getExternalModulesWithDesignTimeJar());
		if (newExtLibraries.size() > 0) {
			Label ccLabel = new Label(composite, SWT.NONE);
			ccLabel.setText("Connector dependencies for:");
			ccLabel.setLayoutData(new GridData());
			// Without SWT.CHECK the edit-mode table has no checkboxes, and the row selection alone
			// decides the replacement module.
			int style = isEditMode() ? SWT.NONE : SWT.CHECK;
			Table extensionsTable = new Table(composite, style | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE);
			extensionsTable.setHeaderVisible(false);
			gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			gridData.horizontalAlignment = GridData.FILL;
			gridData.grabExcessHorizontalSpace = true;
			gridData.verticalAlignment = SWT.FILL;
			gridData.grabExcessVerticalSpace = true;
			extensionsTable.setLayoutData(gridData);
			extensionsTable.setLayout(new GridLayout(1, false));
			// Rows are twice the font height
			extensionsTable.addListener(SWT.MeasureItem, new Listener() {
				@Override
				public void handleEvent(Event event) {
					event.height = (int) (event.gc.getFontMetrics().getHeight() * 2);
				}
			});

			showOnlyLatestVersion = new Button(composite, SWT.CHECK);
			showOnlyLatestVersion.setText("Show only latest versions");
			// The checkbox and the filter both start as true, so the first rendering already
			// matches the box's state.
			showOnlyLatestVersion.setSelection(true);
			final LatestVersionFilter tableFilter = new LatestVersionFilter(true);

			showOnlyLatestVersion.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button button = (Button) e.widget;
					boolean showOnlyLatest = button.getSelection();
					tableFilter.setShowOnlyLatestVersion(showOnlyLatest);
					// refresh re-runs the filter over the input, so toggling the box shows or
					// hides older versions immediately.
					extensionsTableViewer.refresh();
				}
			});

			extensionsTableViewer = new CheckboxTableViewer(extensionsTable);
			extensionsTableViewer.addFilter(tableFilter);
			extensionsTableViewer.setLabelProvider(new ExtensionsTableLabelProvider());
			extensionsTableViewer.setContentProvider(new ArrayContentProvider());
			extensionsTableViewer.setComparator(new ExtensionsTableComparator());
			// The filter receives this list as its parent element and compares versions only when
			// it is an ArrayList. With any other list type it would hide every module while the
			// latest-only box is checked.
			extensionsTableViewer.setInput(newExtLibraries);
			if (isEditMode()) {
				// In edit mode each selection change replaces the whole selection with the newly
				// selected module.
				extensionsTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						ISelection selection = event.getSelection();
						if(selection instanceof StructuredSelection) {
							StructuredSelection structuredSelection = (StructuredSelection) selection;
							Object firstElement = structuredSelection.getFirstElement();
							if(firstElement instanceof ExternalContributionMuleModule) {
								handleSingleSelection((ExternalContributionMuleModule)firstElement);
							}
						}
					}
				});
			} else {
				// Double-clicking a row flips its checkbox; handleDoubleClick updates
				// currentSelection itself rather than waiting on the check listener.
				extensionsTableViewer.addDoubleClickListener(new IDoubleClickListener() {
					@Override
					public void doubleClick(DoubleClickEvent event) {
						ISelection selection = event.getSelection();
						if(selection instanceof StructuredSelection) {
							StructuredSelection structuredSelection = (StructuredSelection) selection;
							Object firstElement = structuredSelection.getFirstElement();
							if(firstElement instanceof ExternalContributionMuleModule) {
								if(event.getSource() instanceof CheckboxTableViewer) {
									handleDoubleClick((ExternalContributionMuleModule)firstElement, (CheckboxTableViewer)event.getSource());
								}
							}
						}
					}
				});
				// Clicking a checkbox adds the module to the selection or removes it.
				extensionsTableViewer.addCheckStateListener(new ICheckStateListener() {
					@Override
					public void checkStateChanged(CheckStateChangedEvent event) {
						Object element = event.getElement();
						if(element instanceof ExternalContributionMuleModule) {
							if(event.getSource() instanceof CheckboxTableViewer) {
								handleCheckChange((ExternalContributionMuleModule)element, event.getChecked());
							}
						}
					}
				});
			}
		} else {
			// Reached when no module remains to add; extensionsTableViewer and
			// showOnlyLatestVersion stay null in that case.
			Label ccLabel = new Label(composite, SWT.NONE);
			ccLabel.setText("No more Cloud Connector dependency libraries to add. Click 'Finish' to continue.");
			ccLabel.setLayoutData(new GridData());
		}
		return composite;
	}

	private boolean isEditMode() {
		if(classpathEntryToEdit != null) {
			return true;
		}
		return false;
	}

	/**
	 * Copies the candidate list, then removes every module that CoreUtils maps from each container
	 * entry's path; non-container entries such as libraries or source folders are skipped. For
	 * example, with candidates A, B and C and one container whose path resolves to B, the result
	 * is A and C. The loop relies on initialize having stored currentEntries.
	 */
	private List<ExternalContributionMuleModule> filterAlreadySelected(List<ExternalContributionMuleModule> externalModulesWithDesignTimeJar) {
		List<ExternalContributionMuleModule> newElements = new ArrayList<ExternalContributionMuleModule>(externalModulesWithDesignTimeJar);
		for(IClasspathEntry currentEntry : currentEntries) {
			if(currentEntry.getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
				List<ExternalContributionMuleModule> externalModulesFromContainerIPath = CoreUtils.getExternalModulesFromContainerIPath(currentEntry.getPath(), externalModulesWithDesignTimeJar);
				newElements.removeAll(externalModulesFromContainerIPath);
			}
		}
		return newElements;
	}

	/**
	 * Uses the table's first selected item, inverts its checkbox and records the new state; with
	 * no selected item nothing changes.
	 */
	private void handleDoubleClick(ExternalContributionMuleModule element, CheckboxTableViewer viewer) {
		TableItem[] tableItems = viewer.getTable().getSelection();
		if(tableItems != null && tableItems.length > 0) {
			TableItem tableItem = tableItems[0];
			boolean checked = !tableItem.getChecked();
			tableItem.setChecked(checked);
			handleCheckChange(element, checked);
		}
	}

	/**
	 * Clearing first keeps the selection to at most one module, which getSelection depends on in
	 * edit mode.
	 */
	private void handleSingleSelection(ExternalContributionMuleModule firstElement) {
		currentSelection.clear();
		handleCheckChange(firstElement, true);
	}

	private void handleCheckChange(ExternalContributionMuleModule element, boolean checked) {
		if(checked){
			currentSelection.add(element);
		} else {
			currentSelection.remove(element);
		}
	}

	/**
	 * Renders the table's single column as the module's icon, falling back to the default library
	 * icon, plus a text label; other columns get nothing.
	 */
	private static class ExtensionsTableLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex == 0 && element instanceof ExternalContributionMuleModule) {
				ExternalContributionMuleModule externalContributionMuleModule = (ExternalContributionMuleModule) element;
				Image image = externalContributionMuleModule.getIconImage();
				return (image != null) ? image : MuleImages.DEFAULT_MULE_LIB_ICON;
			} else {
				return null;
			}
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (columnIndex == 0 && element instanceof ExternalContributionMuleModule) {
				ExternalContributionMuleModule externalContributionMuleModule = (ExternalContributionMuleModule) element;
				// For a module named X with version 1.2 and minimum version 3.5, the label becomes
				// "X [version 1.2, ESB version 3.5+]"; with an empty minimum it is "X [version
				// 1.2]".
				String label = externalContributionMuleModule.getName() + " [version " + externalContributionMuleModule.getVersion();
				String minimumVersion = externalContributionMuleModule.getMinimumVersion();
				if (StringUtils.isNotEmpty(minimumVersion)) {
					label = label + ", ESB version " + minimumVersion + "+";
				}
				label = label + "]";
				return label;
			} else {
				return null;
			}
		}
	}

	/**
	 * Orders modules by name using case-sensitive String.compareTo, so versions of one module sit
	 * together; other elements use the default ordering.
	 */
	private static class ExtensionsTableComparator extends ViewerComparator {
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			if (e1 instanceof ExternalContributionMuleModule && e2 instanceof ExternalContributionMuleModule && e1 != null && e2 != null) {
				return ((ExternalContributionMuleModule) e1).getName().compareTo(((ExternalContributionMuleModule) e2).getName());
			}
			return super.compare(viewer, e1, e2);
		}
	}

	/**
	 * Returns one container entry per selected module, built from the path of an
	 * ExternalMuleUserLibraryClasspathContainer, in the set's iteration order. A page without a
	 * Mule project returns an empty array and records no analytics.
	 */
	@Override
	public IClasspathEntry[] getNewContainers() {
		if(muleProject == null) {
			return new IClasspathEntry[0];
		}
		// The tracked value is the string "true" when the user chose nothing and "false"
		// otherwise.
		AnalyticsRecordsFactory.single("ADD_CONNECTORS_DEPENDENCIES_DIALOG", "actionTaken", currentSelection.isEmpty() + "").track();
		IClasspathEntry[] classpathEntries = new IClasspathEntry[currentSelection.size()];
		int i=0;
		for(ExternalContributionMuleModule module : currentSelection){
			classpathEntries[i++] = JavaCore.newContainerEntry(new ExternalMuleUserLibraryClasspathContainer(module).getPath());
		}
		return classpathEntries;
	}

	@Override
	public boolean finish() {
		return true;
	}

	/**
	 * Returns an entry for an arbitrary member of the selection, or null when nothing is selected;
	 * in edit mode the set holds at most one module.
	 */
	@Override
	public IClasspathEntry getSelection() {
		IClasspathEntry classpathEntry = null;
		for(ExternalContributionMuleModule module : currentSelection){
			classpathEntry = JavaCore.newContainerEntry(new ExternalMuleUserLibraryClasspathContainer(module).getPath());
			break;
		}
		return classpathEntry;
	}

	@Override
	public void setSelection(IClasspathEntry containerEntry) {
		classpathEntryToEdit = containerEntry;
	}
}
