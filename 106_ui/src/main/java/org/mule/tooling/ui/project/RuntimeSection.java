/*
 * Builds the "Runtime" section of a Mule project editor, with a server runtime combo and a row
 * holding a domain combo. setFormInput stores the project and calls loadFromMuleProject, which
 * uses the project kind to pick the runtime list and to decide whether the runtime combo is
 * editable, selects the current runtime, and then either collapses the domain row or fills it. A
 * domain picked in the combo is written to the project at once, may also set the runtime, reloads
 * the section and notifies extension listeners. A runtime picked in the combo is written only when
 * the part is committed, through doCommit. The widgets are built in the constructor, so they exist
 * before any input is set.
 */
package org.mule.tooling.ui.project;

import com.google.common.base.Optional;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.ServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.jface.MuleLabelProvider;
import org.mule.tooling.ui.project.extension.DomainSelectionChangeExtension;
import org.mule.tooling.ui.project.extension.DomainSelectionChangeListener;

public class RuntimeSection extends SectionPart {
    /**
     * Suffix shown after the name of a domain that the application references but that is not
     * among the workspace domain projects.
     */
    private static final String MISSING_PROJECT_MESSAGE = "(domain does not exist)";
    IMuleProject muleProject;
	ComboViewer runtimeCombo;
	private ComboViewer domainCombo;
	private Composite domainsComposite;
	/**
	 * One shared instance, so configureDomainsCombo can remove and re-add the same object; a new
	 * instance would never match the one that was registered.
	 */
	private ChangeDomainSelectionListener changeDomainSelectionListener = new ChangeDomainSelectionListener();
	/**
	 * Layout data that shows the domain row across both columns of the client grid; hiding the row
	 * uses a 0x0 size hint instead.
	 */
	private GridDataFactory domainsCompositeVisibleDataFactory = GridDataFactory.fillDefaults().grab(true, false).span(2, 1);
	boolean isMuleApplication;
	boolean isDomainProject;
	private Composite rootComposite;
	private boolean isCustomPolicyProject;
	
	/**
	 * Widgets are created here, before setFormInput, so the combos are ready when input arrives.
	 */
	public RuntimeSection(Composite parent, FormToolkit toolkit, int style){
		super(parent, toolkit, style);
		rootComposite = parent;
		createContent(getSection(), toolkit);
	}
	
	@Override
	public boolean setFormInput(Object input) {
		// The input must be an IMuleProject, or the cast throws ClassCastException.
		muleProject = (IMuleProject) input;
		loadFromMuleProject(muleProject);
		return false;
	}

	protected void loadFromMuleProject(IMuleProject muleProject) {
		// If the project is none of these three kinds, the runtime combo keeps the full server
		// list set in createServerSection.
		isMuleApplication = MuleProjectKind.APPLICATION.classifies(muleProject);
		isDomainProject = MuleProjectKind.DOMAIN.classifies(muleProject);
		isCustomPolicyProject = MuleProjectKind.CUSTOM_POLICY.classifies(muleProject);
		
		// Short-circuit: hasDefaultDomain is only queried for applications, where the adapt result
		// is an application project.
		boolean isApplicationWithDefaultDomain = isMuleApplication && ((IMuleApplicationProject)MuleProjectKind.APPLICATION.adapt(muleProject)).hasDefaultDomain();
		if(isMuleApplication){
			runtimeCombo.setInput(MuleCorePlugin.getServerManager().getServerDefinitions());
		}else if(isDomainProject){
			runtimeCombo.setInput(CoreUtils.getDomainsCapableServers());
		}else if(isCustomPolicyProject){
			runtimeCombo.setInput(CoreUtils.getPolicyCapableServers());
		}
		// The runtime of an application with a non-default domain is taken from the domain
		runtimeCombo.getCombo().setEnabled(isDomainProject || isApplicationWithDefaultDomain || isCustomPolicyProject);
		
        // If the runtime id matches no known server definition, the combo keeps its current
        // selection.
        String chosenRuntime = muleProject.getRuntimeId();
		ServerDefinition server = MuleCorePlugin.getServerManager().getServerDefinition(chosenRuntime);
		if (server != null) {
			StructuredSelection selection = new StructuredSelection(server);
			runtimeCombo.setSelection(selection);
			// Refreshing re-runs the label provider, whose "(configured in domain)" suffix depends
			// on the enabled state set just above.
			runtimeCombo.refresh();
		}
		// A result of 0 or more means the runtime is 3.5.0 or newer and supports domains; a 3.4
		// runtime gives a negative result, so the domain row is collapsed.
		boolean isDomainCapable = muleProject.getServerDefinition().compareVersionTo("3.5.0") >= 0;
		if (isDomainProject || !isDomainCapable || isCustomPolicyProject){
			// The row is collapsed to zero size rather than disposed, so a later reload can show
			// it again.
			GridDataFactory.swtDefaults().hint(0, 0).applyTo(domainsComposite);
		}else if (isMuleApplication && isDomainCapable){
			configureDomainsCombo(muleProject);
		}
		// Re-layout is needed so the changed layout data of the domain row take effect.
		rootComposite.layout();
	}

