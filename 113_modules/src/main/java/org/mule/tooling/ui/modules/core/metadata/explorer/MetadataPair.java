/*
 * Mutable holder that keeps an actual and an expected MetaData value together; createEmpty fills
 * both slots with the results of two createEmptyMetadata calls rather than null.
 */
package org.mule.tooling.ui.modules.core.metadata.explorer;

import org.mule.common.metadata.MetaData;
import org.mule.tooling.ui.modules.core.metadata.resolver.ConnectorMetaDataFactory;

public class MetadataPair {

	private MetaData actual;
	private MetaData expected;

	public MetadataPair(MetaData actual, MetaData expected) {
		this.actual = actual;
		this.expected = expected;
	}

	public MetaData getActual() {
		return actual;
	}

	public void setActual(MetaData actual) {
		this.actual = actual;
	}

	public MetaData getExpected() {
		return expected;
	}

	public void setExpected(MetaData expected) {
		this.expected = expected;
	}

	public static MetadataPair createEmpty() {
		return new MetadataPair(ConnectorMetaDataFactory.createEmptyMetadata(), ConnectorMetaDataFactory.createEmptyMetadata());
	}
}
