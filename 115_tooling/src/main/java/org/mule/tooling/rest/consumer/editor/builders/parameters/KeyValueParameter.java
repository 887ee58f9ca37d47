/*
 * A parameter row holding a name and a value in two equal-width labelled text fields, each wired
 * to the event bus through ParametersHelper. The values travel as the "name" and "value"
 * properties of a PropertyCollectionMap, and missing properties load as empty strings.
 * createControls has to run first, because it creates both fields that the other methods use.
 */
package org.mule.tooling.rest.consumer.editor.builders.parameters;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.rest.consumer.editor.builders.Parameter;
import org.mule.tooling.rest.consumer.widgets.LabelledTextWithErrorMarker;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.utils.eventbus.EventBus;

public class KeyValueParameter implements Parameter
{

    private LabelledTextWithErrorMarker keyText;
    private LabelledTextWithErrorMarker valueText;

    @Override
    public void createControls(Composite parent, IMessageFlowNode node, AttributeContext context, EventBus eventBus)
    {
        Composite wrapper = new Composite(parent, SWT.NONE);
        // There are two equal columns, and each has its own one-column wrapper so the label and
        // text of a field stack inside their column.
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(wrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);

        Composite keyWrapper = new Composite(wrapper, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(keyWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(keyWrapper);
        keyText = new LabelledTextWithErrorMarker(keyWrapper, node, context, "Name");
        // The listener is attached to each field, so an edit to either the name or the value is
        // reported through the event bus.
        ParametersHelper.addModifyListener(keyText, eventBus);

        Composite valueWrapper = new Composite(wrapper, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(valueWrapper);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(valueWrapper);
        valueText = new LabelledTextWithErrorMarker(valueWrapper, node, context, "Value");
        ParametersHelper.addModifyListener(valueText, eventBus);
    }

    @Override
    public PropertyCollectionMap getPropertiesCollection()
    {
        PropertyCollectionMap parameterMap = new PropertyCollectionMap();
        // Each call builds a new map from the current text of both fields.
        parameterMap.addProperty("name", keyText.getText());
        parameterMap.addProperty("value", valueText.getText());
        return parameterMap;
    }

    @Override
    public void loadFrom(PropertyCollectionMap propertyCollectionMap)
    {
        String name = propertyCollectionMap.getProperty("name", StringUtils.EMPTY);
        keyText.setText(name);
        String value = propertyCollectionMap.getProperty("value", StringUtils.EMPTY);
        valueText.setText(value);
    }

    @Override
    public IStatus validate()
    {
        IStatus keyStatus = ParametersHelper.validate(keyText);
        IStatus valueStatus = ParametersHelper.validate(valueText);
        // The key's status wins. If the key is OK, the value's status is returned, OK or not. If
        // both fail, only the key's error is reported.
        return ((Object)Status.OK_STATUS).equals(keyStatus) ? valueStatus : keyStatus;
    }
}
