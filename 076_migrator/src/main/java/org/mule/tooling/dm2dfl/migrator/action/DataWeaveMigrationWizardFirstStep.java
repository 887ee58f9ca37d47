/*
 * Wizard page with no input fields: it shows the title, a description, a bullet list of migration
 * limits and an image, so it adds nothing that would hold back Finish.
 */
package org.mule.tooling.dm2dfl.migrator.action;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.dm2dfl.migrator.Activator;

public class DataWeaveMigrationWizardFirstStep extends WizardPage {
    private static final String DW_MIGRATOR_TITLE = "DataMapper to DataWeave Migration Assistant";

    protected DataWeaveMigrationWizardFirstStep() {
        // The title string also serves as the page name.
        super(DW_MIGRATOR_TITLE);
        setTitle(DW_MIGRATOR_TITLE);
        setDescription("This wizard will help you migrate the selected message processor from DataMapper to DataWeave.");
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        // fillDefaults gives a single-column grid with no margins, so the label and image stack
        // vertically.
        GridLayoutFactory.fillDefaults().applyTo(container);
            Label label = new Label(container, SWT.NONE);
            label.setText("Note:\n" +
                    "\u2022 The original DataMapper message processor will be left in the flow, however you can move it or delete once you no longer need it. \n" +
                    "\u2022 CSV, XML or JSON metadata is not able to be migrated, and you will need to define it manually after the migration process.\n" +
                    "\u2022 Lookup table migration is not supported.\n" +
                    "\u2022 You will need to retest your mappings to ensure everything is functioning correctly.");
            GridDataFactory.fillDefaults().applyTo(label);

            CLabel image = new CLabel(container, SWT.NONE);
            // The image is fetched from the plugin's registry by its path within the plugin.
            image.setImage(Activator.getPluginImageRegistry().getImage("icons/migrated-dataweave.png"));
            GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(image);

        // JFace requires setControl before the page is shown; without it the wizard cannot display
        // the page.
        setControl(container);

    }
}
