/*
 * Turns a Mule project into a Maven project. It gathers candidate dependencies from two sources:
 * classpath jars that carry full Maven coordinates, and declared extensions backed by Maven-based
 * external contributions. It also collects the contributed mavenize actions that apply to the
 * project. When there is anything to offer, a blocking checklist dialog with every item
 * pre-checked lets the user choose, and the chosen actions are kept along with one
 * AddDependenciesAction for the chosen dependencies. Unless the dialog is cancelled, a pom is
 * written with the default group id, the project name as artifact id and 1.0.0-SNAPSHOT as
 * version, and the kept actions then run. An IOException or CoreException is logged and yields
 * false.
 */
package org.mule.tooling.maven.ui.actions;

import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.m2.MavenResourceUtils;
import org.mule.tooling.maven.dependency.ExternalModuleMavenDependency;
import org.mule.tooling.maven.dependency.JarFileMavenDependency;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependency;
import org.mule.tooling.core.m2.dependency.PojoMavenDependencyBuilder;
import org.mule.tooling.core.m2.dependency.inspect.DefaultMavenJarfileInspector;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.IMavenModel;
import org.mule.tooling.maven.ui.MavenUIPlugin;
import org.mule.tooling.maven.ui.mavenize.MavenizeAction;
import org.mule.tooling.maven.ui.mavenize.MavenizeActionExtensionManager;
import org.mule.tooling.model.project.MuleExtension;

public class MavenizeProjectAction extends MavenProjectLifecycleAction
{
    
    /**
     * This version is used both in the model handed to actions and in the dependency written into
     * the new pom.
     */
    private static final String DEFAULT_VERSION = "1.0.0-SNAPSHOT";

    /**
     * MessageFormat pattern in which {0} is replaced by the failing action's description.
     */
    private static final String CONTRIB_EXCEPTION_MESSAGE = "There was a problem executing a third-party Mavenize contribution: \"{0}\"";

    public static MavenizeProjectAction get()
    {
        return new MavenizeProjectAction();
    }

    @Override
    protected boolean doExecute(IMuleProject muleProject, IProgressMonitor monitor)
    {
        String defaultGroupId = MavenUIPlugin.getDefault().getPreferences().getDefaultGroupId();
        // mavenModel and dep carry the same coordinates; the model feeds the dialog labels and the
        // actions, while dep is what createPomFile receives.
        IMavenModel mavenModel = new PojoMavenModel(defaultGroupId, muleProject.getName(), DEFAULT_VERSION);
        PojoMavenDependency dep = PojoMavenDependencyBuilder.newInstance()
                .withGroupId(defaultGroupId)
                .withArtifactId(muleProject.getName())
                .withVersion(DEFAULT_VERSION)
                .build();
        try
        {
            boolean result = true;
            Set<MavenDependency> newDependencies = getNewDependencies(muleProject);
            // promptToUser returns null on cancel, an empty list when there was nothing to show,
            // and otherwise the checked actions followed by an AddDependenciesAction.
            List<MavenizeAction> mavenizeActions = promptToUser(muleProject, mavenModel, newDependencies, getApplicableMavenizeActions(muleProject));
            // A cancelled dialog skips the pom and every action, yet the method still returns
            // true.
            if (mavenizeActions != null)
            {
                // The pom is written before the first action runs.
                MavenResourceUtils.createPomFile(muleProject.getKind(), muleProject.getJavaProject(), 
                                                 muleProject.getServerDefinition(), dep);
                for (MavenizeAction mavenizeAction : mavenizeActions)
                {
                    // &= evaluates its right side every time, so a failed action does not stop
                    // later ones; for example, results true, false, true give false only after all
                    // three have run.
                    result &= executeMavenizeAction(mavenizeAction, muleProject, mavenModel);
                }
            }
            return result;
        }
        catch (IOException e)
        {
            MavenUIPlugin.getDefault().logError("There was an error mavenizing project: " + muleProject.getName(), e);
            return false;
        }
        catch (CoreException e)
        {
            MavenUIPlugin.getDefault().logError("There was an error mavenizing project: " + muleProject.getName(), e);
            return false;
        }
    }

