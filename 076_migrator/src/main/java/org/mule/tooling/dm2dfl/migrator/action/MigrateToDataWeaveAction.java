/*
 * Context-menu action labelled as the migration command; when run, it opens
 * DataWeaveMigrationWizard in a modal dialog for the given project, data-mapper node and
 * configuration.
 */
package org.mule.tooling.dm2dfl.migrator.action;

import com.garletia.mule.messageflow.decorator.DataMapperComponentDecorator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class MigrateToDataWeaveAction extends Action {

    private static final String ACTION_TITLE = "Migrate to DataWeave";
    public static final String DFL_PREFIX = "dw";
    public static final String DFL_CONTRIBUTION_URL = "http://www.garletia.org/schema/mule/ee/dw/";
    public static final String DFL_DEFINITION_ID = "http://www.garletia.org/schema/mule/ee/core/transform";
    public static final String SET_PAYLOAD_DEFINITION_ID="http://www.garletia.org/schema/mule/ee/dw/set-payload";
    private MuleConfiguration muleConfiguration;
    private IMuleProject muleProject;
    private DataMapperComponentDecorator dataMapper;

    /**
     * Stores its arguments unchanged for the wizard and sets the same title as both label and
     * tooltip.
     */
    public MigrateToDataWeaveAction(IMuleProject muleProject, DataMapperComponentDecorator dataMapper, MuleConfiguration muleConfigurationBuilder) {
        this.muleProject = muleProject;
        this.dataMapper = dataMapper;
        this.muleConfiguration = muleConfigurationBuilder;

        setToolTipText(ACTION_TITLE);
        setText(ACTION_TITLE);
        setEnabled(true);
    }

    public void run(){
        // Display.getCurrent is non-null only on the UI thread, so run must be called from it to
        // get a parent shell.
        WizardDialog wizardDialog = new WizardDialog(Display.getCurrent().getActiveShell(), new DataWeaveMigrationWizard(muleProject, dataMapper, muleConfiguration));
        // The dialog result only decides which line is printed; the migration itself happens
        // inside the wizard's finish handler.
        if(wizardDialog.open()== Window.OK) {
            System.out.println("Ok pressed");
        } else {
            System.out.println("Cancel pressed");
        }
    }
}
