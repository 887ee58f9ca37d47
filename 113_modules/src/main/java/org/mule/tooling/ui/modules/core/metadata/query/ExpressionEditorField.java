/*
 * Immutable holder for one saved filter condition: field name, its metadata, the binary operator
 * and the raw value text, which may still carry its outer quotes.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import org.mule.common.metadata.MetaDataField;
import org.mule.common.query.expression.BinaryOperator;

public class ExpressionEditorField {
	private final String field;
	private final BinaryOperator operator;
	private final String value;
	private final MetaDataField metaDataField;

    /**
     * The `attribute` argument is stored as `field`.
     */
    public ExpressionEditorField(String attribute, MetaDataField fieldMetadataModel, BinaryOperator operator, String value) {
		super();
		this.field = attribute;
		this.metaDataField=fieldMetadataModel;
		this.operator = operator;
		this.value = value;
	}

	public MetaDataField getMetaDataField() {
		return metaDataField;
	}
	
	public String getField() {
		return field;
	}

	public BinaryOperator getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}
}
