/*
 * Builds the wizard page where the user picks a Mule project and enters the console URL,
 * credentials, application name and version, keeping one MMCSettings object in step with the
 * widgets. Every text field uses a TextModifyAdapter, so each edit stores the value in the
 * settings and then revalidates. Revalidation sets the page's error message and completion state,
 * and the URL and user name are also written to the wizard's dialog settings. Choosing a project
 * in the combo passes it to the owning MMCExportWizard and seeds the application name. The wizard
 * reads the collected values through getMMCSettings.
 */
package org.mule.tooling.mmc.wizards;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.mmc.MMCSettings;
import org.mule.tooling.ui.jface.MuleContentProvider;
import org.mule.tooling.ui.jface.MuleLabelProvider;

public class MMCExportPage extends WizardPage
{

    public static final int LABEL_WIDTH = 90;
    private static final String WINDOW_TITLE = "Publish to Application Repository";
    private static final String WINDOW_DESCRIPTION = "Publish the selected project to the Mule Management Console application repository";

    /**
     * Keys under which the last URL and user name are kept in the wizard's dialog settings, so
     * they are offered again when the page is next built; the password is never stored there.
     */
    private static final String USERNAME_KEY = "User";
    private static final String URL_KEY = "URL";

    private static final String DEFAULT_URL = "http://localhost:8585/mmc";
    private static final String DEFAULT_USER = "admin";

    private MMCSettings settings;
    private IMuleProject muleProject;

    private Text appNameText;

    /**
     * Without a project, the combo selects its first entry, if there is one, when the controls are
     * created.
     */
    protected MMCExportPage()
    {
        this(null);
    }

    protected MMCExportPage(IMuleProject muleProject)
    {
        super("MMCExportPage");
        this.muleProject = muleProject;
        this.settings = new MMCSettings();
        this.setTitle(WINDOW_TITLE);
        this.setDescription(WINDOW_DESCRIPTION);
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite control = createToplevelControl(parent);
        setControl(control);
        // The page starts incomplete, and it stays that way until a password is typed, because the
        // password field has no default and validate requires one.
        setPageComplete(false);
    }

    private Composite createToplevelControl(Composite parent)
    {
        Composite control = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        control.setLayout(layout);
        // Order matters here. The projects group runs updateCurrentProject before appNameText
        // exists, so the name field is filled later, in createAppNameControls.
        createProjectsGroup(control);
        createConsoleSettingsGroup(control);
        createCredentialsGroup(control);
        createAppGroup(control);
        return control;
    }

    private void createProjectsGroup(Composite control)
    {
            final Group group = new Group(control, SWT.NONE);
            group.setText("Project to publish:");
            group.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
            group.setLayout(new GridLayout(1, false));
            final ComboViewer projectsComboViewer = new ComboViewer(group, SWT.DROP_DOWN | SWT.READ_ONLY);
            Combo projectsCombo = projectsComboViewer.getCombo();
            projectsCombo.setToolTipText("The project that will be deployed to MMC");
            projectsCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            projectsComboViewer.setLabelProvider(new MuleLabelProvider());
            projectsComboViewer.setContentProvider(new MuleContentProvider());
            try
            {
                // If the Mule root cannot be read, an error dialog is shown and the combo keeps no
                // entries.
                projectsComboViewer.setInput(MuleRuntime.getMuleRoot());
            }
            catch (CoreException e1)
            {
                MessageDialog.openError(this.getShell(), "Error", "Cannot get Mule Projects.");
            }
            projectsComboViewer.addSelectionChangedListener(new ISelectionChangedListener()
            {
                public void selectionChanged(SelectionChangedEvent event)
                {
                    updateCurrentProject(projectsComboViewer);
                }

            });
            // If we have a muleProject, select it by default
            if (muleProject != null)
            {
                // Setting the viewer's selection notifies the listener above, so
                // updateCurrentProject also runs for the preselected project.
                projectsComboViewer.setSelection(new StructuredSelection(new IMuleProject[] {muleProject}), true);
            }
            // Otherwise, auto-select entry at first position
            else
            {
                if (projectsCombo.getItems().length > 0)
                {
                    projectsCombo.select(0);
                    // Selecting through the SWT combo does not notify viewer listeners, so the
                    // project update is triggered explicitly.
                    updateCurrentProject(projectsComboViewer);
                }
            }
    }

