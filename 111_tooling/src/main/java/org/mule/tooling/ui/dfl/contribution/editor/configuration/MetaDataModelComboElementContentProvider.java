/*
 * Supplies the combo entries for a MetaData input: the payload first, then every property field of
 * the flow, session, inbound, outbound and record scopes, in that order. Each entry carries a
 * readable label and the expression that reaches the value, built by addProperties from a label
 * prefix and an expression prefix. Any input that is not MetaData yields an empty array.
 */
package org.mule.tooling.ui.dfl.contribution.editor.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataProperties;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.ui.modules.core.metadata.MetadataModelHelper;

public class MetaDataModelComboElementContentProvider implements IStructuredContentProvider {

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    @Override
    public Object[] getElements(Object inputElement) {
        List<MetaDataModelComboElement> elements = new ArrayList<MetaDataModelComboElement>();
        if (inputElement instanceof MetaData) {
            MetaData metadata = (MetaData) inputElement;
            MetaDataModel payload = metadata.getPayload();
            // A missing payload model is replaced by an unknown model, so the payload entry is
            // always present and never holds a null model.
            if (payload == null) {
                payload = new DefaultUnknownMetaDataModel();
            }
            // The payload label is the "Payload - " prefix plus the helper's label for the model,
            // and its expression is just "payload".
            elements.add(new MetaDataModelComboElement("Payload - " + MetadataModelHelper.getLabel(payload), "payload", payload));
            addProperties("Flow Variable", "flowVars", metadata.getProperties(MetaDataPropertyScope.FLOW), elements);
            addProperties("Session Variable", "sessionVars", metadata.getProperties(MetaDataPropertyScope.SESSION), elements);
            addProperties("Inbound Property", "message.inboundProperties", metadata.getProperties(MetaDataPropertyScope.INBOUND), elements);
            addProperties("Outbound Property", "message.outboundProperties", metadata.getProperties(MetaDataPropertyScope.OUTBOUND), elements);
            addProperties("Record Variable", "recordVars", metadata.getProperties(MetaDataPropertyScope.RECORD), elements);
        }
        return elements.toArray(new MetaDataModelComboElement[elements.size()]);
    }

    protected void addProperties(String labelPrefix, String propertyPrefix, MetaDataProperties flowVariables, List<MetaDataModelComboElement> elements) {
        // A scope with null fields adds no entries, while an empty set simply loops zero times.
        if (flowVariables.getFields() != null) {
            Set<MetaDataField> fields = flowVariables.getFields();
            for (MetaDataField metaDataField : fields) {
                String metadataLabel = labelPrefix + " - " + metaDataField.getName();
                // For example, a flow field named id becomes the label "Flow Variable - id" and
                // the expression flowVars["id"]. Entries follow the iteration order of the field
                // set.
                String metadataExpression = propertyPrefix + "[\"" + metaDataField.getName() + "\"]";
                elements.add(new MetaDataModelComboElement(metadataLabel, metadataExpression, metaDataField.getMetaDataModel()));

            }
        }
    }
}
