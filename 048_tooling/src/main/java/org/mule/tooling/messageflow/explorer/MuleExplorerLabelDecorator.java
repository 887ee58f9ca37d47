/*
 * Decorates package explorer labels with Mule suffixes and overlays, and asks its listeners to
 * redraw labels when a project's domain settings change. The constructor subscribes to the core
 * event bus for project-modified events. While decorate computes a label, that subscription is
 * dropped and then restored, so events raised during labeling are not received.
 * onMuleProjectModified fans a LabelProviderChangedEvent out to every registered listener,
 * switching to the UI thread when needed. dispose releases the image registry, the event bus
 * subscription and the problems decorator, and clears the fields.
 */
package org.mule.tooling.messageflow.explorer;

import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.packageview.ClassPathContainer;
import org.eclipse.jdt.internal.ui.viewsupport.ImageDescriptorRegistry;
import org.eclipse.jdt.ui.ProblemsLabelDecorator;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectModifiedListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.ApiSpecClasspathContainer;
import org.mule.tooling.core.runtime.MuleClasspathContainer;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.MuleUserLibraryClasspathContainer;
import org.mule.tooling.platform.dependencymanagement.MavenDependencyClasspathContainer;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.jface.MuleLabelProvider;
import org.mule.tooling.utils.eventbus.EventBusHelper;

/**
 * <code>MuleExplorerLabelDecorator</code> Adds Mule specific suffixes and overlays to the package explorer labels.
 */
public class MuleExplorerLabelDecorator implements ILightweightLabelDecorator, IMuleProjectModifiedListener {

    /**
     * Suffix added to a source root that MuleExplorerUtils.isMuleApp accepts.
     */
    private static final String FLOWS_FOLDER_SUFFIX = " (Flows)";

    /**
     * Created lazily by getImageRegistry and released in dispose.
     */
    private ImageDescriptorRegistry imagesRegistry;

    /**
     * A set, so adding the same listener twice keeps one entry and it is notified once per event.
     */
    private Collection<ILabelProviderListener> listeners = new HashSet<ILabelProviderListener>();

    private ProblemsLabelDecorator problemsLabelDecorator = new ProblemsLabelDecorator();

    /**
     * Holds this decorator's event bus subscription. Set to null by dispose.
     */
    private EventBusHelper eventBusHelper = new EventBusHelper();

    public MuleExplorerLabelDecorator() {
        registerMuleProjectListener();
    }

