/*
 * Builds a side-by-side Key and Value row of editable combos for one parameter, and suggests keys
 * from a WeaveModule's reader options when one is set. Editing the key looks up its text among
 * those options without regard to case. A match shows the option's description on an info
 * decoration, offers its possible values and may fill in its default; no match hides the hint and
 * empties the value list. setModule replaces the key suggestions and re-runs the lookup, and
 * setKey runs the same lookup directly. createControls must run before any of these, since they
 * use the combos it creates.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.mimetype;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.weave.engine.ModuleOption;
import org.mule.tooling.weave.engine.WeaveModule;

public class KeyValueParameter {

    /**
     * Editable combo, so keys outside the suggested options can be typed.
     */
    private ComboViewer keyText;
    private ComboViewer valueText;
    private ControlDecoration infoDecoration;
    /**
     * Empty until setModule is called; with no module every key lookup fails and the value
     * suggestions stay empty.
     */
    private Optional<WeaveModule> module = Optional.empty();

    public void createControls(final Composite parent, final IMessageFlowNode node, final AttributeContext context,
                               final EventBus eventBus) {


        final Composite wrapper = new Composite(parent, SWT.NONE);

        // Two equal-width columns keep the key and value halves the same size.
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(wrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);

        final Composite keyWrapper = new Composite(wrapper, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(keyWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(keyWrapper);

        Label keyLabel = new Label(keyWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(keyLabel);
        keyLabel.setText("Key");

        keyText = new ComboViewer(keyWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(keyText.getControl());

        ParametersHelper.addModifyListener(keyText.getCombo(), this::onKeyModified);
        keyText.setContentProvider(ArrayContentProvider.getInstance());
        keyText.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                return ((ModuleOption) element).getName();
            }
        });
        // Shows the matched option's description on hover; hidden until a key matches.
        infoDecoration = new ControlDecoration(keyText.getControl(), SWT.BOTTOM | SWT.RIGHT);
        infoDecoration.hide();
        infoDecoration.setMarginWidth(1);
        infoDecoration.setImage(FieldDecorationRegistry
                .getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION)
                .getImage());
        infoDecoration.setShowHover(true);

        final Composite valueWrapper = new Composite(wrapper, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(valueWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(valueWrapper);

        Label valueLabel = new Label(valueWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().applyTo(valueLabel);
        valueLabel.setText("Value");

        valueText = new ComboViewer(valueWrapper, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(valueText.getControl());
        valueText.setContentProvider(ArrayContentProvider.getInstance());

    }

    private void onKeyModified(ModifyEvent event) {
        onKeyModified();
    }

    private void onKeyModified() {
        String newKey = keyText.getCombo().getText();
        Combo valueCombo = valueText.getCombo();
        // Captured before setInput replaces the value items, so the typed value can be put back
        // afterwards.
        String valueBeforeInputChange = valueCombo.getText();
        if (module.isPresent()) {
            ModuleOption moduleOption = lookupOption(newKey);
            if (moduleOption != null) {
                infoDecoration.setDescriptionText(moduleOption.getDescription());
                infoDecoration.show();
                valueText.setInput(moduleOption.getPossibleValues());
                //We set the default value only if the prev value was empty, and there is a new default
                String defaultValue = moduleOption.getDefaultValue() == null ? "" : moduleOption.getDefaultValue().toString();
                // Example: with an empty value and a default of 10 the combo shows 10; with a
                // value of 5 it keeps 5; a null default becomes an empty string and never
                // overwrites anything.
                if (StringUtils.isEmpty(valueBeforeInputChange) && StringUtils.isNotEmpty(defaultValue)) {
                    valueCombo.setText(defaultValue);
                } else {
                    valueCombo.setText(valueBeforeInputChange);
                }
            } else {
                resetValueOptions(valueBeforeInputChange);
            }
        } else {
            resetValueOptions(valueBeforeInputChange);
        }
    }

    private ModuleOption lookupOption(String newKey) {
        if (module.isPresent()) {
            WeaveModule weaveModule = module.get();
            Map<String, ModuleOption> readerOptions = weaveModule.getReaderOptions();
            ModuleOption moduleOption = lookupOption(newKey, readerOptions);
            return moduleOption;
        }
        return null;
    }

    private ModuleOption lookupOption(String newKey, Map<String, ModuleOption> readerOptions) {
        // Case-insensitive match on the option key; if several keys differ only in case, the first
        // in the map's iteration order wins; no match returns null.
        return readerOptions.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(newKey))
                .findFirst()
                .map(e -> e.getValue())
                .orElse(null);
    }

    private void resetValueOptions(String valueBeforeInputChange) {
        infoDecoration.setDescriptionText("");
        infoDecoration.hide();
        // An empty input clears the value suggestions, while the text restored below stays.
        valueText.setInput(new Object[0]);
        //When there is no selection we keep the text as it was.
        valueText.getCombo().setText(valueBeforeInputChange);
    }

    public void setKey(String key) {
        ModuleOption option = lookupOption(key);
        if (option != null) {
            // Selecting the matched option object ties the viewer selection to that option;
            // unknown keys are set as plain text.
            keyText.setSelection(new StructuredSelection(option));
        } else {
            keyText.getCombo().setText(key);
        }
        // Called directly, so the description and value options follow the key however the combo
        // reports the change.
        onKeyModified();
    }

    public String getKey() {
        return keyText.getCombo().getText();
    }

    public String getValue() {
        return valueText.getCombo().getText();
    }

    public void setValue(String value) {
        valueText.getCombo().setText(value);
    }


    public void setModule(Optional<WeaveModule> module) {
        this.module = module;
        onModuleModified();
    }

    private void onModuleModified() {
        // Without a module the key list becomes empty.
        Map<String, ModuleOption> moduleOptionMap = module.map((m) -> m.getReaderOptions()).orElse(Collections.emptyMap());
        // The key text is read before setInput swaps the items, then restored through setKey,
        // which matches it against the new options.
        String key = getKey();
        keyText.setInput(moduleOptionMap.values().toArray());
        setKey(key);

    }
}