	/**
	 * Fills the domain combo, shows the row and selects the default entry, the application's
	 * domain, or a missing-domain placeholder. The entries built here are new objects, but
	 * DomainProjectInput.equals compares by value, so they match the elements already in the
	 * combo's input.
	 */
	private void configureDomainsCombo(IMuleProject muleProject) {
		try{
			loadDomainsInput(muleProject);
			domainsCompositeVisibleDataFactory.applyTo(domainsComposite);
			IMuleApplicationProject muleAppProject = (IMuleApplicationProject)muleProject;
			StructuredSelection structuredSelection;
			if(muleAppProject.hasDefaultDomain()){
				structuredSelection = new StructuredSelection(DomainProjectInput.DEFAULT);
			}else{
				IMuleDomainProject domain = null;
				try {
					domain = muleAppProject.getDomain();
				} catch (CoreException e) {
					// A failed lookup is only logged; domain stays null and the application's
					// domain name is shown as missing.
					MuleCorePlugin.logError("There was a problem fetching "+muleAppProject.getName()+"'s domain", e);
				}
				if (domain == null){
					// Equal to the placeholder that loadDomainsInput added (same name, missing
					// flag set), so the selection finds it in the list.
					structuredSelection = new StructuredSelection(DomainProjectInput.createMissing(muleAppProject.getDomainName()));
				}else{
					structuredSelection = new StructuredSelection(DomainProjectInput.create(domain));						
				}
				
			}
			// The listener is detached so that setting the selection programmatically does not change the domain
			domainCombo.removeSelectionChangedListener(getDomainComboSelectionListener());
			domainCombo.setSelection(structuredSelection);
			domainCombo.addSelectionChangedListener(getDomainComboSelectionListener());
		}catch(CoreException e){
			MuleCorePlugin.logError("There was a problem retrieving the available domain projects", e);
		}
	}

	/**
	 * A CoreException from building the domain row is logged, and the client composite is then
	 * never set on the section.
	 */
	protected void createContent(Section section, FormToolkit toolkit) {
		try {
			section.setText("Runtime");
			Composite client = toolkit.createComposite(section);
			GridLayout clientLayout = new GridLayout(2, false);
			client.setLayout(clientLayout);
			createServerSection(client);
			createDomainsSection(client);
			toolkit.paintBordersFor(client);
			section.setClient(client);
		} catch (CoreException e1) {
			MuleCorePlugin.logError("Error creating mule-project.xml editor", e1);
		}
	}

