/*
 * Redeploys a Mule project into a runtime that is already running it, when the workspace builder
 * reports a change to the project's Mule apps folder or to a DataWeave file that a configuration
 * references. The full resource visitor and the delta visitor both hand each resource to doVisit.
 * doVisit decides whether to go deeper or to call build. build either recompiles and copies an
 * application's files or mirrors a domain's configuration folder into the runtime's domains
 * folder, then fires a redeploy event. ResourceDwlVisitor checks DataWeave references by walking
 * the cached configurations. Application builds also record an analytics event with timing and
 * outcome.
 */
package org.mule.tooling.runtime.builder;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.auth.AuthUser;
import org.mule.tooling.core.builder.ICleanerDelegate;
import org.mule.tooling.core.builder.MuleBuilderExtensionProvider;
import org.mule.tooling.core.deployer.DeploymentHelper;
import org.mule.tooling.core.deployer.MuleApplicationDeployment;
import org.mule.tooling.core.impl.model.DomainUtils;
import org.mule.tooling.core.m2.dependency.MavenCoordinates;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.utils.MavenUtils;
import org.mule.tooling.core.model.IMuleDomainProject;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.VMUtils;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.ReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.util.AbstractMessageFlowEntityVisitor;
import org.mule.tooling.runtime.MuleRuntimePlugin;
import org.mule.tooling.runtime.events.MuleAppRedeployedEvent;
import org.mule.tooling.runtime.launch.RuntimeUtils;
import org.mule.tooling.ui.MessageDialogUtils;
import org.mule.tooling.utils.eventbus.EventBus;

public class HotDeployBuilderExtensionProvider implements MuleBuilderExtensionProvider {

    /**
     * File extension, without the dot, that marks a DataWeave resource; the comparison in
     * isResourceDwlFile is case-sensitive, so "DWL" does not match.
     */
    private String WEAVE_EXTENSION = "dwl";

    @Override
    public IResourceVisitor getResourceVisitor() {

        // Used for full builds; every visited resource goes through the same decision as a delta,
        // so the visitor's return value controls whether children are visited.
        return new IResourceVisitor() {

            @Override
            public boolean visit(final IResource resource) throws CoreException {
                return doVisit(resource);
            }
        };
    }

    @Override
    public IResourceDeltaVisitor getResourceDeltaVisitor() {

        // Used for incremental builds; only the delta's resource is examined, and the kind of
        // change (added, removed, changed) is not looked at.
        return new IResourceDeltaVisitor() {

            @Override
            public boolean visit(final IResourceDelta delta) throws CoreException {
                return doVisit(delta.getResource());
            }
        };
    }

    /**
     * Message-flow visitor that sets a sticky flag once any endpoint or pattern node refers to the
     * given path; a fresh instance is needed per configuration because the flag is never reset.
     */
    private class ResourceDwlVisitor extends AbstractMessageFlowEntityVisitor {

        private boolean reBuild = false;
        private String resourcePath;

        public ResourceDwlVisitor(String resourcePath) {
            this.resourcePath = resourcePath;
        }

        public boolean shouldRebuild() {
            return this.reBuild;
        }

