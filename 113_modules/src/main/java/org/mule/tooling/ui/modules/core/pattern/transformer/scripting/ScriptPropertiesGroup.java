/*
 * Builds two stacked SWT groups on a caller's composite and binds them to the script keys in a
 * property map. The first group is "Script Source", with two radio buttons: inline text or an
 * external file. Each radio has an indented field below it, and only the chosen source's field is
 * enabled. The second group, "Script", holds the script name and engine. Loading picks the radio
 * from whether a file name is stored. Saving writes all four fields whatever radio is chosen,
 * because the choice itself is not stored. This class is not a widget itself; it only adds
 * children to the parent it is given.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.scripting;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class ScriptPropertiesGroup {

    static private final int LABEL_WIDTH = 100;

    private Text txtText;
    
    private Text txtFile;
    
    private Button btnUseInline;
    
    private Button btnUseFile;
    
    private Text txtName;
    
    private Text txtEngine;

    /**
     * labelWidth sets the width of the labels in the "Script" group. The source labels are 20
     * pixels narrower but indented by 20, so all labels end at the same column.
     */
    public ScriptPropertiesGroup(Composite parent, int labelWidth) {
        // script source
        Group sourceGroup = new Group(parent, SWT.NONE);
        sourceGroup.setText("Script Source");
        sourceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        sourceGroup.setLayout(new GridLayout(2, false));

        btnUseInline = new Button(sourceGroup, SWT.RADIO);
        btnUseInline.setText("Use an inline script");
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        // Spanning both columns puts each radio button on a row of its own, above its indented
        // field.
        gd.horizontalSpan = 2;
        btnUseInline.setLayoutData(gd);
        btnUseInline.addSelectionListener(new SelectionListener() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Toggling the radio updates which source field is editable right away.
                updateEnablement();
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        
        Label textLabel = new Label(sourceGroup, SWT.NONE);
        textLabel.setText("Script Text:");
        textLabel.setToolTipText("Used for embedding script code inside the XML.");
        gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        // With a label width of 105 this gives 85 pixels plus the 20-pixel indent below, so the
        // total width is 105 again, matching the "Script" group labels.
        gd.widthHint = labelWidth - 20;
        gd.horizontalIndent = 20;
        textLabel.setLayoutData(gd);
        txtText = new Text(sourceGroup, SWT.MULTI | SWT.BORDER
                | SWT.V_SCROLL | SWT.WRAP);
        gd = new GridData(GridData.FILL_BOTH);
        // Gives the multi-line script field a starting height of 80 pixels. FILL_BOTH lets it grow
        // when the group has room.
        gd.heightHint = 80;
        txtText.setLayoutData(gd);

        btnUseFile = new Button(sourceGroup, SWT.RADIO);
        btnUseFile.setText("Use a script located in an external file");
        gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gd.horizontalSpan = 2;
        btnUseFile.setLayoutData(gd);
        btnUseFile.addSelectionListener(new SelectionListener() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateEnablement();
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        
        Label fileLabel = new Label(sourceGroup, SWT.NONE);
        fileLabel.setText("Script File:");
        fileLabel.setToolTipText("Name of file that holds script.");
        gd = new GridData(SWT.BEGINNING);
        gd.widthHint = labelWidth - 20;
        gd.horizontalIndent = 20;
        fileLabel.setLayoutData(gd);
        txtFile = new Text(sourceGroup, SWT.BORDER);
        txtFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // script information
        Group scriptGroup = new Group(parent, SWT.NONE);
        scriptGroup.setText("Script");
        scriptGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        scriptGroup.setLayout(new GridLayout(2, false));

        Label nameLabel = new Label(scriptGroup, SWT.NONE);
        nameLabel.setText("Script Name:");
        nameLabel.setToolTipText("The name used to identify this script object.");
        gd = new GridData(SWT.BEGINNING);
        gd.widthHint = labelWidth;
        nameLabel.setLayoutData(gd);
        txtName = new Text(scriptGroup, SWT.BORDER);
        txtName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label engineLabel = new Label(scriptGroup, SWT.NONE);
        engineLabel.setText("Engine:");
        engineLabel.setToolTipText("The name of the script engine being used.");
        gd = new GridData(SWT.BEGINNING);
        gd.widthHint = labelWidth;
        engineLabel.setLayoutData(gd);
        txtEngine = new Text(scriptGroup, SWT.BORDER);
        txtEngine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    /**
     * Only the inline radio is read. If neither radio is selected, the file field is enabled and
     * the text field is disabled.
     */
    protected void updateEnablement() {
        txtText.setEnabled(btnUseInline.getSelection());
        txtFile.setEnabled(!btnUseInline.getSelection());
    }

    public void loadFrom(PropertyCollectionMap props) {
        ScriptProperties script = new ScriptProperties();
        script.loadFrom(props);
        // Each value goes through defaultString because SWT Text rejects null.
        txtText.setText(StringUtils.defaultString(script.getText()));
        txtName.setText(StringUtils.defaultString(
                script.getName()));
        txtEngine.setText(StringUtils.defaultString(script.getEngine()));
        txtFile.setText(StringUtils.defaultString(
                script.getFile()));
        
        // The source is inferred from the file name alone. For example, a stored file "a.groovy"
        // alongside stored text still selects the file radio on reload.
        if (StringUtils.isEmpty(script.getFile())) {
            btnUseInline.setSelection(true);
        }
        else {
            btnUseFile.setSelection(true);
        }
        
        // Setting a radio's selection from code fires no selection event, so enablement has to be
        // refreshed here by hand.
        updateEnablement();
    }

    public void saveTo(PropertyCollectionMap props) {
        ScriptProperties script = new ScriptProperties();
        // The existing values are read first, and then all four fields overwrite them. The
        // disabled source field is saved too, so both text and file can end up in the map.
        script.loadFrom(props);
        script.setText(txtText.getText());
        script.setName(txtName.getText());
        script.setEngine(txtEngine.getText());
        script.setFile(txtFile.getText());
        script.saveTo(props);
    }

}
