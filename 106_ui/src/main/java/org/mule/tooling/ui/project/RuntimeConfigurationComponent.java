/*
 * Binds one Mule project to two combo viewers, one for the server runtime and one for the parent
 * domain, and writes changes back to the project. createControl must run first because it builds
 * both combos, then loadFromMuleProject fills them from the project and decides whether the
 * runtime combo is enabled and the domain row shown. A domain choice takes effect at once through
 * ChangeDomainSelectionListener, which updates the project, reloads both combos from it and then
 * notifies the contributed domain-selection listeners. A runtime choice is only written to the
 * project when commit is called.
 */
package org.mule.tooling.ui.project;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.impl.model.DomainMavenDependencyComparator;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleApplicationProject;
import org.mule.tooling.core.model.IMuleDomain;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.jface.MuleLabelProvider;
import org.mule.tooling.ui.project.extension.DomainSelectionChangeExtension;
import org.mule.tooling.ui.project.extension.DomainSelectionChangeListener;

/**
 * The runtime of a project and, for an application, its domain: a runtime combo (a change is confirmed by
 * ChangeServerSelectionListener) and a domain combo that offers the default domain, the domain projects of the
 * workspace and the application's current domain.
 */
public class RuntimeConfigurationComponent {

    /**
     * The composite laid out again, children included, at the end of every loadFromMuleProject, so
     * a row that was collapsed or shown takes its new size.
     */
    private final Composite parent;
    /**
     * Null until loadFromMuleProject runs; commit and the domain listener both use it without a
     * null check, so they need a loaded project.
     */
    private IMuleProject muleProject;
    private ComboViewer runtimeCombo;
    private ComboViewer domainCombo;
    private Composite domainsComposite;
    /**
     * A single instance, so that removeSelectionChangedListener matches the listener that was added.
     */
    private final ISelectionChangedListener changeDomainSelectionListener = new ChangeDomainSelectionListener();
    /**
     * Spanning two columns gives the domain row the whole width of the two-column client grid; the
     * same factory restores the row after it was collapsed to a zero hint.
     */
    private final GridDataFactory domainsCompositeVisibleDataFactory = GridDataFactory.fillDefaults().grab(true, false).span(2, 1);

    /**
     * The parent is laid out again once the domain row is shown or collapsed.
     */
    public RuntimeConfigurationComponent(Composite parent) {
        this.parent = parent;
    }

    public IMuleProject getMuleProject() {
        return muleProject;
    }

    /**
     * Yields null when nothing is selected, since the first element of an empty selection is null;
     * the combo must already exist.
     */
    public IServerDefinition getSelectedServer() {
        return (IServerDefinition) ((IStructuredSelection) runtimeCombo.getSelection()).getFirstElement();
    }