        /**
         * Searches a node's properties depth-first: a match on this level's "resource" property
         * wins, otherwise every nested collection is searched the same way. Each nested collection
         * is cast to ReadOnlyPropertyCollection, so the recursion assumes that implementation.
         */
        public boolean isReferenced(final ReadOnlyPropertyCollection property) {

            final IReadOnlyProperty result = property.getProperty("resource");
            if (result != null && endsWithPath(resourcePath, result)) {
                return true;
            }

            List<IReadOnlyPropertyCollection> properties = property.getPropertyCollections();
            if (properties == null || properties.isEmpty()) {
                return false;
            }
            for (IReadOnlyPropertyCollection iReadOnlyProperty : properties) {
                if (isReferenced((ReadOnlyPropertyCollection) iReadOnlyProperty)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Suffix test after turning backslashes into slashes on both sides, so Windows and Unix
         * separators compare equal; for example "\proj\src\x.dwl" becomes "/proj/src/x.dwl", which
         * ends with "src/x.dwl" and so matches.
         */
        private boolean endsWithPath(String resourcePath, final IReadOnlyProperty result) {
            return resourcePath.replaceAll("\\\\", "/").endsWith(result.getValue().replaceAll("\\\\", "/"));
        }

        /**
         * Only endpoint and pattern nodes reach this check; the empty overrides below leave
         * comments, unknown elements and unknown globals out of the search.
         */
        private void doVisit(final MessageFlowNode node) {
            if (isReferenced((ReadOnlyPropertyCollection) node.getProperties())) {
                reBuild = true;
            }
        }

        @Override
        public void visitEndpointNode(final EndpointNode endpointNode) {
            doVisit(endpointNode);
        }

        @Override
        public void visitPatternNode(final PatternNode patternNode) {
            doVisit(patternNode);
        }

        @Override
        public void preChildrenVisit(MessageFlowEntity entity) {
        }

        @Override
        public void postChildrenVisit(MessageFlowEntity entity) {
        }

        @Override
        public void visitGlobalUnknown(GlobalUnknown globalUnknown) {
        }

        @Override
        public void visitUnknownNode(UnknownNode unknownNode) {
        }

        @Override
        public void visitCommentNode(CommentContainer commentNode) {
        }
    }



    /**
     * True only for a folder equal to the Mule apps folder of the project it belongs to; files and
     * other folders return false.
     */
    public static boolean isMuleAppsFolder(final IResource resource) throws CoreException {
        if ((resource instanceof IFolder)) {
            IMuleProject muleProject = MuleRuntime.create(resource.getProject());
            if ((muleProject != null) && (resource.equals(muleProject.getMuleAppsFolder()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Derived resources are excluded, so generated .dwl copies in build output do not count as
     * DataWeave sources.
     */
    public boolean isResourceDwlFile(final IResource resource) {
        if (WEAVE_EXTENSION.equals(resource.getFileExtension()) && !resource.isDerived()) {
            return true;
        }
        return false;

    }

    /**
     * This method checks if a given file is referenced from the Mule configuration files
     */
    public boolean isFileReferenced(IResource resource, IMuleProject muleProject) {
        // Stops at the first configuration that references the file; an empty cache means nothing
        // is referenced and no build happens.
        Collection<MuleConfiguration> configs = muleProject.getConfigurationsCache().getConfigurations();
        for (MuleConfiguration configuration : configs) {
            final ResourceDwlVisitor resourceDwlVisitor = new ResourceDwlVisitor(resource.getFullPath().toOSString());
            configuration.accept(resourceDwlVisitor);
            if (resourceDwlVisitor.shouldRebuild()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Separate protected hook so a subclass can change how a running deployment is detected.
     */
    protected boolean isServerAlreadyRunningThisApp(IMuleProject muleProject) throws CoreException {
        return RuntimeUtils.isServerAlreadyRunningThisApp(muleProject);
    }

    /**
     * The callable's answer decides traversal. false means "don't descend": either nothing runs
     * this app, or a build was just started. true means keep looking, including for a DataWeave
     * file that no configuration uses.
     */
    public boolean doVisit(final IResource resource) throws CoreException {
        final IMuleProject muleProject = MuleRuntime.create(resource.getProject());
        return StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                if (!isServerAlreadyRunningThisApp(muleProject)) {
                    return false;
                }
                // Reaching the apps folder itself triggers a build, and returning false then skips
                // its children, so a folder change builds once rather than once per file.
                if (isMuleAppsFolder(resource) || isResourceDwlFile(resource)) {
                    if (isResourceDwlFile(resource) && !isFileReferenced(resource, muleProject)) {
                        return true;
                    }
                    build(muleProject);
                    return false;
                }
                return true;
            }
        }, muleProject, false);
    }

    /**
     * Fires MuleAppRedeployedEvent after either branch, and also for a project that is neither an
     * application nor a domain. It is skipped only when an application build fails.
     */
    protected void build(IMuleProject muleProject) throws CoreException {
        if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
            Long startEventProcessing = System.currentTimeMillis();
            MuleApplicationDeployment deployer = new MuleApplicationDeployment(new DeploymentHelper(muleProject).getProjectDeploymentFolder());
            deployer.initialize(false);
            // The compile-and-copy call returns a collection; an empty result is taken as failure.
            boolean compileAndCopySuccess = !deployer.compileAndCopyConfigFilesAndDirectories(muleProject).isEmpty();
            trackHotDeployProject(muleProject, CoreUtils.getLoginManager().retrieveActiveAuthUser(), startEventProcessing, compileAndCopySuccess);
            if (!compileAndCopySuccess) {
                // The error dialog must run on the UI thread; syncExec blocks the build until the
                // dialog call returns. Returning afterwards keeps the redeploy event from firing
                // for a failed build.
                Display.getDefault().syncExec(() -> {
                    Shell activeShell = PlatformUI.getWorkbench().getDisplay().getActiveShell().getShell();
                    MessageDialogUtils.openErrorWithLinkToLogView(activeShell, "Deployment Failed", "The Project re-deployment has been aborted due to an error.");
                });
                return;
            }
        } else if (MuleProjectKind.DOMAIN.classifies(muleProject)) {
            IMuleDomainProject adapt = MuleProjectKind.DOMAIN.adapt(muleProject);
            String artifactFinalName = DomainUtils.getDeployableArtifactName(adapt);
            // Target is <domains folder of the project's server definition>/<deployable artifact
            // name>, computed once and shared by the visitor below.
            final File deploymentDomainFolder = new File(DeploymentHelper.getMuleDomainsFolder(muleProject.getServerDefinition()), artifactFinalName);
            final IFolder domainsConfigFolderResource = adapt.getMuleAppsFolder();
            domainsConfigFolderResource.accept(new IResourceVisitor() {

                @Override
                public boolean visit(IResource resource) throws CoreException {
                    boolean isContainer = (resource instanceof IContainer);
                    //We remove the initial segments related to the location of the folder where the configurations are.
                    int configsFolderSegmentCount = domainsConfigFolderResource.getProjectRelativePath().segmentCount();
                    // Strips the configs folder's leading segments. For example, with configs
                    // folder "a/b" (2 segments), "a/b/sub/x.xml" becomes "sub/x.xml".
                    IPath pathRelativeToConfigsFolder = resource.getProjectRelativePath().removeFirstSegments(configsFolderSegmentCount);

                    if (isContainer) {
                        // The configs folder itself maps to the deployment root, which is not
                        // created here.
                        if (!resource.equals(domainsConfigFolderResource)) {
                            //Subfolders of the configurations folder are mirrored inside the deployed domain folder
                            File newFolder = new File(deploymentDomainFolder, pathRelativeToConfigsFolder.toOSString());
                            newFolder.mkdirs();
                        }
                    } else {
                        //Files in the root of the configurations folder are copied to the root of the deployed domain folder

                        File destDir;
                        // With "sub/x.xml" (2 segments) the file goes to <deployment>/sub, created
                        // if absent; a single-segment path such as "x.xml" goes straight to the
                        // deployment root.
                        if (pathRelativeToConfigsFolder.segmentCount() > 1) {
                            destDir = new File(deploymentDomainFolder, pathRelativeToConfigsFolder.removeLastSegments(1).toOSString());
                            destDir.mkdirs();
                        } else {
                            destDir = deploymentDomainFolder;
                        }
                        try {
                            FileUtils.copyFileToDirectory(resource.getLocation().toFile(), destDir);
                        } catch (IOException e) {
                            MuleRuntimePlugin.createStatus(IStatus.ERROR, "There was a problem copying configuration files ", e);
                        }
                    }
                    // Returning true only for containers makes the walk descend into folders while
                    // files end the branch.
                    return isContainer;
                }
            });
        }
        EventBus eventBus = MuleCorePlugin.getEventBus();
        MuleAppRedeployedEvent muleAppRedeployedEvent = new MuleAppRedeployedEvent(muleProject);
        eventBus.fireEvent(muleAppRedeployedEvent);
    }

    private void trackHotDeployProject(IMuleProject muleProject, AuthUser currentUser, Long startEventProcessing, boolean successful) {
        // Looks up the project's declared "mule-asynckit-module" extension; its version, if
        // present, is reported under the "apikitExtensionVersion" key, and otherwise the value is
        // empty.
        Optional<MavenDependency> dep = MavenUtils.findProjectDeclaredExtension(muleProject, "org.mule.modules", "mule-asynckit-module");
        long endEventProcessing = System.currentTimeMillis();
        // Wall-clock milliseconds from the start of build to this point, which includes the
        // compile-and-copy step.
        Long duration = endEventProcessing - startEventProcessing;
        // Fields that depend on a logged-in user, a detected JRE version or the extension fall
        // back to empty strings, so the event is still tracked without them.
        AnalyticsRecordsFactory.single(Events.RUN_MULE_APPLICATION)
                .addMetadata("organizationId", currentUser != null ? currentUser.getOrganization().getId() : "")
                .addMetadata("rootOrgName", currentUser != null ? currentUser.getOrganization().getName() : "")
                .addMetadata("jdkVersion", VMUtils.getJreVersion(muleProject.getJavaProject()).orElse(""))
                .addMetadata("duration", duration.toString()).addMetadata("runtimeVersion", muleProject.getServerDefinition().getLabel())
                .addMetadata("successful", Boolean.toString(successful)).addMetadata("isHotDeploy", Boolean.TRUE.toString())
                .addMetadata("apikitExtensionVersion", dep.map(MavenCoordinates::getVersion).orElse(""))
                .track();
    }

    @Override
    public ICleanerDelegate getCleanerDelegate() {
        return null;
    }
}
