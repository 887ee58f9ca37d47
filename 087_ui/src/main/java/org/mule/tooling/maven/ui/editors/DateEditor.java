/*
 * Text-field editor for one date value in YYYY/MM/DD form, with an error icon beside the field.
 * Typing updates currentValue and notifies the registered listeners. The persistence strategy
 * saves that value under the selected key and loads a saved one back into the field. isValid
 * checks the text in two stages, first the digit shape and then a strict calendar parse, and shows
 * the icon with a tooltip naming the stage that failed.
 */
package org.mule.tooling.maven.ui.editors;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.maven.ui.IPublishToExchangeEditorValidator;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.dynamic.table.DynamicContent;
import org.mule.tooling.ui.widgets.dynamic.table.TablePersistenceStrategy;

/**
 * Default Exchange editor that shows a text field for dates in YYYY/MM/DD format.
 */
public class DateEditor extends DynamicContentEditor implements DynamicContent, IPublishToExchangeEditorValidator  {

    /**
     * Reads and writes the enclosing editor's fields; load needs createControls to have run first,
     * since it writes into the text field.
     */
    private class DatePersistenceStrategy implements TablePersistenceStrategy<AssetMetadataEditorConfiguration> {
        @Override
        public AssetMetadataEditorConfiguration save() {
            return new AssetMetadataEditorConfiguration(selectedKey, currentValue);
        }

        @Override
        public void load(AssetMetadataEditorConfiguration parameters) {
            selectedKey = parameters.getId();
            currentValue = parameters.getFirstValue();
            // Setting the text fires the modify listener, which copies the text back into
            // currentValue and notifies listeners.
            updateValue();
        }
    }

    private Text valueText;
    private Label errorImg;
    private String currentValue = "";
    private String selectedKey;

    /**
     * Shared by every instance and switched to non-lenient in createControls, so impossible dates
     * are rejected only once some editor has built its controls.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Requires exactly four, two and two digits, so 2023/2/5 fails here before any parsing.
     */
    private static final Pattern COMPLETE_DATE_PATTERN = Pattern.compile("\\d{4}/\\d{2}/\\d{2}");

    private static final String INVALID_DATE_FORMAT_ERROR = "Invalid date format, use YYYY/MM/DD instead";
    private static final String INVALID_DATE_ERROR = "Input date is invalid";

    @Override
    public void createControls(Composite parent) {
        Composite editorWrapper = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(editorWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(editorWrapper);

        Composite textComposite = new Composite(editorWrapper, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(textComposite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(textComposite);

        // Hidden until isValid finds a problem; its tooltip is swapped between the two error
        // texts.
        errorImg = new Label(textComposite, 1);
        errorImg.setVisible(false);
        errorImg.setImage(WidgetsImages.getImage("icons/requirements/error.png"));
        errorImg.setToolTipText(INVALID_DATE_FORMAT_ERROR);

        valueText = new Text(textComposite, SWT.BORDER);
        valueText.setMessage("YYYY/MM/DD");
        valueText.setToolTipText("Enter a date in YYYY/MM/DD format");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(valueText);
        addValueTextListeners();

        // Without non-lenient parsing, 2023/02/30 would roll over to a March date instead of
        // throwing.
        DATE_FORMAT.setLenient(false);
    }

    private void addValueTextListeners() {
        valueText.addModifyListener(event -> {
            currentValue = valueText.getText();
            notifyListeners();
        });
    }

    @Override
    public TablePersistenceStrategy<AssetMetadataEditorConfiguration> getPersistenceStrategy() {
        return new DatePersistenceStrategy();
    }

    public void updateValue() {
        valueText.setText(currentValue);
    }

    @Override
    public boolean isValid() {
        String date = valueText.getText();
        // An empty field also fails this match and gets the format error.
        if (COMPLETE_DATE_PATTERN.matcher(date).matches()) {
            try {
                // The text already has the right shape, so only a date that doesn't exist, like
                // 2023/13/01 or 2023/02/30, reaches the catch below.
                DATE_FORMAT.parse(date);
                errorImg.setVisible(false);
                return true;
            } catch (ParseException e) {
                // Invalid/nonexisting date
                errorImg.setVisible(true);
                errorImg.setToolTipText(INVALID_DATE_ERROR);
                return false;
            }
        }

        // Shape mismatch: the tooltip is reset because an earlier call may have left the calendar
        // message on it.
        errorImg.setToolTipText(INVALID_DATE_FORMAT_ERROR);
        errorImg.setVisible(true);
        return false;
    }
}