	public void createServerSection(Composite client) {

		List<ServerDefinition> runtimes = MuleCorePlugin.getServerManager().getServerDefinitions();
		GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// The same 120-pixel width as the domain label, so both combos line up.
		data.widthHint = 120;
		Label rtLabel = new Label(client, SWT.NONE);
		rtLabel.setText("Server Runtime:");
		rtLabel.setToolTipText("Choose a server runtime.");
		rtLabel.setLayoutData(data);
		runtimeCombo = new ComboViewer(client, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
		runtimeCombo.setContentProvider(new ArrayContentProvider());
		runtimeCombo.setLabelProvider(new MuleLabelProvider(){
			@Override
			public String getText(Object element) {
				// The suffix is added only while the combo is disabled, meaning an application
				// whose runtime comes from its non-default domain.
				String text = super.getText(element);
				if(!runtimeCombo.getCombo().isEnabled()){
					text += " (configured in domain)";
				}
				return text;
			}			
		});
		runtimeCombo.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Initial list of all servers; loadFromMuleProject replaces it according to the project
		// kind.
		runtimeCombo.setInput(runtimes);
		ISelectionChangedListener selectionChangeListener = new ChangeServerSelectionListener(this, client);
		runtimeCombo.addSelectionChangedListener(selectionChangeListener);
	}
	
	/**
	 * The label and combo live in their own two-column composite that spans the client grid, so
	 * hiding the composite hides both.
	 */
	public void createDomainsSection(Composite client) throws CoreException { 
		domainsComposite = new Composite(client, SWT.NONE);
        GridData gridDataDomainLabel = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gridDataDomainLabel.widthHint = 120;
        Label domainLabel = new Label(domainsComposite, SWT.NONE);
        domainLabel.setText("Domain:");
        domainLabel.setToolTipText("Choose a parent domain project.");
        domainLabel.setLayoutData(gridDataDomainLabel);
        domainCombo = new ComboViewer(domainsComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE);
        domainCombo.setContentProvider(new ArrayContentProvider());
        domainCombo.setLabelProvider(new DomainLabelProvider());
        domainCombo.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        domainCombo.addSelectionChangedListener(getDomainComboSelectionListener());
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(domainsComposite);
        // The row is visible until loadFromMuleProject decides otherwise.
        domainsCompositeVisibleDataFactory.applyTo(domainsComposite);
	}

	/**
	 * The list starts with the default entry, followed by every workspace domain project. If the
	 * application's domain is neither the default nor one of those names, a missing placeholder is
	 * appended. For example, an application referencing "shared" with no such project gets "shared
	 * (domain does not exist)" as the last entry.
	 */
	public void loadDomainsInput(IMuleProject muleProject) throws CoreException {
		List<DomainProjectInput> domainsInput = getAvailableDomains();
		IMuleApplicationProject muleAppProject = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(muleProject);
		boolean domainExists = muleAppProject.hasDefaultDomain() || domainNameExists(muleAppProject.getDomainName(), domainsInput);
		if (!domainExists){
			domainsInput.add(DomainProjectInput.createMissing(muleAppProject.getDomainName()));			
		}
		domainCombo.setInput(domainsInput);		
	}

	/**
	 * Exact, case-sensitive comparison; the default entry's name "default" is included in the
	 * check.
	 */
	private boolean domainNameExists(String domainName, List<DomainProjectInput> domainsInput) {
		for (DomainProjectInput domainProjectInput : domainsInput) {
			if (domainProjectInput.getDomainName().equals(domainName))
				return true;
		}
		return false;
	}

	private List<DomainProjectInput> getAvailableDomains() throws CoreException {
		List<IMuleDomainProject> domains = MuleRuntime.getMuleProjects(MuleProjectKind.DOMAIN);
		// One extra slot for the DEFAULT entry added first.
		List<DomainProjectInput> domainInput = new ArrayList<DomainProjectInput>(domains.size() + 1);
		domainInput.add(DomainProjectInput.DEFAULT);
		for (IMuleDomainProject domainProject : domains) {
			domainInput.add(DomainProjectInput.create(domainProject));
		}
		return domainInput;
	}

	private static String getMissingDomainName(String domainName) {
		// Joins the name and the suffix with one space, for example "shared (domain does not
		// exist)".
		return MessageFormat.format("{0} {1}",domainName,MISSING_PROJECT_MESSAGE);
	}
	
	private ChangeDomainSelectionListener getDomainComboSelectionListener() {
		return changeDomainSelectionListener ;
	}

	@Override
	public void commit(boolean onSave) {
		super.commit(onSave);
		StructuredSelection selection = (StructuredSelection) runtimeCombo.getSelection();
		ServerDefinition server = (ServerDefinition) selection.getFirstElement();
		doCommit(server);
	}

	/**
	 * A failure to change the runtime is only logged; the user sees no dialog.
	 */
	void doCommit(ServerDefinition server) {
		try {
            muleProject.changeRuntime(server.getId());
		} catch (CoreException e) {
			MuleCorePlugin.logError("There was a problem changing the runtime version for project " + this.muleProject.getName(), e);
		}
	}

	/**
	 * Every element of the domain combo is a DomainProjectInput, so the cast holds for its input
	 * lists.
	 */
	private static class DomainLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			return ((DomainProjectInput) element).getLabel();
		}
	}

	/**
	 * One entry of the domain combo: the shared default entry, an existing domain project, or a
	 * domain name with no matching project (missing).
	 */
	private static class DomainProjectInput {
		/**
		 * Has no project and the name "default"; the listener checks this name to avoid changing
		 * the runtime.
		 */
		private static final DomainProjectInput DEFAULT = new DomainProjectInput(null,"default",null, false);
		private final IMuleDomainProject project;
		private final String domainName;
		private final boolean missing;

		public static DomainProjectInput createMissing(String name) {
			return new DomainProjectInput(null, name,null, true);
		}

		public boolean isMissing() {
			return missing;
		}

		public DomainProjectInput(IMuleDomainProject project, String domainName, ServerDefinition serverDefinition, boolean missing) {
			this.project = project;
			this.domainName = domainName;
			this.missing = missing;
		}

		public static DomainProjectInput create(IMuleDomainProject domainProject) {
			return new DomainProjectInput(domainProject,domainProject.getDomainName(),domainProject.getServerDefinition(), false);
		}

		public IMuleDomainProject getProject() {
			return project;
		}

		public String getDomainName() {
			return domainName;
		}
		
        public ServerDefinition getServerDefinition() {
            return getProject() != null ? getProject().getServerDefinition() : null;
        }

		/**
		 * Missing entries read "name (domain does not exist)" and the default entry reads
		 * "default". Other entries read "domainName (projectName, runtimeLabel)", and the project
		 * name is left out when it equals the domain name. For example, domain "shared" in project
		 * "shared-domain" gives "shared (shared-domain, runtime label)".
		 */
		private String getLabel() {
			if (missing){
				return getMissingDomainName(domainName);
			}else if(this == DEFAULT){
				return getDomainName();
			}else{
				StringBuilder labelBuilder = new StringBuilder(getProject().getDomainName());
				labelBuilder.append(" ").append("(");
				if (!getProject().getDomainName().equals(getProject().getName())){
					labelBuilder.append(getProject().getName());
					labelBuilder.append(", ");
				}
				labelBuilder.append(getProject().getServerDefinition().getLabel());
				labelBuilder.append(")");
				return labelBuilder.toString();				
			}
		}

		/**
		 * Hashes the same fields that equals compares, including the server definition, which is
		 * read from the project on each call.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((domainName == null) ? 0 : domainName.hashCode());
			result = prime * result + (missing ? 1231 : 1237);
			result = prime * result + ((project == null) ? 0 : project.hashCode());
			result = prime * result + ((getServerDefinition() == null) ? 0 : getServerDefinition().hashCode());
			return result;
		}

		/**
		 * Value equality lets entries built in configureDomainsCombo select the equal elements of
		 * the combo input.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DomainProjectInput other = (DomainProjectInput) obj;
			if (domainName == null) {
				if (other.domainName != null)
					return false;
			} else if (!domainName.equals(other.domainName))
				return false;
			if (missing != other.missing)
				return false;
			if (project == null) {
				if (other.project != null)
					return false;
			} else if (!project.equals(other.project))
				return false;
			if (getServerDefinition() == null) {
				if (other.getServerDefinition() != null)
					return false;
			} else if (!getServerDefinition().equals(other.getServerDefinition()))
				return false;
			return true;
		}					
	}

	/**
	 * Applies the picked domain to the application as soon as the selection changes.
	 */
	private final class ChangeDomainSelectionListener implements ISelectionChangedListener {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			IMuleApplicationProject muleAppProject = ((IMuleApplicationProject)muleProject);
			// Reads the combo's current selection rather than the event's selection.
			DomainProjectInput domainSelection = (DomainProjectInput) ((IStructuredSelection) domainCombo.getSelection()).getFirstElement();						
			IMuleDomainProject previousDomain = null;
			try {
				// If the lookup fails, previousDomain stays null and the change is still applied.
				previousDomain = muleAppProject.getDomain();
			} catch (CoreException e) {
				MuleCorePlugin.logError("There was a problem retreiving the previous configured domain project for project: "+muleAppProject.getName(), e);
			}
			// True when the entry has no project (default or missing) or its project differs from
			// the current domain; picking the same existing domain again writes nothing.
			if(domainSelection.getProject() == null || !(domainSelection.getProject() == null || domainSelection.getProject().equals(previousDomain))){
				try{
					muleAppProject.setDomain(domainSelection.getDomainName());
					// Only an existing domain project also sets the application's runtime to the
					// domain's runtime; default and missing entries leave the runtime as it is.
					if (!domainSelection.isMissing() && !"default".equals(domainSelection.getDomainName())){
						muleAppProject.changeRuntime(domainSelection.getServerDefinition().getId());
					}
				} catch(CoreException ce){
					// Errors are shown to the user in a dialog, not only logged.
					MuleUIPlugin.openError(getSection().getShell(), ce.getStatus());	
				}finally{
					// Reloading in finally keeps both combos in step with the project even after a
					// failure; configureDomainsCombo detaches this listener while it sets the
					// selection, so the reload does not fire this method again.
					loadFromMuleProject(muleProject);
				}
			}
			// Extension listeners are notified on every selection event, including ones where the
			// project was not changed.
			postDomainSelectionChanged(event, muleAppProject, previousDomain,domainSelection);
		}
		
		private void postDomainSelectionChanged(SelectionChangedEvent event, IMuleApplicationProject muleAppProject, IMuleDomainProject previousDomain, DomainProjectInput domainSelection){
			List<DomainSelectionChangeListener> domainSelectionChangeListeners = getDomainSelectionChangeListeners();
			for (DomainSelectionChangeListener domainSelectionChangeListener : domainSelectionChangeListeners) {
				try {
					domainSelectionChangeListener.domainSelectionChanged(event, muleAppProject, Optional.fromNullable(previousDomain), domainSelection.getDomainName(), Optional.fromNullable(domainSelection.getProject()));
				} catch (Throwable e) {
					MuleUIPlugin.getDefault().logError("Unexpected error executing domain selection changed listener: " + domainSelectionChangeListener.getClass().getName(), e);
				}
			}
		}
		
		/**
		 * The listeners are collected from the registered extensions again on each call, with no
		 * caching.
		 */
		private List<DomainSelectionChangeListener> getDomainSelectionChangeListeners(){
			List<DomainSelectionChangeExtension> extensions = DomainSelectionChangeExtension.getExtensions();
			List<DomainSelectionChangeListener> listeners = new ArrayList<>(extensions.size());
			for (DomainSelectionChangeExtension extension : extensions) {
				listeners.add(extension.getListener());
			}
			return listeners;
		}
	}

}
