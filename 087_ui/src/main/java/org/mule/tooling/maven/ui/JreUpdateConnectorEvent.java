/*
 * Listens to Java model change events and reacts when a project's raw classpath now has a
 * different JRE container entry. In that case it collects the project's external Mule modules
 * whose extension models do not list the project's compiler compliance and opens
 * JreUpdateConnectorDialog for them. elementChanged walks the delta tree recursively: a delta with
 * any classpath flag is examined, otherwise its children are visited when F_CHILDREN is set.
 * projectClasspathMap keeps the last raw classpath seen per project and is the only state carried
 * between events, so a project's first event only records its classpath.
 */
package org.mule.tooling.maven.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.JavaRuntime;
import org.mule.tooling.client.api.ToolingRuntimeClient;
import org.mule.tooling.client.api.artifact.dsl.DslSyntaxResolver;
import org.mule.tooling.client.api.extension.model.ExtensionModel;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.tooling.ToolingClientHelper;
import org.mule.tooling.core.utils.ExtensionModelLoadException;
import org.mule.tooling.core.utils.ExtensionModelLoaderUtils;
import org.mule.tooling.core.utils.Tuple;
import org.mule.tooling.maven.ui.dependency.MuleModuleToUpdate;
import org.mule.tooling.maven.ui.properties.ModuleDependency;
import org.mule.tooling.ui.properties.IDependency;
import org.mule.tooling.ui.properties.dependencies.DependencyUtils;

public class JreUpdateConnectorEvent implements IElementChangedListener {

    /**
     * Last raw classpath seen per project; it is rewritten on each getConnectorsToUpdate call for
     * a non-null project, whether or not a dialog follows.
     */
    private Map<IJavaProject, IClasspathEntry[]> projectClasspathMap;

    public JreUpdateConnectorEvent() {
        this.projectClasspathMap = new HashMap<>();
    }

    /**
     * The given map is used directly, letting a caller seed earlier classpaths so the first event
     * can already be compared.
     */
    public JreUpdateConnectorEvent(Map<IJavaProject, IClasspathEntry[]> projectClasspathMap) {
        this.projectClasspathMap = projectClasspathMap;
    }

    @Override
    public void elementChanged(ElementChangedEvent event) {
        IJavaElementDelta delta = event.getDelta();
        try {
            // JavaModelException is logged together with the delta text instead of leaving the
            // listener.
            processDelta(delta);
        } catch (JavaModelException e) {
            MuleCorePlugin.logError("There was an error while processing a Java event: \n" + delta.toString(), e);
        }
    }

    private void processDelta(IJavaElementDelta delta) throws JavaModelException {
        // Classpath flags are tested first; a delta matching them is handled here and its children
        // are not visited, even if F_CHILDREN is also set.
        if (hasFlag(delta, IJavaElementDelta.F_RESOLVED_CLASSPATH_CHANGED | IJavaElementDelta.F_CLASSPATH_CHANGED
                | IJavaElementDelta.F_CLASSPATH_REORDER | IJavaElementDelta.F_REMOVED_FROM_CLASSPATH
                | IJavaElementDelta.F_ADDED_TO_CLASSPATH)) {
            IJavaElement changedElement = delta.getElement();
            // The instanceof check also skips elements whose getJavaProject returns null.
            if (changedElement.getJavaProject() instanceof IJavaProject) {
                IJavaProject project = (IJavaProject) changedElement.getJavaProject();
                //Prompts the user if any of the connectors are incompatible
                List<MuleModuleToUpdate> extensions = getConnectorsToUpdate(project);
                // A dialog opens only when at least one module is incompatible.
                if (!extensions.isEmpty()) {
                    JreUpdateConnectorDialog.open(extensions, project);
                }
            }

        } else if (hasFlag(delta, IJavaElementDelta.F_CHILDREN)) {
            processChildren(delta);
        }
    }

    private void processChildren(IJavaElementDelta delta) throws JavaModelException {
        for (IJavaElementDelta childDelta : delta.getAffectedChildren()) {
            processDelta(childDelta);
        }
    }

    private boolean hasFlag(IJavaElementDelta delta, int flag) {
        // True when any bit of the mask is set, e.g. flags holding only F_CHILDREN give zero
        // against the classpath mask.
        if ((delta.getFlags() & flag) != 0) {
            return true;
        }
        return false;
    }

