/*
 * Pairs a display label and an access expression with the metadata model they point at, as one
 * entry of a combo box. Equality and hashing look only at the model, so two entries with different
 * labels but equal models count as the same element.
 */
package org.mule.tooling.ui.dfl.contribution.editor.configuration;

import org.mule.common.metadata.MetaDataModel;

public class MetaDataModelComboElement {

    private String expression;
    private MetaDataModel model;
    private String label;

    public MetaDataModelComboElement(String label, String expression, MetaDataModel model) {
        this.label = label;
        this.expression = expression;
        this.model = model;
    }

    public String getLabel() {
        return label;

    }

    public String getExpression() {
        return expression;
    }

    public MetaDataModel getModel() {
        return model;
    }

    /**
     * Only the model feeds the hash, matching equals; a null model hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((model == null) ? 0 : model.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MetaDataModelComboElement other = (MetaDataModelComboElement) obj;
        if (model == null) {
            if (other.model != null)
                return false;
        } else if (!model.equals(other.model))
            return false;
        return true;
    }
}
