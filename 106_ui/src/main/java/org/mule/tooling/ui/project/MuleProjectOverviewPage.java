/*
 * Builds the "Overview" page of a Mule project editor as an Eclipse form. The page holds a runtime
 * section, a documentation section and, for domain projects only, a domain settings section.
 * createFormContent lays out the sections through fillBody and feeds them the editor's project. It
 * then subscribes the page to the project as an Observer and to two core event-bus topics. A
 * project change keyed "name" retitles the form, and one keyed "prop_domain" reloads the runtime
 * section; bus events about runtime changes or projects opening and closing also reload it on the
 * SWT display thread.
 */
package org.mule.tooling.ui.project;

import com.google.common.base.Optional;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleProjectEventListener;
import org.mule.tooling.core.event.IMuleRuntimeChangedListener;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.MuleProjectKind;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class MuleProjectOverviewPage extends FormPage implements Observer {

    public static final String PAGE_ID = "mule.project.configuration";

    protected DocumentationSection documentation;
    protected RuntimeSection runtime;
    /**
     * Collects the bus listeners registered in createFormContent so that dispose can drop them all
     * with one unregister call.
     */
    private EventBusHelper eventBusHelper = new EventBusHelper();
    /**
     * Stays null unless the project is a domain project; every use of it is guarded by the same
     * DOMAIN check.
     */
    private DomainSettingsSection domainSettings;
    public static final int LABEL_WIDTH_HINT = 120;

    public MuleProjectOverviewPage(MuleProjectEditor editor) {
        super(editor, PAGE_ID, "Overview");
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {
        ScrolledForm form = managedForm.getForm();
        FormToolkit toolkit = managedForm.getToolkit();

        toolkit.decorateFormHeading(form.getForm());
        form.setImage(MuleImages.PROJECT_TITLE_IMAGE);
        updateFormTitle();
        // fillBody must run before the setFormInput calls below, because it is what creates the
        // section fields they use.
        fillBody(managedForm, toolkit);
        IMuleProject muleProject = getMuleProject();
        documentation.setFormInput(muleProject);
        runtime.setFormInput(muleProject);
        // Same check as in fillBody: for any other project kind domainSettings was never created
        // and is still null.
        if (MuleProjectKind.DOMAIN.classifies(muleProject)) {
            domainSettings.setFormInput(muleProject);
        }
        // Registered only after every section has its input, since an update can reload the
        // runtime section.
        muleProject.addObserver(this);
        // Both listeners capture this page's runtime section and project; the bus keeps them until
        // dispose unregisters them through eventBusHelper.
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_MULE_PROJECT_EVENT, new UpdateDomainsComboListener(runtime, getMuleProject()));
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_MULE_RUNTIME_CHANGED, new UpdateRuntimeListener(runtime, getMuleProject()));

    }

    /**
     * Two equal-width columns: runtime takes the first cell and documentation the second, spanning
     * two rows, so the optional domain settings section added after them lands in the first column
     * under runtime.
     */
    protected void fillBody(IManagedForm managedForm, FormToolkit toolkit) {
        Composite body = managedForm.getForm().getBody();
        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = true;
        body.setLayout(layout);

        runtime = new RuntimeSection(body, toolkit, 256);
        managedForm.addPart(runtime);
        TableWrapData runtimeLayoutData = new TableWrapData(256);
        runtime.getSection().setLayoutData(runtimeLayoutData);

        documentation = new DocumentationSection(body, toolkit, 256);
        managedForm.addPart(documentation);
        TableWrapData docLayoutData = new TableWrapData(256);
        docLayoutData.rowspan = 2;
        docLayoutData.valign = 128;
        documentation.getSection().setLayoutData(docLayoutData);

        IMuleProject muleProject = getMuleProject();
        if (MuleProjectKind.DOMAIN.classifies(muleProject)) {
            domainSettings = new DomainSettingsSection(body, toolkit, 256);
            managedForm.addPart(domainSettings);
            TableWrapData envLayoutData = new TableWrapData(256);
            domainSettings.getSection().setLayoutData(envLayoutData);
        }

    }

    /**
     * Casts the owning editor, so this page works only while its editor is the MuleProjectEditor
     * given to the constructor.
     */
    protected IMuleProject getMuleProject() {
        return ((MuleProjectEditor) getEditor()).getMuleProject();
    }


    protected void updateFormTitle() {
        ScrolledForm form = getManagedForm().getForm();
        form.setText("Mule Project Overview - " + getMuleProject().getName());
    }

    /**
     * The observer callback can arrive on any thread; on a thread with a display it runs directly,
     * otherwise syncExec blocks the notifying thread until doUpdate has finished on the default
     * display's thread.
     */
    @Override
    public void update(Observable o, final Object arg) {
        if (Display.getCurrent() != null) {
            doUpdate(arg);
        } else {
            Display.getDefault().syncExec(new Runnable() {

                @Override
                public void run() {
                    doUpdate(arg);
                }
            });
        }

    }

    /**
     * Only these two change keys are handled, and any other argument, including null, is ignored;
     * a reload failure is logged rather than rethrown, so the notifying code is not interrupted.
     */
    private void doUpdate(Object arg) {
        if ("name".equals(arg)) {
            updateFormTitle();
        } else if ("prop_domain".equals(arg)) {
            try {
                runtime.reload(getMuleProject());
            } catch (CoreException e) {
                MuleCorePlugin.logError("There was a problem reloading the available domains", e);
            }
        }
    }

    @Override
    public void dispose() {
        // Bus listeners are removed before the page itself is torn down.
        eventBusHelper.unregister();
        super.dispose();
        IMuleProject muleProject = getMuleProject();
        // Removing the observer only when a project is returned avoids a NullPointerException
        // during dispose.
        if (muleProject != null) {
            muleProject.deleteObserver(this);
        }
    }

    @Override
    public boolean isDirty() {
        return super.isDirty();
    }

    /**
     * Reloads the runtime section after a Mule runtime change, but only for the project shown on
     * this page, matched by comparing the underlying IProject of the event's project and the
     * captured one; beforeChanging does nothing.
     */
    static final class UpdateRuntimeListener implements IMuleRuntimeChangedListener {
        RuntimeSection runtime;
        private IMuleProject muleProject;

        public UpdateRuntimeListener(RuntimeSection runtime, IMuleProject muleProject) {
            this.runtime = runtime;
            this.muleProject = muleProject;
        }

        @Override
        public void beforeChanging(String fromId, String toId, IMuleProject muleProject) {
        }

        @Override
        public void afterChanging(String fromId, String toId, final IMuleProject muleProject) {
            if (muleProject.getProject().equals(this.muleProject.getProject())) {
                // Uses the calling thread's display when it has one, else the default display;
                // asyncExec queues the reload and returns at once, and a failure only prints its
                // stack trace.
                Display display = Optional.fromNullable(Display.getCurrent()).or(Display.getDefault());
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runtime.reload(muleProject);
                        } catch (CoreException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps the runtime section's domain choices current for an application project: it reloads
     * when any Mule project closes, or when a domain project opens.
     */
    static final class UpdateDomainsComboListener implements IMuleProjectEventListener{
        RuntimeSection runtime;
        IMuleProject muleProject;

        public UpdateDomainsComboListener(RuntimeSection runtime, IMuleProject muleProject) {
            this.runtime = runtime;
            this.muleProject = muleProject;
        }

        @Override
        public void onMuleProjectClosed(IProject project) {
            // we only care about Application project
            if (MuleProjectKind.APPLICATION.classifies(muleProject)) {
                reloadDomainsInput();
            }
        }

        @Override
        public void onMuleProjectOpened(IProject project) {
            try {
                // we only care about Domain projects if our project is an Application
                if (MuleProjectKind.APPLICATION.classifies(muleProject) && MuleProjectKind.DOMAIN.classifies(project)) {
                    reloadDomainsInput();
                }
            } catch (CoreException e) {
                MuleCorePlugin.logError("There was a problem trying to know the nature of project: " + project, e);
            }

        }

        /**
         * syncExec on the default display blocks the event's thread until the reload has run on
         * the UI thread; reload errors are logged.
         */
        private void reloadDomainsInput() {
            Display display = Display.getDefault();
            display.syncExec(new Runnable() {
                public void run() {
                    try {
                        runtime.reload(muleProject);
                    } catch (CoreException e) {
                        MuleCorePlugin.logError("There was a problem reloading the available domains", e);
                    }
                }
            });
        }
    }

}
