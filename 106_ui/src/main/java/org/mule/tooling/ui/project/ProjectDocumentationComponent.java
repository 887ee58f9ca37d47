/*
 * Shows an editable multi-line project description and writes it back to the IMuleProject on
 * commit. createContent must run before loadFromMuleProject, which writes into the text widget it
 * builds, and loadFromMuleProject must run before commit, which needs the project and the snapshot
 * it stores.
 */
package org.mule.tooling.ui.project;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;

public class ProjectDocumentationComponent {

    private IMuleProject muleProject;
    private Text txtDescription;
    /**
     * Description as loaded, compared with the field's text in commit to detect an edit.
     */
    private String originalDescription;


    public void loadFromMuleProject(IMuleProject muleProject) {
        this.muleProject = muleProject;
        if (muleProject != null) {
            originalDescription = muleProject.getDescription();
            // A null description is shown as empty text.
            txtDescription.setText(muleProject.getDescription() != null ? muleProject.getDescription() : "");
        }
    }

    public void createContent(Composite client) {
        GridLayout clientLayout = new GridLayout(1, false);
        client.setLayout(clientLayout);
        createDesriptionText(client);
    }

    private void createDesriptionText(Composite client) {
        Label descLabel = new Label(client, SWT.NONE);
        descLabel.setText("Project description:");
        descLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        txtDescription = new Text(client, SWT.MULTI | SWT.WRAP | SWT.BORDER);
        // Input is capped at 1000 characters.
        txtDescription.setTextLimit(1000);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 300;
        gd.widthHint = 300;
        gd.grabExcessHorizontalSpace = true;
        txtDescription.setLayoutData(gd);

        txtDescription.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(final ModifyEvent e) {
                boolean equals = txtDescription.getText().equals(muleProject.getDescription());

            }
        });

    }

    public void commit() {
        // Saves only non-blank text that differs from the loaded value: with "Old" loaded, typing
        // "New" stores it, while clearing the field to "" or to spaces leaves "Old" in the
        // project.
        if (StringUtils.isNotBlank(txtDescription.getText()) && !txtDescription.getText().equals(originalDescription)) {
            muleProject.setDescription(txtDescription.getText());
        }
    }

}
