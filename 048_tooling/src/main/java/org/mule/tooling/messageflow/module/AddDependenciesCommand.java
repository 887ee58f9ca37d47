/*
 * GEF command that brings the libraries a flow node needs into its Mule project. Data mapper nodes
 * only get a mappings source folder in application projects. Other nodes look up their external
 * contributions. If the project hasn't declared a matching extension, a runtime-compatible module
 * is added, and the user may be asked how to choose when several versions fit. Nodes with no
 * contribution, or none compatible, are handed to a dependency manager. Execute does nothing when
 * no project was resolved.
 */
package org.mule.tooling.messageflow.module;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.commands.Command;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.dependencymanagement.DependencyManager;
import org.mule.tooling.core.dependencymanagement.EclipseDependencyManager;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.ModuleContributionManager;
import org.mule.tooling.core.module.MultipleCompatibleContributionsDecisionStrategy;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.preferences.ExternalContributionVersionChoosingState;
import org.mule.tooling.ui.widgets.CoolMessageDialogWithToggle;

@SuppressWarnings("restriction")
public class AddDependenciesCommand extends Command
{
    private static final String CHOOSE_VERSION_DIALOG_TOGGLE_MESSAGE = "Remember my decision";

	private static final String CHOOSE_VERSION_DIALOG_MESSAGE_FORMAT = "There are multiple versions available for %s, which one should you use?";

	private static final String CHOOSE_VERSION_DIALOG_TITLE = "Select a version...";

	/**
	 * Base for three consecutive custom button ids (179, 180, 181) given to the version dialog;
	 * they must stay distinct from IDialogConstants.CANCEL_ID and -1, which are checked first.
	 */
	private static final int A_COOL_NUMBER = 179;

	private static final int CODE_USE_NEWEST = A_COOL_NUMBER;

	private static final int CODE_USE_OLDEST = A_COOL_NUMBER + 1;

	private static final int CODE_CHOOSE_MANUALLY = A_COOL_NUMBER + 2;

	/**
	 * Null when the editor-based constructor found no flow editor or project, which turns execute
	 * into a no-op.
	 */
	private IMuleProject muleProject;
    private MessageFlowNode flowNode;
	private ModuleContributionManager moduleContributionManager;

    /**
     * Takes the project from the flow editor of the active editor, if any.
     */
    public AddDependenciesCommand(MessageFlowNode node) 
    {
        // Each step must succeed for any field to be set; otherwise all three fields, node
        // included, stay null.
        IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        if (activeEditor instanceof MultiPageMessageFlowEditor)
        {
        	MultiPageMessageFlowEditor editor = (MultiPageMessageFlowEditor) activeEditor;
        	MessageFlowEditor messageFlowEditor = editor.getFlowEditor();
        	if (messageFlowEditor != null)
        	{
        		IMuleProject muleProject = messageFlowEditor.getMuleProject();
        		if (muleProject != null)
        		{
        			this.muleProject = muleProject;
        			this.flowNode = node;
        			this.moduleContributionManager = ModuleContributionManager.instance();
        		}
        	}
        }
    }
    
    public AddDependenciesCommand(IMuleProject muleProject, MessageFlowNode node)
	{
		// Uses the shared ModuleContributionManager instance; the three-argument form lets a
		// caller supply another manager.
		this(muleProject, node, ModuleContributionManager.instance());
	}

	public AddDependenciesCommand(IMuleProject muleProject, MessageFlowNode node, ModuleContributionManager moduleContributionManager) 
	{
		this.muleProject = muleProject;
		this.flowNode = node;
		this.moduleContributionManager = moduleContributionManager;
	}

    @Override
	public boolean canExecute()
	{
        // Defers to the GEF default, which returns true.
        return super.canExecute();
    };

    @Override
    public void execute() {
        
        if (muleProject == null) {
            return;
        }
        
        // Data mapper nodes need no library; they only need the mappings folder.
        if (!CoreUtils.isDataMapper(flowNode)) {
            doExecute();
        } else {
            ensureMappingsFolderExists();
        }
        
        
    }

