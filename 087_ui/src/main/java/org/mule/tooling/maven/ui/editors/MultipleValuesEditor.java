/*
 * Chip-based editor for a list of values, working in one of two modes chosen by the constructor.
 * In one mode chips come from a fixed accepted list; in the other, free input is shaped by an
 * input pattern and checked by a validation pattern. createControls builds the chips container for
 * that mode and forwards its state events to the listeners. The persistence strategy saves the
 * chips' contents under the selected key and loads saved values back as chips. isValid requires at
 * least one chip, and every chip must fit the mode's rule.
 */
package org.mule.tooling.maven.ui.editors;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.maven.ui.IPublishToExchangeEditorValidator;
import org.mule.tooling.ui.widgets.ChipsContainer;
import org.mule.tooling.ui.widgets.dynamic.table.DynamicContent;
import org.mule.tooling.ui.widgets.dynamic.table.TablePersistenceStrategy;

/**
 * Chips container based editor.
 */
public class MultipleValuesEditor extends DynamicContentEditor implements DynamicContent, IPublishToExchangeEditorValidator {

    private class MultipleValuesPersistenceStrategy implements TablePersistenceStrategy<AssetMetadataEditorConfiguration> {

        @Override
        public AssetMetadataEditorConfiguration save() {
            // Always builds a list configuration, so it serializes as an array even with one chip.
            return new AssetMetadataEditorConfiguration(selectedKey, chipsContainer.getChipsContents());
        }

        @Override
        public void load(AssetMetadataEditorConfiguration parameters) {
            selectedKey = parameters.getId();
            selectedValues = parameters.getValues();
            // Chips are added to whatever the container already shows; load needs createControls
            // to have run first.
            selectedValues.forEach(value -> chipsContainer.createNewChip(value));
        }
    }

    private List<String> acceptedValues;
    private ChipsContainer chipsContainer;
    private String selectedKey;
    private List<String> selectedValues = new ArrayList<>();
    /**
     * True only through the accepted-values constructor; it decides both the container form and
     * the validation rule.
     */
    private boolean useFixedValues;
    private Pattern inputRegex;
    private Pattern validationRegex;
    private String valueTypeName = "";

    public MultipleValuesEditor(List<String> acceptedValues) {
        Objects.requireNonNull(acceptedValues, "The acceptedValues parameter can't be null");
        this.acceptedValues = acceptedValues;
        this.useFixedValues = true;
    }

    /**
     * The patterns arrive compiled; validationRegex is used in isValid and must be non-null in
     * this mode.
     */
    public MultipleValuesEditor(Pattern inputRegex, Pattern validationRegex, String valueTypeName) throws PatternSyntaxException {
        this.inputRegex = inputRegex;
        this.validationRegex = validationRegex;
        this.valueTypeName = valueTypeName;
        this.useFixedValues = false;
    }

    @Override
    public void createControls(Composite parent) {
        Composite editorWrapper = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(editorWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(editorWrapper);

        if (useFixedValues) {
            chipsContainer = new ChipsContainer(editorWrapper, acceptedValues);
        } else {
            chipsContainer = new ChipsContainer(editorWrapper, valueTypeName, false, inputRegex, validationRegex);
        }

        chipsContainer.setMaxVisibleTextLength(15);
        chipsContainer.allowRepeatedElements(false);
        chipsContainer.addChipsContainerStateEventListener(this::notifyListeners);

        GridDataFactory.fillDefaults().grab(true, false).indent(23, 0).applyTo(chipsContainer);
    }

    @Override
    public TablePersistenceStrategy<AssetMetadataEditorConfiguration> getPersistenceStrategy() {
        return new MultipleValuesPersistenceStrategy();
    }

    @Override
    public boolean isValid() {
        List<String> chipsContents = chipsContainer.getChipsContents();
        // No chips at all counts as invalid in both modes.
        if (chipsContents.isEmpty()) {
            return false;
        }

        if (useFixedValues) {
            // With accepted values a and b, chips a and c give false.
            return acceptedValues.containsAll(chipsContents);
        }

        // asMatchPredicate needs the whole chip to match, not just part of it; for example, the
        // pattern [0-9]+ rejects 12a.
        return chipsContents.stream().allMatch(validationRegex.asMatchPredicate());
    }


}