    /**
     * Registration is skipped when the core plugin has no event bus yet, and then no
     * project-modified events reach this decorator.
     */
    private void registerMuleProjectListener() {
        if (MuleCorePlugin.getEventBus() != null)
            this.eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_MULE_PROJECT_MODIFIED,
                    this);
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void dispose() {
        if (imagesRegistry != null) {
            imagesRegistry.dispose();
            imagesRegistry = null;
        }
        if (this.eventBusHelper != null) {
            this.eventBusHelper.unregister();
            this.eventBusHelper = null;
        }
        if (this.problemsLabelDecorator != null) {
            this.problemsLabelDecorator.dispose();
            this.problemsLabelDecorator = null;
        }
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        // Returning true for every element and property means any property change may require this
        // label to be redrawn.
        return true;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Unregisters from the event bus, runs the work, and re-registers in finally, so the
     * subscription comes back even when the work throws.
     */
    private void runWithoutNotifications(Runnable supplier) {
        this.eventBusHelper.unregister();
        try {
            supplier.run();
        } finally {
            registerMuleProjectListener();
        }
    }

    /**
     * Creates the registry on first use and returns the same instance until dispose clears it.
     */
    protected ImageDescriptorRegistry getImageRegistry() {
        if (imagesRegistry == null) {
            imagesRegistry = new ImageDescriptorRegistry();
        }
        return imagesRegistry;
    }

    /**
     * Builds the suffix for a pom.xml label from the project's server definition. A definition
     * labelled X gives " [X]". The result stays empty when the project is not an application, is
     * inaccessible, has no server definition, or its classification throws.
     */
    private String getProjectModelFileSuffix(IFile file) {
        String result = "";
        final IProject project = file.getProject();
        try {
            if (MuleProjectKind.APPLICATION.classifies(project)) {
                IMuleProject muleProject = getMuleProject(project);
                if (muleProject != null) {
                    IServerDefinition serverDefinition = muleProject.getServerDefinition();
                    if (serverDefinition != null)
                        result = " [" + serverDefinition.getLabel() + "]";
                }
            }
        } catch (CoreException e) {
            // A CoreException from classifying the project is logged and leaves the suffix empty.
            MuleCorePlugin.logError(
                    "There was a problem trying to get the classifier of a project for label decoration", e);
        }
        return result;
    }

    /**
     * Returns null for a closed or missing project, without calling MuleRuntime.
     */
    private IMuleProject getMuleProject(IProject project) {
        IMuleProject muleProject = null;
        if (project.isAccessible()) {
            muleProject = MuleRuntime.create(project);
        }
        return muleProject;
    }

    @Override
    public void onMuleProjectModified(IMuleProject muleProject, String propertyName) {
        // Only the two domain properties trigger a refresh. Every other property change is
        // ignored.
        if ("prop_domain".equals(propertyName)
                || "prop_domain_name".equals(propertyName)) {
            // Display.getCurrent is null off the UI thread. In that case each notification is
            // queued on the default display with asyncExec, while on the UI thread listeners are
            // called directly.
            final Display currentDisplay = Display.getCurrent();
            // One event is shared by all listeners. It names this decorator as the changed
            // provider, with no specific elements.
            final LabelProviderChangedEvent event = new LabelProviderChangedEvent(this);
            for (ILabelProviderListener listener : listeners) {
                if (currentDisplay == null) {
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            listener.labelProviderChanged(event);
                        }
                    });
                } else {
                    listener.labelProviderChanged(event);
                }
            }

        }
    }

    @Override
    public void decorate(Object element, IDecoration decoration) {
        // All branches run with the project listener unregistered. Only the first matching element
        // type is decorated, and other elements get no decoration.
        runWithoutNotifications(() -> {
            if (element instanceof IFile) {
                IFile file = (IFile) element;
                // Among files, only those named exactly pom.xml get a suffix, and only a non-blank
                // one is added.
                if ("pom.xml".equals(file.getName())) {
                    String projectModelFileSuffix = getProjectModelFileSuffix(file);
                    if (StringUtils.isNotBlank(projectModelFileSuffix))
                        decoration.addSuffix(projectModelFileSuffix);
                }
            } else if (element instanceof IPackageFragmentRoot) {
                if (MuleExplorerUtils.isMuleApp((IPackageFragmentRoot) element)) {
                    decoration.addSuffix(FLOWS_FOLDER_SUFFIX);
                }
            } else if (element instanceof IJavaProject) {
                IJavaProject project = (IJavaProject) element;
                String projectSuffix = MuleLabelProvider.getProjectSuffix(project.getProject());
                if (StringUtils.isNotBlank(projectSuffix))
                    decoration.addSuffix(projectSuffix);
            } else if (element instanceof ClassPathContainer) {
                ClassPathContainer classPathContainer = (ClassPathContainer) element;
                IClasspathEntry classpathEntry = classPathContainer.getClasspathEntry();
                // The classpath overlay is added when the entry is any one of the Mule runtime,
                // Mule user library, API spec or Maven dependency containers.
                if (MuleClasspathContainer.isMuleRuntime(classpathEntry)
                        || MuleUserLibraryClasspathContainer.isMuleLibrary(classpathEntry)
                        || ApiSpecClasspathContainer.isApiSpec(classpathEntry)
                        || MavenDependencyClasspathContainer.isMavenDep(classpathEntry)) {
                    decoration.addOverlay(MuleImages.DESC_CLASSPATH_OVR);
                }
            }
        });
    }


}
