/*
 * Event-bus handler that receives four metadata values when propagation finishes: actual and
 * expected, each for input and for output.
 */
package org.mule.tooling.ui.modules.core.metadata.explorer;

import org.mule.common.metadata.MetaData;
import org.mule.tooling.utils.eventbus.IEventHandler;

public abstract interface IMetadataPropagationFinishedListener extends IEventHandler {

	void onMetadataPropagationFinished(MetaData actualInputMetadata, MetaData expectedInputMetadata, MetaData actualOutputMetadata,
			MetaData expectedOutputMetadata);

}