    private void doExecute() {
    	// The name of the first module is used as the extension name for the whole list.
    	List<ExternalContributionMuleModule> modulesFromNode = CoreUtils.getExternalContributionsFrom(flowNode, moduleContributionManager);
    	if (!modulesFromNode.isEmpty())
    	{
    		MuleExtension muleExtension = CoreUtils.findExtensionByMatchingName(muleProject.getDeclaredExtensions(), modulesFromNode.get(0).getName());
    		// An extension already declared under that name means nothing is added and no fallback
    		// runs.
    		if (muleExtension == null)
    		{
    			// Narrows the candidates to those that suit the project's server runtime version.
    			Collection<ExternalContributionMuleModule> compatibleModules = CoreUtils.selectCompatibleModules(modulesFromNode, this.muleProject.getServerDefinition().getVersion());
    			if (!compatibleModules.isEmpty())
    			{
    				try
    				{
    					// A single compatible module is used directly; with several,
    					// pickBestVersion decides and returns null on cancel, in which case
    					// nothing is added.
    					ExternalContributionMuleModule contribution = compatibleModules.size() > 1 ? pickBestVersion(muleProject, compatibleModules) : compatibleModules.iterator().next();
    					if (contribution != null)
    					{
    						muleProject.addMuleExtension(contribution);
    					}
    				}
    				catch (CoreException e)
    				{
    					// The failure is only logged; the command still completes.
    					MuleCorePlugin.logError(MessageFormat.format("There was an error adding {0} dependencies", modulesFromNode.get(0).getName()), e);
    				}
    			}
    			else
    			{
    				// Contributions exist but none fit this runtime, so the provided-dependency
    				// route is used instead.
    				addProvidedDependency();
    			}
    		}
    	}
    	else
    	{
    		addProvidedDependency();
    	}
    }

	private void addProvidedDependency()
	{
		List<DependencyManager> dependencyManagers = CoreUtils.getDependencyManagersFor(this.muleProject);
		// The first manager registered for the project wins; with none, an Eclipse dependency
		// manager is created.
		DependencyManager dependencyManager = dependencyManagers.isEmpty() ? new EclipseDependencyManager() : dependencyManagers.get(0);
		dependencyManager.addDependency(this.flowNode, this.muleProject);
	}

    private void ensureMappingsFolderExists() {
        
        // Only application projects have a data mappings folder, so other kinds are skipped.
        if (!MuleProjectKind.APPLICATION.classifies(muleProject)) {
            return;
        }

        IMuleApplicationProject muleAppProject = (IMuleApplicationProject) MuleProjectKind.APPLICATION.adapt(muleProject);
        if (!muleAppProject.getDataMappingsFolder().exists()) {
            createMappingsFolder(muleAppProject);
        }
    }
    
    private void createMappingsFolder(IMuleApplicationProject muleAppProject) {
        try {
            // Creates the mappings folder in the underlying Eclipse project, registers it as a
            // source folder, and then refreshes the project so the change is visible.
            CoreUtils.prepareFolder(muleProject.getJavaProject().getProject(), "mappings");
            ProjectClasspathUtils.ensureFolderIsASourceFolder(muleAppProject, muleAppProject.getDataMappingsFolder());
            muleProject.refresh();
        } catch (JavaModelException e) {
            // Only JavaModelException is caught; it is logged as an error status under the
            // messageflow plugin id.
            MuleCorePlugin.getLog().log(new Status(IStatus.ERROR, "org.mule.tooling.messageflow", "There was an error adding the mappings folder to " + muleProject.getName(), e));
        }
    }