    /**
     * Builds a two-column grid of label and combo for the runtime, plus a nested row for the
     * domain that is visible until a load collapses it.
     */
    public void createControl(Composite container) {
        Composite client = new Composite(container, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(client);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(client);

        Label runtimeLabel = new Label(client, SWT.NONE);
        runtimeLabel.setText("Server Runtime:");
        runtimeLabel.setToolTipText("Choose a server runtime.");
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(120, SWT.DEFAULT).applyTo(runtimeLabel);
        runtimeCombo = new ComboViewer(client, SWT.DROP_DOWN | SWT.READ_ONLY);
        runtimeCombo.setContentProvider(new ArrayContentProvider());
        runtimeCombo.setLabelProvider(new MuleLabelProvider() {
            @Override
            public String getText(Object element) {
                String text = super.getText(element);
                // The runtime of an application bound to a domain project comes from that domain.
                if (!runtimeCombo.getCombo().isEnabled()) {
                    text += " (configured in domain)";
                }
                return text;
            }
        });
        runtimeCombo.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Every known server definition; loadFromMuleProject narrows this list for domain and
        // policy projects.
        runtimeCombo.setInput(MuleCorePlugin.getServerManager().getServerDefinitions());

        domainsComposite = new Composite(client, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(domainsComposite);
        Label domainLabel = new Label(domainsComposite, SWT.NONE);
        domainLabel.setText("Domain:");
        domainLabel.setToolTipText("Choose a parent domain.");
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(120, SWT.DEFAULT).applyTo(domainLabel);
        domainCombo = new ComboViewer(domainsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        domainCombo.setContentProvider(new ArrayContentProvider());
        domainCombo.setLabelProvider(new MuleLabelProvider());
        domainCombo.getCombo().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        domainsCompositeVisibleDataFactory.applyTo(domainsComposite);

        // Added after the input is set, so that only the user's choices ask for a confirmation.
        runtimeCombo.addSelectionChangedListener(new ChangeServerSelectionListener(this, client));
    }

    /**
     * The default domain, the workspace's domain projects and, when the application's domain is none of them (an
     * external domain), that domain too.
     */
    public void loadDomainsInput(IMuleProject muleProject) throws CoreException {
        // Adapts the project as an application, so the caller must pass an application project.
        IMuleApplicationProject muleAppProject = MuleProjectKind.APPLICATION.adapt(muleProject);
        List<Object> domainsInput = new ArrayList<>();
        domainsInput.add(IMuleApplicationProject.DEFAULT_DOMAIN);
        domainsInput.addAll(MuleRuntime.getMuleProjects(MuleProjectKind.DOMAIN));
        IMuleDomain domain = muleAppProject.getDomain();
        // contains goes by equals, so a domain that is already one of the workspace projects is
        // not listed a second time.
        if (!muleAppProject.hasDefaultDomain() && domain != null && !domainsInput.contains(domain)) {
            domainsInput.add(domain);
        }
        domainCombo.setInput(domainsInput);
    }

    public void loadFromMuleProject(IMuleProject muleProject) {
        this.muleProject = muleProject;
        boolean isMuleApplication = MuleProjectKind.APPLICATION.classifies(muleProject);
        boolean isDomainProject = MuleProjectKind.DOMAIN.classifies(muleProject);
        boolean isCustomPolicyProject = MuleProjectKind.CUSTOM_POLICY.classifies(muleProject);
        // True only for an application that uses the default domain; an application bound to a
        // domain project gets false here.
        boolean isApplicationWithDefaultDomain = isMuleApplication && MuleProjectKind.APPLICATION.adapt(muleProject).hasDefaultDomain();

        if (isDomainProject) {
            runtimeCombo.setInput(CoreUtils.getDomainsCapableServers());
        } else if (isCustomPolicyProject) {
            runtimeCombo.setInput(CoreUtils.getPolicyCapableServers());
        } else {
            runtimeCombo.setInput(MuleCorePlugin.getServerManager().getServerDefinitions());
        }
        // Enabled for domain projects, policy projects and applications on the default domain; any
        // other project, including an application bound to a domain, gets a disabled combo whose
        // label the provider marks with the domain suffix.
        runtimeCombo.getCombo().setEnabled(isDomainProject || isApplicationWithDefaultDomain || isCustomPolicyProject);
        // When the project's runtime id matches no server definition, the selection is left as it
        // was and no refresh happens.
        IServerDefinition server = MuleCorePlugin.getServerManager().getServerDefinition(muleProject.getRuntimeId());
        if (server != null) {
            runtimeCombo.setSelection(new StructuredSelection(server));
            // Refreshing makes the label provider run again, so the domain suffix follows the
            // enabled state just set.
            runtimeCombo.refresh();
        }

        // Domains are offered to applications on runtimes from 3.5.0 on; otherwise the domain row is collapsed.
        IServerDefinition projectServer = muleProject.getServerDefinition();
        // A version equal to 3.5.0 compares as 0 and so shows the row; an older runtime or a
        // project with no server definition collapses it.
        if (isMuleApplication && projectServer != null && projectServer.compareVersionTo("3.5.0") >= 0) {
            domainsCompositeVisibleDataFactory.applyTo(domainsComposite);
            selectDomain(MuleProjectKind.APPLICATION.adapt(muleProject));
        } else {
            // A zero-by-zero hint keeps the row in the grid but takes away its space.
            GridDataFactory.swtDefaults().hint(0, 0).applyTo(domainsComposite);
        }
        parent.layout(true, true);
    }

    private void selectDomain(IMuleApplicationProject muleAppProject) {
        // An application on the default domain selects the shared default entry, otherwise its own
        // domain, which may be null.
        Object domain = muleAppProject.hasDefaultDomain() ? IMuleApplicationProject.DEFAULT_DOMAIN : muleAppProject.getDomain();
        // The listener is detached so that selecting the project's own domain changes nothing.
        domainCombo.removeSelectionChangedListener(changeDomainSelectionListener);
        // A null domain clears the selection instead of selecting a null element.
        domainCombo.setSelection(domain != null ? new StructuredSelection(domain) : StructuredSelection.EMPTY);
        domainCombo.addSelectionChangedListener(changeDomainSelectionListener);
    }

    /**
     * Changes the project's runtime to the selected one; a failure is logged.
     */
    public void commit() {
        // Nothing is written when no runtime is selected.
        IServerDefinition server = getSelectedServer();
        if (server != null) {
            try {
                muleProject.changeRuntime(server.getId());
            } catch (CoreException e) {
                MuleCorePlugin.logError("There was a problem changing the runtime version for project " + muleProject.getName(), e);
            }
        }
    }

    /**
     * Runs on each domain selection change, but the project is changed only when the newly
     * selected domain's coordinates do not correspond to the ones stored before; the contributed
     * listeners run in both cases.
     */
    private final class ChangeDomainSelectionListener implements ISelectionChangedListener {

        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            IMuleApplicationProject muleAppProject = MuleProjectKind.APPLICATION.adapt(muleProject);
            Object selected = ((IStructuredSelection) domainCombo.getSelection()).getFirstElement();
            // A selection that is not an IMuleDomain, or an empty one, gives empty coordinates,
            // and those are what setDomain then stores.
            Optional<IMuleDomain> selectedDomain = selected instanceof IMuleDomain ? Optional.of((IMuleDomain) selected) : Optional.empty();
            Optional<MavenDependency> coordinates = selectedDomain.map(IMuleDomain::getMavenCoordinates);
            Optional<IMuleDomain> previousDomain = Optional.ofNullable(muleAppProject.getDomain());
            Optional<MavenDependency> previousCoordinates = muleAppProject.getDomainCoordinates();
            // The previous coordinates come from the project itself, so picking a domain whose
            // coordinates correspond to the stored ones writes nothing.
            if (!DomainMavenDependencyComparator.correspondsTo(previousCoordinates, coordinates)) {
                try {
                    muleAppProject.setDomain(coordinates);
                    // The runtime of an application bound to a domain is the domain's.
                    if (selectedDomain.isPresent() && selectedDomain.get().getServerDefinition() != null) {
                        muleAppProject.changeRuntime(selectedDomain.get().getServerDefinition().getId());
                    }
                } catch (CoreException e) {
                    // The error is shown in a dialog on the combo's shell and is not rethrown, so
                    // the contributed listeners still run.
                    MuleUIPlugin.openError(domainCombo.getControl().getShell(), e.getStatus());
                } finally {
                    // Both combos show what the project holds, also after a failed change.
                    loadFromMuleProject(muleProject);
                }
            }
            // Each contributed listener gets the domain and coordinates from before the change and
            // the domain the project holds afterwards.
            for (DomainSelectionChangeExtension extension : DomainSelectionChangeExtension.getExtensions()) {
                DomainSelectionChangeListener listener = extension.getListener();
                try {
                    listener.domainSelectionChanged(event, muleAppProject, previousDomain, previousCoordinates,
                                                    Optional.ofNullable(muleAppProject.getDomain()));
                } catch (Throwable e) {
                    MuleUIPlugin.getDefault().logError("Unexpected error executing domain selection changed listener: " + listener.getClass().getName(), e);
                }
            }
        }
    }
}