    public List<MuleModuleToUpdate> getConnectorsToUpdate(IJavaProject javaProject) {
        List<MuleModuleToUpdate> extensions = new ArrayList<>();
        try {
            if (javaProject != null) {
                IClasspathEntry[] classpathEntries = javaProject.getRawClasspath();
                //Verify if the classpath has changed
                if (classpathEntriesChanged(projectClasspathMap.get(javaProject), classpathEntries)) {
                    //Verify if the JRE has been changed
                    Optional<IClasspathEntry> oldJreEntry = findJreEntry(projectClasspathMap.get(javaProject));
                    Optional<IClasspathEntry> newJreEntry = findJreEntry(classpathEntries);
                    // Optional equality uses IClasspathEntry.equals; adding a jar while keeping
                    // the same JRE entry leaves the list empty, as do two empty Optionals.
                    if (!Objects.equals(oldJreEntry, newJreEntry)) {
                        extensions = getIncompatibleExtensions(javaProject);
                    }
                }
                //Update map with recently obtained classpath
                projectClasspathMap.put(javaProject, classpathEntries);
            }

        } catch (JavaModelException e) {
            MuleCorePlugin.logError("There was a problem obtaining the extension in the project from delta", e);
        }
        return extensions;
    }

    public List<MuleModuleToUpdate> getIncompatibleExtensions(IJavaProject javaProject) {
        List<MuleModuleToUpdate> modulesToUpdate = new ArrayList<>();
        IMuleProject muleProject = MuleRuntime.create(javaProject.getProject());
        List<ExternalContributionMuleModule> externalModules = muleProject.getModuleManager(EditingScope.TEST).getExternalModules();
        // Every external module under the TEST editing scope becomes a ModuleDependency carrying
        // its original scope from DependencyUtils.
        List<IDependency> dependencies = externalModules
                                                        .stream()
                                                        .map(module -> new ModuleDependency(module, DependencyUtils.getOriginalScope(muleProject, module)))
                                                        .collect(Collectors.toList());
        for (IDependency extension : dependencies) {
            if (!isExtensionCompatibleWithJre(muleProject, extension.getDependency())) {
                // Each incompatible module is wrapped with a fresh IMuleProject created from the
                // same Eclipse project.
                modulesToUpdate.add(new MuleModuleToUpdate(extension, MuleRuntime.create(javaProject.getProject())));
            }
        }
        return modulesToUpdate;
    }

    public boolean isExtensionCompatibleWithJre(IMuleProject muleProject, MavenDependency mavenDependency) {
        try {
            ToolingRuntimeClient client = ToolingClientHelper.getInstance()
                    .getOrCreateToolingRuntimeClientFor(muleProject.getServerDefinition().getVersion());
            IVMInstall vm = JavaRuntime.getVMInstall(muleProject.getJavaProject());
            // Derives a compliance string from the project's VM install, with null passed as the
            // fallback.
            String jreVersionProject = JavaModelUtil.getCompilerCompliance((IVMInstall2) vm, null);
            Tuple<MavenDependency, Tuple<ExtensionModel, DslSyntaxResolver>> pair =
                    ExtensionModelLoaderUtils.loadExtensionModel(mavenDependency, client);
            if (pair == null) {
                // A missing extension model counts as incompatible, so the module is listed for
                // update.
                return false;
            }
            Set<String> compatibleversions = pair.second().first().getSupportedJavaVersions();
            // Exact string match: supported {"1.8","11"} with project compliance "17" gives false.
            return compatibleversions.contains(jreVersionProject);
        } catch (CoreException | ExtensionModelLoadException e) {
            // Any failure is logged and also counts as incompatible.
            MuleCorePlugin.logError("There was a problem obtaining the jre of the project", e);
        }
        return false;
    }

    private Optional<IClasspathEntry> findJreEntry(IClasspathEntry[] classpathEntries) {
        if (classpathEntries != null) {
            for (IClasspathEntry entry : classpathEntries) {
                // The JRE entry is the first container entry whose first path segment equals
                // JavaRuntime.JRE_CONTAINER; a null array gives an empty result.
                if (entry.getEntryKind() == IClasspathEntry.CPE_CONTAINER
                        && JavaRuntime.JRE_CONTAINER.equals(entry.getPath().segment(0))) {
                    return Optional.of(entry);
                }
            }
        }
        return Optional.empty();
    }

    private boolean classpathEntriesChanged(IClasspathEntry[] oldEntries, IClasspathEntry[] newEntries) {
        // Arrays.equals compares entries pairwise with IClasspathEntry.equals; a null old array
        // always reports no change.
        if (oldEntries != null && !Arrays.equals(oldEntries, newEntries)) {
            return true;
        }
        return false;
    }
}