    private List<MavenizeAction> promptToUser(IMuleProject muleProject, IMavenModel mavenModel,
                                              Set<MavenDependency> newDependencies,
                                              List<MavenizeAction> mavenizeActions)
    {
        // Either collection being non-empty is enough to show the dialog; when both are empty, no
        // prompt appears and doExecute still writes the pom and returns true.
        if (newDependencies.size() + mavenizeActions.size() > 0)
        {
            CheckedTreeSelectionDialog selectionDialog = createDependenciesSelectionDialog(muleProject, mavenModel,
                                                                                           newDependencies,
                                                                                           mavenizeActions);
            selectionDialog.setTitle("Mavenizing project " + muleProject.getName());
            // Because setBlockOnOpen(true) was called, open() returns only after the dialog
            // closes, so this return code is final.
            int dialogReturn = selectionDialog.open();
            if (dialogReturn == MessageDialog.OK)
            {
                // getResult holds only the checked items; each is sorted back into an action or a
                // dependency by its type, and anything else is ignored.
                Object[] result = selectionDialog.getResult();
                // Both lists are sized to the full result, since either one could hold all of it.
                List<MavenizeAction> actions = new ArrayList<MavenizeAction>(result.length);
                List<MavenDependency> dependencies = new ArrayList<MavenDependency>(result.length);
                for (Object object : result)
                {
                    if (object instanceof MavenizeAction)
                    {
                        actions.add((MavenizeAction) object);
                    }
                    else if (object instanceof MavenDependency)
                    {
                        dependencies.add((MavenDependency) object);
                    }
                }
                // This action is added last, after every checked action, and it is added even when
                // no dependency was checked.
                actions.add(new AddDependenciesAction(dependencies));
                return actions;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return Collections.emptyList();
        }
    }

    private boolean executeMavenizeAction(MavenizeAction mavenizeAction, IMuleProject muleProject,
                                          IMavenModel mavenModel)
    {
        try
        {
            return mavenizeAction.execute(muleProject, mavenModel);
        }
        catch (Throwable e)
        {
            // Throwable is caught so that any failure in contributed code, errors included, is
            // logged with the action's description and counted as false instead of ending the loop
            // in doExecute.
            String message = MessageFormat.format(CONTRIB_EXCEPTION_MESSAGE, mavenizeAction
                    .getDescription(muleProject, mavenModel));
            MavenUIPlugin.getDefault().logError(message, e);
        }
        return false;
    }

    /**
     * @param muleProject
     * @return a {@link List} of {@link MavenizeAction} instances for a
     *         {@link IMuleProject}
     */
    private List<MavenizeAction> getApplicableMavenizeActions(IMuleProject muleProject)
    {
        List<MavenizeAction> mavenizeActions = new ArrayList<MavenizeAction>();
        // Each registered action decides through applies whether it is offered, and the manager's
        // order becomes the order of actions in the dialog input.
        for (MavenizeAction mavenizeActionExtension : MavenizeActionExtensionManager.getInstance()
                .getMavenizeActions())
        {
            if (mavenizeActionExtension.applies(muleProject))
            {
                mavenizeActions.add(mavenizeActionExtension);
            }
        }
        return mavenizeActions;
    }

    /**
     * @param muleProject
     * @return a new {@link Set} of {@link MavenDependency} instances that need
     *         to be added to the pom.xml
     * @throws CoreException
     * @throws IOException
     */
    private Set<MavenDependency> getNewDependencies(IMuleProject muleProject)
            throws CoreException, IOException
    {
        Set<MavenDependency> mavenizedMuleExtensions = getMavenizedMuleExtensions(muleProject);
        Set<MavenDependency> mavenizedClasspathLibs = getMavenizedClasspathLibs(muleProject);
        // The union view is copied into a new HashSet, so the result does not follow later changes
        // to the two source sets, and a dependency found in both collapses to one entry under
        // MavenDependency equality.
        Sets.SetView<MavenDependency> unionView = Sets.union(mavenizedClasspathLibs, mavenizedMuleExtensions);
        Set<MavenDependency> newDependencies = Sets.newHashSet(unionView.iterator());
        return newDependencies;
    }

    /**
     * @param muleProject
     * @param mavenModel
     * @param newDependencies
     * @param mavenizeActions
     * @return a {@link CheckedTreeSelectionDialog} with checkboxes to select
     *         the different mavenize actions to perform
     */
    private CheckedTreeSelectionDialog createDependenciesSelectionDialog(
                                                                         IMuleProject muleProject,
                                                                         IMavenModel mavenModel,
                                                                         Set<MavenDependency> newDependencies,
                                                                         List<MavenizeAction> mavenizeActions)
    {
        // Actions come first and dependencies after them, all in one flat list.
        List<Object> input = new ArrayList<Object>(mavenizeActions);
        input.addAll(newDependencies);

        // A null parent shell is passed; row labels come from MavenDependencyLabelProvider, and
        // ArrayTreeContentProvider shows the flat array.
        CheckedTreeSelectionDialog selectionDialog = new CheckedTreeSelectionDialog(null,
                                                                                    new MavenDependencyLabelProvider(
                                                                                                                     muleProject,
                                                                                                                     mavenModel),
                                                                                    new ArrayTreeContentProvider());
        selectionDialog.setMessage("Select which of the following actions to perform:");
        selectionDialog.setBlockOnOpen(true);
        Object[] inputArray = input.toArray(new Object[input.size()]);
        selectionDialog.setInput(inputArray);
        // The same array serves as input and as initial selection, so every item starts checked
        // and the user unticks whatever should be skipped.
        selectionDialog.setInitialSelections(inputArray);
        return selectionDialog;
    }

    /**
     * @param projectDecorator
     * @return a {@link Set} of {@link MavenDependency} instances for the
     *         classpath jars that carry valid Maven metadata
     * @throws CoreException
     * @throws IOException
     */
    private Set<MavenDependency> getMavenizedClasspathLibs(IMuleProject projectDecorator)
            throws CoreException, IOException
    {
        // Raw entries are used as declared rather than resolved, and an entry for which CoreUtils
        // yields no file is skipped.
        IClasspathEntry[] rawClasspath = projectDecorator.getJavaProject().getRawClasspath();
        Set<MavenDependency> newDependencies = Sets.newHashSet();
        for (IClasspathEntry entry : rawClasspath)
        {
            File fileForClasspathEntry = CoreUtils.getFileForClasspathEntry(entry, projectDecorator.getJavaProject());
            if (fileForClasspathEntry != null)
            {
                // try-with-resources closes each jar after inspection; a file that cannot be
                // opened as a jar throws IOException, which ends the scan and makes doExecute log
                // the error and return false.
                try (JarFile jarFile = new JarFile(fileForClasspathEntry);)
                {
                    if (DefaultMavenJarfileInspector.hasMavenMetadata(jarFile))
                    {
                        JarFileMavenDependency dependency = JarFileMavenDependency.from(jarFile);
                        // A jar that has metadata but lacks a coordinate, or has an empty one, is
                        // left out.
                        if (isValidDependency(dependency))
                        {
                            newDependencies.add(dependency);
                        }
                    }
                }
            }
        }
        return newDependencies;
    }

    /**
     * @param projectDecorator
     * @return a {@link Set} of {@link MavenDependency} instances for the
     *         declared {@link MuleExtension} instances which are Maven based
     */
    private Set<MavenDependency> getMavenizedMuleExtensions(IMuleProject projectDecorator)
    {
        List<MuleExtension> declaredExtensions = projectDecorator.getDeclaredExtensions();
        // The set is sized for every declared extension, which is the most it can receive.
        Set<MavenDependency> newDependencies = Sets.newHashSetWithExpectedSize(declaredExtensions.size());
        Map<String, ExternalContributionMuleModule> externalContributionsMappedByUniqueId = MuleCorePlugin
                .getModuleContributionManager().getExternalContributionsMappedById(projectDecorator.getServerDefinition());
        for (MuleExtension muleExtension : declaredExtensions)
        {
            // The lookup uses the extension's qualifier as key; an extension with no matching
            // contribution, or with one that is not Maven based, adds nothing.
            ExternalContributionMuleModule module = externalContributionsMappedByUniqueId
                    .get(muleExtension.getQualifier());
            if (module != null && MavenResourceUtils.isMavenBased(module))
            {
                newDependencies.add(ExternalModuleMavenDependency.from(module));
            }
        }
        return newDependencies;
    }

    /**
     * Returns true only when groupId, artifactId and version are all non-null and non-empty; for
     * example, org.example, util and an empty version give false, as does a null dependency.
     */
    private boolean isValidDependency(JarFileMavenDependency dependency)
    {
        if (dependency != null)
        {
            String groupId = dependency.getGroupId();
            String artifactId = dependency.getArtifactId();
            String version = dependency.getVersion();
            if (groupId != null && artifactId != null && version != null)
            {
                return !groupId.isEmpty() && !artifactId.isEmpty() && !version.isEmpty();
            }
        }
        return false;
    }

    /**
     * Holds the three coordinates handed to the actions and the labels; as an inner class, each
     * instance also keeps a reference to the enclosing action.
     */
    private class PojoMavenModel implements IMavenModel
    {

        private String groupId;
        private String artifactId;
        private String version;

        PojoMavenModel(String groupId, String artifactId, String version)
        {
            this.groupId = groupId;
            this.artifactId = artifactId;
            this.version = version;
        }

        @Override
        public String getGroupId()
        {
            return groupId;
        }

        @Override
        public String getArtifactId()
        {
            return artifactId;
        }

        @Override
        public String getVersion()
        {
            return version;
        }

    }

    /**
     * Shows the dialog input, an Object[], as a flat list: getElements casts it back, and no
     * element has children or a parent.
     */
    private class ArrayTreeContentProvider implements ITreeContentProvider
    {
        
        @Override
        public void dispose()
        {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }

        @Override
        public Object[] getElements(Object inputElement)
        {
            // The input must be the Object[] set in createDependenciesSelectionDialog; any other
            // input type throws ClassCastException.
            return (Object[]) inputElement;
        }

        @Override
        public Object[] getChildren(Object parentElement)
        {
            return null;
        }

        @Override
        public Object getParent(Object element)
        {
            return null;
        }

        @Override
        public boolean hasChildren(Object element)
        {
            return false;
        }

    }

    /**
     * Labels the dialog rows: a dependency as "Add dependency: group:artifact:version" (for
     * example org.example:util:2.1), an action by its description for this project and model, and
     * anything else as an empty string.
     */
    private class MavenDependencyLabelProvider extends LabelProvider
    {
        private IMuleProject muleProject;
        private IMavenModel mavenModel;

        public MavenDependencyLabelProvider(IMuleProject muleProject, IMavenModel mavenModel)
        {
            this.muleProject = muleProject;
            this.mavenModel = mavenModel;

        }

        @Override
        public String getText(Object element)
        {
            String description = "";
            if (element instanceof MavenDependency)
            {
                MavenDependency dependency = (MavenDependency) element;
                description = "Add dependency: " + dependency.getGroupId() + ":" + dependency.getArtifactId() + ":"
                        + dependency.getVersion();
            }
            else if (element instanceof MavenizeAction)
            {
                MavenizeAction mavenizeAction = (MavenizeAction) element;
                description = mavenizeAction.getDescription(muleProject, mavenModel);
            }
            return description;
        }
    }
}