    /**
     * Select and return the connector module that best suits the target runtime version from a given
     * collection of modules.
     * <p/>
     * If the preference "external_contribution_version_choosing" is set with the
     * prompt value, a modal dialog with three buttons will pop.
     * 
     * @param project
     * @param modulesFromNode
     * @return the chosen module, or null if the user cancelled
     */
    protected ExternalContributionMuleModule pickBestVersion(IMuleProject project, Collection<ExternalContributionMuleModule> modulesFromNode)
	{

        String serverVersion = project.getServerDefinition().getVersion();
		IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
		// The stored choice decides whether the user is asked or a remembered strategy applies.
		ExternalContributionVersionChoosingState choosingState = ExternalContributionVersionChoosingState.fromPreference(preferenceStore, "external_contribution_version_choosing");

        MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> decisionStrategy;

		// User hasn't made a decision yet
		if (ExternalContributionVersionChoosingState.PROMPT.equals(choosingState))
		{
			decisionStrategy = promptToUserForAction(modulesFromNode, preferenceStore);
		}
		else
		{
			// A remembered NEWEST, OLDEST or CHOOSE state supplies its strategy without showing a
			// dialog.
			decisionStrategy = choosingState.getDecisionStrategy();
		}

		// A null strategy means the dialog was cancelled, so no module is chosen.
		return decisionStrategy != null ? CoreUtils.pickModuleForRuntimeVersion(modulesFromNode, serverVersion, decisionStrategy) : null;
    }

    private MultipleCompatibleContributionsDecisionStrategy<ExternalContributionMuleModule> promptToUserForAction(Collection<ExternalContributionMuleModule> modulesFromNode, IPreferenceStore preferenceStore)
	{
		// The name from the first module is shown in the dialog message.
		String connectorName = modulesFromNode.iterator().next().getName();

		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		String message = String.format(CHOOSE_VERSION_DIALOG_MESSAGE_FORMAT, connectorName);
		// Labels and ids are index-aligned, so the first label returns CODE_USE_NEWEST, and so on.
		String[] dialogButtonLabels = new String[] { ExternalContributionVersionChoosingState.NEWEST.label(), ExternalContributionVersionChoosingState.OLDEST.label(), ExternalContributionVersionChoosingState.CHOOSE.label() };
		int[] dialogButtonIds = new int[] { CODE_USE_NEWEST, CODE_USE_OLDEST, CODE_CHOOSE_MANUALLY };

		// The default button is index 2, the manual choice, and the remember toggle starts
		// unchecked.
		MessageDialogWithToggle messageDialog = new CoolMessageDialogWithToggle(workbenchWindow.getShell(), CHOOSE_VERSION_DIALOG_TITLE, null, message, MessageDialog.QUESTION, dialogButtonLabels, dialogButtonIds, 2, CHOOSE_VERSION_DIALOG_TOGGLE_MESSAGE, false);

		int result = messageDialog.open();
		// Cancel, or a -1 return, counts as no decision and nothing is stored.
		if (IDialogConstants.CANCEL_ID == result || -1 == result)
		{
			return null;
		}

		ExternalContributionVersionChoosingState choosingState;
		switch (result)
		{
			case CODE_USE_NEWEST:
				choosingState = ExternalContributionVersionChoosingState.NEWEST;
				break;
			case CODE_USE_OLDEST:
				choosingState = ExternalContributionVersionChoosingState.OLDEST;
				break;
			case CODE_CHOOSE_MANUALLY:
				choosingState = ExternalContributionVersionChoosingState.CHOOSE;
				break;
			default:
				// Only reachable if the dialog returns an id outside the three supplied.
				throw new RuntimeException("Unknown dialog return code: " + result);
		}

		// Records the chosen option as an analytics event before any preference is saved.
		AnalyticsRecordsFactory.single("CONNECTOR_VERSION_DIALOG", new String[] { "option", choosingState.toString() }).track();

		// Persisted only when the toggle is checked; later calls then skip the dialog through the
		// stored state.
		if (messageDialog.getToggleState())
		{
			preferenceStore.setValue("external_contribution_version_choosing", choosingState.preferenceValue());
		}

		return choosingState.getDecisionStrategy();
	}
}
