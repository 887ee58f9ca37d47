/*
 * Base for an Eclipse UIJob, shown under a fixed progress title, that holds the results of a
 * metadata propagation: actual and expected metadata, each for input and for output. The four
 * fields are protected so subclasses can replace them, and callers read them through the getters.
 * Each starts as empty metadata from ConnectorMetaDataFactory, so a getter called before any value
 * is set returns that empty value, never null.
 */
package org.mule.tooling.ui.modules.core.metadata.explorer;

import org.eclipse.ui.progress.UIJob;
import org.mule.common.metadata.MetaData;
import org.mule.tooling.ui.modules.core.metadata.resolver.ConnectorMetaDataFactory;

public abstract class MetadataPropagationJob extends UIJob {

	private static final String DS_JOB_TITLE = "Calculating metadata propagation...";
	protected MetaData actualInputMetadata;
	protected MetaData expectedInputMetadata;
	protected MetaData actualOutputMetadata;
	protected MetaData expectedOutputMetadata;

	public MetadataPropagationJob() {
		super(DS_JOB_TITLE);
		this.actualInputMetadata = ConnectorMetaDataFactory.createEmptyMetadata();
		this.expectedInputMetadata = ConnectorMetaDataFactory.createEmptyMetadata();
		this.actualOutputMetadata = ConnectorMetaDataFactory.createEmptyMetadata();
		this.expectedOutputMetadata = ConnectorMetaDataFactory.createEmptyMetadata();
	}

	public MetaData getActualInputMetadata() {
		return actualInputMetadata;
	}

	public MetaData getExpectedInputMetadata() {
		return expectedInputMetadata;
	}

	public MetaData getActualOutputMetadata() {
		return actualOutputMetadata;
	}

	public MetaData getExpectedOutputMetadata() {
		return expectedOutputMetadata;
	}
}