    private void updateCurrentProject(ComboViewer projects)
    {
        // An empty selection gives null. Null is still passed to the wizard, but the application
        // name is then left as it was.
        Object firstElement = ((IStructuredSelection) projects.getSelection()).getFirstElement();
        // The page must be hosted by an MMCExportWizard; any other wizard makes this cast fail.
        MMCExportWizard mmcExportWizard = (MMCExportWizard) getWizard();
        mmcExportWizard.updateMuleProject((IMuleProject) firstElement);
        this.muleProject = (IMuleProject) firstElement;
        if (this.muleProject != null)
        {
            // The raw project name is stored first. Setting the field below runs its modify
            // listener, which stores the field's text instead. If every character of the name is
            // invalid, the stripped name is empty, the field is left alone and validate then
            // rejects the raw name.
            this.settings.setAppName(this.muleProject.getName());
            if (appNameText != null)
            {
                String appName = this.settings.getAppNameWithoutInvalidCharacters();
                if (appName != null && !appName.isEmpty())
                {
                    appNameText.setText(appName);
                }
            }
        }
        // Clears any earlier message and restores the title and description, so only the
        // validation below decides what the page shows for the new project.
        this.setMessage(null);
        this.setTitle(WINDOW_TITLE);
        this.setDescription(WINDOW_DESCRIPTION);
        validateSettings();
    }

    private void createConsoleSettingsGroup(Composite control)
    {
        Group group = new Group(control, SWT.NONE);
        group.setText("Console Settings");
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        group.setLayoutData(data);
        GridLayout layout = new GridLayout(2, false);
        group.setLayout(layout);
        createConsoleUrlControls(group);
    }

    private void createConsoleUrlControls(Group group)
    {
        String tooltip = "The URL where MMC console is serving.";
        // Create text field
        createLabel(group, "URL:", tooltip);
        final Text text = createText(group, "", tooltip);
        text.addModifyListener(new TextModifyAdapter()
        {
            @Override
            public void storeSettings()
            {
                String value = text.getText();
                settings.setUrl(value);
                getWizard().getDialogSettings().put(URL_KEY, value);
            }
        });

        // The listener is attached before the initial text is set, so the remembered URL, or the
        // default one when none is stored, is also copied into the settings and the dialog
        // settings.
        String defaultValue = getWizard().getDialogSettings().get(URL_KEY);
        if (defaultValue == null || StringUtils.isEmpty(defaultValue))
        {
            text.setText(DEFAULT_URL);
        }
        else
        {
            text.setText(defaultValue);
        }
    }

    private void createCredentialsGroup(Composite control)
    {
        Group group = new Group(control, SWT.NONE);
        group.setText("Credentials");
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        group.setLayoutData(data);
        GridLayout layout = new GridLayout(2, false);
        group.setLayout(layout);
        createUsernameControls(group);
        createPasswordControls(group);
    }

    private void createUsernameControls(Group group)
    {
        String tooltip = "The user to use when authenticating with MMC.";
        // Create text field
        createLabel(group, "User:", tooltip);
        final Text text = createText(group, "", tooltip);
        text.addModifyListener(new TextModifyAdapter()
        {
            @Override
            public void storeSettings()
            {
                String value = text.getText();
                settings.setUsername(value);
                getWizard().getDialogSettings().put(USERNAME_KEY, value);
            }
        });

        // As with the URL, setting the text after the listener is attached puts the remembered or
        // default user into the settings.
        String defaultValue = getWizard().getDialogSettings().get(USERNAME_KEY);
        if (defaultValue == null || StringUtils.isEmpty(defaultValue))
        {
            text.setText(DEFAULT_USER);
        }
        else
        {
            text.setText(defaultValue);
        }
    }

