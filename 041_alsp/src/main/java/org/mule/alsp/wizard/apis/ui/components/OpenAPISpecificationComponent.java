/*
 * Holds the OpenAPI type, version and format chosen on a version combo and two format radio
 * buttons, and builds an APISpecification from them on get. The constructor sets defaults (OpenAPI
 * 3.0.0, YAML) that match the initial widget selections. Format changes flow out through the
 * consumer given to onFormatChange, which must be called before the user clicks a radio button
 * because the button listener uses the stored consumer.
 */
package org.mule.alsp.wizard.apis.ui.components;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.alsp.wizard.apis.core.model.APISpecFormat;
import org.mule.alsp.wizard.apis.core.model.APISpecType;
import org.mule.alsp.wizard.apis.core.model.APISpecVersion;
import org.mule.alsp.wizard.apis.core.model.APISpecification;

public class OpenAPISpecificationComponent implements IAPISpecificationComponent {

    private APISpecType apiSpecType;
    private APISpecVersion apiSpecVersion;
    private APISpecFormat apiSpecFormat;
    /**
     * Set only by onFormatChange; read by the radio listener.
     */
    private Consumer<APISpecFormat> onFormatChangeOperation;

    public OpenAPISpecificationComponent() {
        setDefaults();
    }

    private void setDefaults() {
        apiSpecType = APISpecType.OPENAPI;
        apiSpecVersion = APISpecVersion.V_3_0_0;
        apiSpecFormat = APISpecFormat.YAML;
    }

    public Composite createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(container);
        addVersionField(container);
        addFormatField(container);
        return container;
    }

    private void addFormatField(Composite container) {
        Label formatLabel = new Label(container, SWT.NONE);
        formatLabel.setText("Format");

        Composite formatContainer = new Composite(container, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(formatContainer);
        SelectionListener apiSpecFormatUpdater = createApiSpecFormatUpdater();
        Button formatYaml = new Button(formatContainer, SWT.RADIO);
        formatYaml.setText("YAML");
        formatYaml.setData(APISpecFormat.YAML);
        formatYaml.addSelectionListener(apiSpecFormatUpdater);
        // Setting the radio in code raises no event, so the YAML default already in apiSpecFormat
        // is not reported again here.
        formatYaml.setSelection(true);
        Button formatJson = new Button(formatContainer, SWT.RADIO);
        formatJson.setText("JSON");
        formatJson.setData(APISpecFormat.JSON);
        formatJson.addSelectionListener(apiSpecFormatUpdater);
    }

    private void addVersionField(Composite container) {
        Label versionLabel = new Label(container, SWT.NONE);
        versionLabel.setText("Version");
        ComboViewer versionCombo = new ComboViewer(container, SWT.READ_ONLY);
        versionCombo.setContentProvider(ArrayContentProvider.getInstance());
        versionCombo.setLabelProvider(APISpecVersion.asLabelProvider());
        versionCombo.setInput(Arrays.asList(APISpecVersion.V_3_0_0, APISpecVersion.V_2_0_0));
        versionCombo.addSelectionChangedListener(e -> {
            IStructuredSelection selection = e.getStructuredSelection();
            apiSpecVersion = (APISpecVersion) selection.getFirstElement();
        });
        // Index 0 is V_3_0_0, matching setDefaults; the viewer fires the listener, which writes
        // the same value back.
        versionCombo.setSelection(new StructuredSelection(versionCombo.getElementAt(0)));
    }

    @Override
    public void onFormatChange(Consumer<APISpecFormat> operation) {
        // Kept so later radio clicks reach the same consumer; the immediate accept reports the
        // current format, for example YAML on the first call.
        this.onFormatChangeOperation = operation;
        operation.accept(apiSpecFormat);
    }

    @Override
    public APISpecification get() {
        return new APISpecification(apiSpecType, apiSpecVersion, apiSpecFormat);
    }

    private SelectionListener createApiSpecFormatUpdater() {
        return SelectionListener.widgetSelectedAdapter(e -> {
            Button button = (Button) e.widget;
            // A radio switch sends events to both the button losing and the one gaining selection;
            // checking getSelection keeps only the gaining one. For YAML to JSON, YAML's event
            // sees false and is ignored, and JSON's sees true and sets JSON.
            if (button.getSelection()) {
                apiSpecFormat = (APISpecFormat) button.getData();
                onFormatChangeOperation.accept(apiSpecFormat);
            }
        });
    }


}
