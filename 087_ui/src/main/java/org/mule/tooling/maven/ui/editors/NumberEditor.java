/*
 * Text-field editor for a whole number, with an error icon beside the field. A verify listener
 * filters each edit so the field can only hold an optional minus followed by digits. isValid
 * applies the stricter rule of one to ten digits and shows or hides the icon. Edits update
 * currentValue and notify listeners, and the persistence strategy saves that text under the
 * selected key and loads a saved one back through updateValue.
 */
package org.mule.tooling.maven.ui.editors;

import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.maven.ui.IPublishToExchangeEditorValidator;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.dynamic.table.DynamicContent;
import org.mule.tooling.ui.widgets.dynamic.table.TablePersistenceStrategy;

/**
 * Default Exchange editor that shows text but accepts only whole numbers of up to 10 digits.
 */
public class NumberEditor extends DynamicContentEditor implements DynamicContent, IPublishToExchangeEditorValidator {

    private class NumberPersistenceStrategy implements TablePersistenceStrategy<AssetMetadataEditorConfiguration> {
        @Override
        public AssetMetadataEditorConfiguration save() {
            return new AssetMetadataEditorConfiguration(selectedKey, currentValue);
        }

        @Override
        public void load(AssetMetadataEditorConfiguration parameters) {
            selectedKey = parameters.getId();
            currentValue = parameters.getFirstValue();
            updateValue();
        }
    }

    private Text valueText;
    private Label errorImg;
    private String currentValue = "";
    private String selectedKey;

    /**
     * Final check: an optional minus and one to ten digits, so -42 passes while a lone minus and
     * 12345678901 fail.
     */
    private static final Pattern VALID_NUMBER_PATTERN = Pattern.compile("-?[0-9]{1,10}");
    /**
     * Looser filter for edits in progress; it accepts a lone minus so a negative number can be
     * typed from its first key.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("-?[0-9]*");

    @Override
    public void createControls(Composite parent) {
        Composite editorWrapper = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(editorWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(editorWrapper);

        Composite textComposite = new Composite(editorWrapper, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(textComposite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(textComposite);

        errorImg = new Label(textComposite, 1);
        errorImg.setVisible(false);
        errorImg.setImage(WidgetsImages.getImage("icons/requirements/error.png"));
        errorImg.setToolTipText("Invalid number input");

        valueText = new Text(textComposite, SWT.BORDER);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(valueText);

        valueText.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                String oldValue = valueText.getText();
                // Builds the text as it would be after the edit by replacing the range from start
                // to end with the typed text. With 12 and a typed a at position 2 this gives 12a,
                // which is refused; a minus at position 0 gives -12, which is allowed.
                String newValue = oldValue.substring(0, e.start) + e.text + oldValue.substring(e.end);
                // An empty result is allowed so the field can be cleared.
                if(!newValue.isEmpty() && !NUMBER_PATTERN.matcher(newValue).matches()) {
                    e.doit = false;
                }
            }
        });

        valueText.addModifyListener(event -> {
            currentValue = valueText.getText();
            notifyListeners();
        });
    }

    @Override
    public TablePersistenceStrategy<AssetMetadataEditorConfiguration> getPersistenceStrategy() {
        return new NumberPersistenceStrategy();
    }

    public void updateValue() {
        valueText.setText(currentValue);
    }

    @Override
    public boolean isValid() {
        String text = valueText.getText();
        // Blank text fails before the pattern is tried, and every call updates the icon's
        // visibility as a side effect.
        boolean isValid = !text.isBlank() && VALID_NUMBER_PATTERN.matcher(text).matches();

        errorImg.setVisible(!isValid);
        return isValid;
    }
}
