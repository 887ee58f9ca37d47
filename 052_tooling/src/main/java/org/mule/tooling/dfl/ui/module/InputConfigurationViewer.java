/*
 * Builds a two-column form from a map of option names to ModuleOption and reads the edited values
 * back. createControl creates one widget per option and records an adapter for it in components
 * under the same key; restoreDefaults and initialize push values into those adapters, and
 * getProperties reports only options changed from their defaults. createControl must run first for
 * the other calls to see any widgets.
 */
package org.mule.tooling.dfl.ui.module;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.weave.engine.ModuleOption;

public class InputConfigurationViewer implements IInputConfigurationViewer {

    private Map<String, ModuleOption> properties;

    /**
     * Adapts a text field; setValue expects a String, and the cast fails for any other type.
     */
    private static final class TextHolder implements ComponentHolder {

        private Text text;

        public TextHolder(Text text) {
            this.text = text;
        }

        @Override
        public void setValue(Object value) {
            text.setText((String) value);
        }

        @Override
        public String getValue() {
            return text.getText();
        }

    }

    /**
     * Common adapter so the form can set and read values without knowing which widget holds them.
     */
    private interface ComponentHolder {

        void setValue(Object value);

        Object getValue();
    }

    private static final class ComboHolder implements ComponentHolder {

        private Combo combo;

        public ComboHolder(Combo combo) {
            this.combo = combo;
        }

        @Override
        public void setValue(Object value) {
            combo.select(0);
        }

        @Override
        public String getValue() {
            // Returns the selected item's text, which getProperties compares with the option's
            // default.
            return combo.getText();
        }
    }

    private static final class CheckboxHolder implements ComponentHolder {

        private Button checkbox;

        public CheckboxHolder(Button checkbox) {
            this.checkbox = checkbox;
        }

        @Override
        public void setValue(Object value) {
            // Accepts a String, parsed with Boolean.valueOf so only the text true, ignoring case,
            // selects the box, or a Boolean; any other type leaves the selection unchanged.
            if (value instanceof String) {
                this.checkbox.setSelection(Boolean.valueOf((String) value));
            } else if (value instanceof Boolean) {
                this.checkbox.setSelection(Boolean.valueOf((Boolean) value));
            }
        }

        @Override
        public Boolean getValue() {
            // Returns a Boolean, so getProperties compares it with a Boolean default and turns it
            // into the text true or false.
            return checkbox.getSelection();
        }
    }

    /**
     * Stores all properties control holders (combos, text, checkbox)
     */
    private Map<String, ComponentHolder> components = new HashMap<>();

    public InputConfigurationViewer(Map<String, ModuleOption> properties) {
        this.properties = properties;
    }

    @Override
    public Control createControl(Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final GridLayout layout = new GridLayout(2, false);
        container.setLayout(layout);
        final WidgetUtils widgetUtils = new WidgetUtils();
        for (Map.Entry<String, ModuleOption> entry : this.properties.entrySet()) {
            final String key = entry.getKey();
            // WordUtils capitalises the first letter of each word, e.g. the key separator gives
            // the label Separator.
            final String propertyName = WordUtils.capitalize(key);
            ModuleOption moduleOption = entry.getValue();
            Object value = moduleOption.getDefaultValue();
            List<String> possibleValues = moduleOption.getPossibleValues();
            // Options with a fixed set of values always become a combo with the first value
            // selected, whatever the default; other options get a widget by the default's type,
            // and a default that is neither String nor Boolean creates no widget and no entry in
            // components.
            if (!possibleValues.isEmpty()) {
                Combo combo = widgetUtils.createComponentWithLabel(Combo.class, container, propertyName);
                String[] items = possibleValues.toArray(new String[possibleValues.size()]);
                combo.setItems(items);
                combo.select(0);
                components.put(key, new ComboHolder(combo));
            } else {
                if (value instanceof String) {
                    Text text = widgetUtils.createComponentWithLabel(Text.class, container, propertyName);
                    text.setText((String) value);
                    components.put(key, new TextHolder(text));
                } else if (value instanceof Boolean) {
                    Button checkbox = widgetUtils.createComponentWithLabel(Button.class, container, propertyName, SWT.CHECK);
                    checkbox.setSelection((boolean) value);
                    components.put(key, new CheckboxHolder(checkbox));
                }
            }
        }
        return container;
    }

    @Override
    public void dispose() {
        properties.clear();
        components.clear();
    }

    @Override
    public void restoreDefaults() {
        for (Map.Entry<String, ComponentHolder> entry : components.entrySet()) {
            // Every key in components comes from properties, so this lookup finds an option.
            final Object defaultValue = properties.get(entry.getKey()).getDefaultValue();
            entry.getValue().setValue(defaultValue);
        }
    }

    @Override
    public void initialize(Map<String, Object> currentValues) {
        for (Map.Entry<String, ComponentHolder> entry : components.entrySet()) {
            final String key = entry.getKey();
            Object defaultValue = currentValues.get(key);
            // A missing or null current value falls back to the option's default.
            defaultValue = defaultValue != null ? defaultValue : properties.get(key).getDefaultValue();
            entry.getValue().setValue(defaultValue);
        }
    }

    @Override
    public Map<String, String> getProperties() {
        final Map<String, String> configuration = new HashMap<>();
        for (Map.Entry<String, ModuleOption> entry : properties.entrySet()) {
            final String key = entry.getKey();
            final String value = components.get(key).getValue().toString();
            // An option is reported only when its widget value differs from the default and its
            // text is not empty. For example, with default , for separator, the text ; gives
            // separator=; while the text , or an empty field leaves it out, so the result holds
            // only overrides.
            if (!entry.getValue().getDefaultValue().equals(components.get(key).getValue()) && !StringUtils.isEmpty(value)) {
                configuration.put(key, value);
            }
        }
        return configuration;
    }

}
