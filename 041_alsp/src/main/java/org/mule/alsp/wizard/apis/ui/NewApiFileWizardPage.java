/*
 * Base page for the new-API-file wizards. It stacks two groups in one column: an upper group that
 * subclasses fill with API values, and a lower group that holds the standard new-file name and
 * folder controls inherited from WizardNewFileCreationPage. The constructor turns the workbench
 * selection into an accessible container once. When the location controls are built, a location
 * contributed by the optional provider takes priority over that container for the initial
 * destination folder. The inherited advanced and linked-resource controls are not created, and
 * linked-resource validation always reports OK.
 */
package org.mule.alsp.wizard.apis.ui;

import java.util.Optional;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.mule.alsp.extensions.newapilocation.INewAPIFileLocationProvider;
import org.mule.alsp.wizard.apis.core.model.APISpecFormat;

public abstract class NewApiFileWizardPage extends WizardNewFileCreationPage {

    /**
     * Empty when nothing is selected, when the first element is neither a file nor a container, or
     * when the resolved container is not accessible.
     */
    private Optional<IContainer> selectionContainer;
    private INewAPIFileLocationProvider initialLocationProvider;

    public NewApiFileWizardPage(String pageName, IStructuredSelection selection, INewAPIFileLocationProvider initialLocationProvider) {
        super(pageName, selection);

        this.selectionContainer = getContainer(selection);
        this.initialLocationProvider = initialLocationProvider;
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(container);

        // The values group is created before the location group, so it sits above it in the
        // single-column layout.
        Group apiValuesGroup = createAPIValuesGroup(container);
        createAPIValuesControl(apiValuesGroup);

        Group locationGroup = createLocationGroup(container);
        createLocationControl(locationGroup);

        setControl(container);
        // Replaces the completion state that the inherited createControl computed, so Finish
        // starts disabled.
        setPageComplete(false);
    }

    protected Group createAPIValuesGroup(Composite container) {
        Group apiValuesGroup = new Group(container, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(apiValuesGroup);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(apiValuesGroup);
        return apiValuesGroup;
    }

    protected Group createLocationGroup(Composite container) {
        Group locationGroup = new Group(container, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(locationGroup);
        // Unlike the values group, this group also grabs vertical space, so any extra height goes
        // to the location controls.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(locationGroup);
        return locationGroup;
    }

    protected abstract void createAPIValuesControl(Composite parent);

    protected void createLocationControl(Composite parent) {
        // The inherited createControl builds its widgets inside this group and registers its own
        // top-level composite as the page control. That lasts only until createControl calls
        // setControl(container).
        super.createControl(parent);
        adjustLocationLayoutData();
        setContainerFullPath(getInitialDestinationPath());
    }

    protected void adjustLocationLayoutData() {
        // Inside createLocationControl this still returns the composite built by the inherited
        // createControl. Called after createControl has finished, it would return the outer
        // container instead.
        Control locationControl = super.getControl();
        // The cast assumes the inherited composite carries GridData, as the grid layout of the
        // location group gives it.
        GridData locationGridData = (GridData) locationControl.getLayoutData();
        locationGridData.grabExcessHorizontalSpace = true;
        locationGridData.grabExcessVerticalSpace = true;
    }

    @Override
    protected void createAdvancedControls(Composite parent) {
        // Do nothing.
    }

    @Override
    protected void createLinkTarget() {
        // Do nothing.
    }

    @Override
    protected IStatus validateLinkedResource() {
        return Status.OK_STATUS;
    }

    /**
     * Completes a sample base name and strips the leading "example.". For instance, if the format
     * turned "example" into "example.raml", the result would be "raml".
     */
    protected String calculateFilenameExtension(APISpecFormat format) {
        String exampleFilename = format.completeFilenameWithExtension("example");
        return exampleFilename.replace("example.", "");
    }

    /**
     * Only the first selected element is considered. A file maps to its parent folder and a
     * container maps to itself.
     */
    private Optional<IContainer> getContainer(IStructuredSelection selection) {
        Object selected = selection.getFirstElement();
        if (selected == null) {
            return Optional.empty();
        }

        IContainer container = null;
        if (selected instanceof IFile) {
            container = ((IFile) selected).getParent();
        } else if (selected instanceof IContainer) {
            container = (IContainer) selected;
        }

        if (container == null || !container.isAccessible()) {
            return Optional.empty();
        } else {
            return Optional.of(container);
        }
    }

    /**
     * The selected folder's full path is used only when the provider is absent or contributes
     * nothing.
     */
    private IPath getInitialDestinationPath() {
        Optional<IPath> contributedInitialLocation = getContributedInitialDestinationPath();
        if (contributedInitialLocation.isPresent()) {
            return contributedInitialLocation.get();
        }
        return getDefaultInitialDestinationPath();
    }

    /**
     * With a selected container the provider gets it as context; otherwise it is asked without
     * one. Either call may return empty, which leads to the default path.
     */
    private Optional<IPath> getContributedInitialDestinationPath() {
        if (initialLocationProvider == null) {
            return Optional.empty();
        }

        if (selectionContainer.isPresent()) {
            return initialLocationProvider.getInitialLocation(selectionContainer.get());
        } else {
            return initialLocationProvider.getInitialLocation();
        }
    }

    private IPath getDefaultInitialDestinationPath() {
        if (selectionContainer.isPresent()) {
            return selectionContainer.get().getFullPath();
        } else {
            return Path.fromOSString("");
        }
    }

}