    private void createPasswordControls(Group group)
    {
        String tooltip = "The password for authenticating with MMC.";
        // Create text field
        createLabel(group, "Password:", tooltip);
        final Text text = new Text(group, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
        text.setToolTipText(tooltip);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        text.setLayoutData(data);
        text.addModifyListener(new TextModifyAdapter()
        {
            @Override
            public void storeSettings()
            {
                // The password goes only into the in-memory settings.
                settings.setPassword(text.getText());
            }
        });
    }

    private void createAppGroup(Composite control)
    {
        Group group = new Group(control, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        group.setLayout(layout);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText("Application settings");
        createAppNameControls(group);
        createAppVersionControls(group);
    }

    private void createAppNameControls(Group group)
    {
        String tooltip = "The name of the new application.";
        // Create text field
        createLabel(group, "Name:", tooltip);
        appNameText = createText(group, "", tooltip);
        appNameText.addModifyListener(new TextModifyAdapter()
        {
            @Override
            public void storeSettings()
            {
                settings.setAppName(appNameText.getText());
            }
        });
        // During page creation the projects group has already stored the project name while
        // appNameText was still null, so a non-empty name here means the field needs filling.
        // Calling setText runs the listener above, which stores the stripped name shown in the
        // field.
        if (this.muleProject != null)
        {
            String appName = this.settings.getAppName();
            if (appName != null && !appName.isEmpty())
            {
                this.settings.setAppName(this.muleProject.getName());
                appNameText.setText(this.settings.getAppNameWithoutInvalidCharacters());
            }
        }
    }

    private void createAppVersionControls(Group group)
    {
        String tooltip = "The version of the new application. (optional)";
        // Create text field
        createLabel(group, "Version:", tooltip);
        final Text text = createText(group, "", tooltip);
        text.addModifyListener(new TextModifyAdapter()
        {
            @Override
            public void storeSettings()
            {
                // Allow empty values, they will be changed
                // for a timestamp
                String value = text.getText();
                // An empty value is kept as it is; MMCRestService sends a timestamp in its place.
                settings.setAppVersion(value);
            }
        });
    }

    private Text createText(Composite group, String content, String tooltip)
    {
        Text text = new Text(group, SWT.BORDER | SWT.SINGLE);
        text.setText(content);
        text.setToolTipText(tooltip);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        text.setLayoutData(data);
        return text;
    }

    private Label createLabel(Composite group, String text, String tooltip)
    {
        Label label = new Label(group, SWT.NONE);
        label.setText(text);
        label.setToolTipText(tooltip);
        GridData data = new GridData(GridData.BEGINNING);
        // A fixed width hint, so the labels in each two-column group line up.
        data.widthHint = 90;
        label.setLayoutData(data);
        return label;
    }

    /**
     * Shared listener for every text field on the page. Subclasses supply storeSettings, and
     * modifyText always validates after storing, so the error message and page completion reflect
     * the value just typed.
     */
    private abstract class TextModifyAdapter implements ModifyListener
    {

        @Override
        public void modifyText(ModifyEvent e)
        {
            changeInput();
            storeSettings();
            validateSettings();
        }

        protected abstract void storeSettings();

        /**
         * Runs before storeSettings on each edit; the default does nothing.
         */
        protected void changeInput()
        {
            // By default do nothing, but override if needed
        }
    }

    /**
     * Maps the settings check onto the page: the first failing rule's message appears as the error
     * and Finish stays disabled until every rule passes.
     */
    private void validateSettings()
    {
        if (settings.isValid())
        {
            this.setErrorMessage(null);
            setPageComplete(true);
        }
        else
        {
            this.setErrorMessage(settings.getSettingsError());
            setPageComplete(false);
        }
    }

    public MMCSettings getMMCSettings()
    {
        return settings;
    }
}
