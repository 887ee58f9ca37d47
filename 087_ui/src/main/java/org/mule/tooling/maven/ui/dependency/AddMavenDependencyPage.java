/*
 * Wizard page for searching and picking a Maven dependency, which warns when the project already
 * declares one with the same group and artifact id. A dependency set before the controls exist is
 * loaded into the picker when they are created. It also serves as the entry being edited, so
 * picking it again raises no warning. The picker's listener passes each change back to the page,
 * which updates the page message.
 */
package org.mule.tooling.maven.ui.dependency;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.m2.query.MavenQueryResult;
import org.mule.tooling.core.m2.query.MavenSearchEngine;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.maven.MavenMuleProjectDecorator;
import org.mule.tooling.maven.MavenPlugin;
import org.mule.tooling.maven.utils.MavenUtils;
import org.mule.tooling.ui.m2.dependency.MavenDependencyPicker;
import org.mule.tooling.ui.m2.dependency.MavenDependencyPickerListener;

public class AddMavenDependencyPage extends WizardPage {

    private static final String DIALOG_MESSAGE = "Pick a Maven dependency to add to the project";

    private MavenDependencyPicker mavenDependencyPicker;

    /**
     * Dependency preset through setDependency; it is null when a new dependency is being added.
     */
    private MavenDependency mavenDependency;

    /**
     * The project is wrapped in the Maven decorator so its existing dependencies can be queried.
     */
    private MavenMuleProjectDecorator muleProject;

    protected AddMavenDependencyPage(IMuleProject muleProject, String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        this.muleProject = MavenMuleProjectDecorator.decorate(muleProject);
    }

    @Override
    public void createControl(final Composite parent) {
        setMessage(DIALOG_MESSAGE);
        final Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(composite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        // The picker is offered only one search engine, the one from
        // MavenPlugin.getMavenCentralEngine.
        mavenDependencyPicker = MavenDependencyPicker.create(getSearchEngines(), getWizard().getContainer());
        final Control mavenDependencyPickerControl = mavenDependencyPicker.createControl(composite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(mavenDependencyPickerControl);

        // The preset is loaded before the listener below is attached.
        if (mavenDependency != null) {
            mavenDependencyPicker.setDependency(mavenDependency);
        }

        mavenDependencyPicker.addListener(new MavenDependencyPickerListener() {

            @Override
            public void dependencyChanged(MavenDependency dependency) {
                AddMavenDependencyPage.this.dependencyChanged(dependency);
            }

            @Override
            public void onQueryChanged(String queryArgument) {
                // Editing the query clears any earlier search failure or duplicate warning.
                setMessage(DIALOG_MESSAGE);
            }

            @Override
            public void onQueryFailed(MavenQueryResult result) {
                setMessage(result.getFailureMessage(), WizardPage.ERROR);
            }
        });
        setControl(composite);
    }

    private Optional<List<MavenSearchEngine>> getSearchEngines() {
        return Optional.ofNullable(Arrays.asList(MavenPlugin.getMavenCentralEngine()));
    }

    /**
     * This reads the picker, so it only works after createControl has run.
     */
    public MavenDependency getDependency() {
        return mavenDependencyPicker.getDependency();
    }

    /**
     * This only reaches the picker when called before createControl; after that it changes just
     * the comparison in dependencyChanged.
     */
    public void setDependency(MavenDependency mavenDependency) {
        this.mavenDependency = mavenDependency;
    }

    private void dependencyChanged(MavenDependency dependency) {
        // The same group and artifact as the preset means the dependency being edited was picked
        // again, so no duplicate warning applies.
        if (mavenDependency != null && equalGA(dependency, mavenDependency)) {
            setMessage(DIALOG_MESSAGE);
        } else {
            boolean hasDependency = muleProject.hasDependency(dependency, false);
            if (hasDependency) {
                // The project's existing entry is shown as a GAV string so the user sees which
                // version is already declared.
                setMessage("A dependency with the same group and artifact id already exists in the project (" + MavenUtils.getGavString(muleProject.getDependency(dependency, false)) + ")", IMessageProvider.WARNING);
            } else {
                setMessage(DIALOG_MESSAGE);
            }
        }
    }

    /**
     * Compares group and artifact ids while allowing nulls: two nulls count as equal, and a null
     * against a value counts as different. Versions are ignored. For example, when both group ids
     * are null and both artifact ids are x, the result is true.
     */
    private boolean equalGA(MavenDependency dependency, MavenDependency mavenDependency) {
        if (dependency.getGroupId() != null && mavenDependency.getGroupId() != null) {
            if (!dependency.getGroupId().equals(mavenDependency.getGroupId())) {
                return false;
            }
        } else if (dependency.getGroupId() == null ^ mavenDependency.getGroupId() == null) {
            return false;
        }
        if (dependency.getArtifactId() != null && mavenDependency.getArtifactId() != null) {
            if (!dependency.getArtifactId().equals(mavenDependency.getArtifactId())) {
                return false;
            }
        } else if (dependency.getArtifactId() == null ^ mavenDependency.getArtifactId() == null) {
            return false;
        }
        return true;
    }
}
