/*
 * Holds a resolved metadata object together with the connector, operation and type names it
 * belongs to, and derives a short label from the operation name.
 */
package org.mule.tooling.ui.modules.core.metadata;

import org.mule.common.metadata.MetaData;

public class ConnectorMetaData {
	
	private MetaData metadata;
	private String operationName;
	private String connectorName;
	private String typeName;
	
	
	public ConnectorMetaData(MetaData metadata, String connectorName, String operationName, String typeName) {
		super();
		this.metadata = metadata;
		this.operationName = operationName;
		this.connectorName = connectorName;
		this.typeName = typeName;
	}
	
	public MetaData getMetadata() {
		return metadata;
	}
	public String getOperationName() {
		return operationName;
	}
	/**
	 * Returns the text after the last '/', so "a/b/query" gives "query"; with no slash, or a slash
	 * only at index 0 as in "/query", the whole name is returned.
	 */
	public String getOperationLabel() {
		final String operation = getOperationName();
		final int indexOf = operation.lastIndexOf('/');
		if (indexOf > 0) {
			return operation.substring(indexOf + 1);
		}
		return operation;
	}
	public String getConnectorName() {
		return connectorName;
	}
	public String getTypeName() {
		return typeName;
	}
	

}
