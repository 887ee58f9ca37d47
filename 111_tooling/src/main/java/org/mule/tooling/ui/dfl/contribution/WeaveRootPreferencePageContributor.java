/*
 * Builds the field editors for a preference page, in the order they appear, each bound to a key
 * with the dataweave prefix. The delete choice is read by DFLEditPartRequestHandler. The mode,
 * reopen and hide-input keys are read through DflPlugin. The list is new on every call and holds
 * editors created on the given parent.
 */
package org.mule.tooling.ui.dfl.contribution;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.ui.preferences.MuleStudioPreferencePage.ActionDialogState;
import org.mule.tooling.ui.widgets.preferences.IPreferencePageFieldProvider;

public class WeaveRootPreferencePageContributor implements IPreferencePageFieldProvider {

    @Override
    public List<? extends FieldEditor> getFields(Composite fieldEditorParent) {
    	
        List<FieldEditor> fields = Lists.newArrayList();
        // Three radio options laid out in three columns inside a group. The stored values are
        // ActionDialogState names, which ActionDialogState.fromPreference reads back.
        fields.add(new RadioGroupFieldEditor("dataweave.delete_associated_mapping",
                "&Delete associated mappings and sample inputs", 3, new String[][] {
                        { "Prompt", ActionDialogState.PROMPT.name() },
                        { "Always", ActionDialogState.ALWAYS.name() },
                        { "Never", ActionDialogState.NEVER.name() } },
                fieldEditorParent, true));
        final IntegerFieldEditor recursiveLevelEditor = new IntegerFieldEditor("dataweave.recursivelevel", "Levels of recursion",
                fieldEditorParent);
        // 1 is the smallest accepted value, and the range is inclusive. Zero, negatives and
        // non-numeric text show the error message.
        recursiveLevelEditor.setValidRange(1, Integer.MAX_VALUE);
        recursiveLevelEditor.setErrorMessage("Value should be a number bigger than 1");
        fields.add(recursiveLevelEditor);

        final IntegerFieldEditor automappingMaxLevel = new IntegerFieldEditor("dataweave.automapping.max.level", "Automapping - Max number of levels", fieldEditorParent);
        // Same inclusive range as the recursion level, starting at 1.
        automappingMaxLevel.setValidRange(1, Integer.MAX_VALUE);
        automappingMaxLevel.setErrorMessage("Value should be a number bigger than 1");
        fields.add(automappingMaxLevel);


        // Read by DflPlugin.reopenInLastEditorMode.
        fields.add(new BooleanFieldEditor("dataweave.defaultMode.lastOpen", "Reopen in last open Editor Mode:", fieldEditorParent));
        // Stores the mode that DflPlugin.getDefaultToogleMode parses with valueOf.
        fields.add(new ModeFieldEditor("dataweave.defaultMode",  "Editor Mode", fieldEditorParent));


        // Read by DflPlugin.hideInputOnSourceOnlyView.
        fields.add(new BooleanFieldEditor("dataweave.hide_input_on_source_only_view",  "Hide Input data structure on 'Source Only' view (a component view restart is required)", fieldEditorParent));

        final BooleanFieldEditor enableCurves = new BooleanFieldEditor("dataweave.curvearrow",
                "Draw mapping arrows with curves", fieldEditorParent);
        fields.add(enableCurves);

        // The stored key is dataweave.autoformatting, whatever the local variable is called.
        final BooleanFieldEditor enableErrorSense = new BooleanFieldEditor("dataweave.autoformatting",
                "Auto format script on drag and drop", fieldEditorParent);
        fields.add(enableErrorSense);

        final BooleanFieldEditor autoCastFromUntypedToTypedValue = new BooleanFieldEditor(
                "dataweave.auto_cast.from_untyped_to_typed_value",
                "Auto cast output when drag and dropping between untyped input and typed output data", fieldEditorParent);
        fields.add(autoCastFromUntypedToTypedValue);

        return fields;
    }

}
