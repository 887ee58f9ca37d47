/*
 * Functional handler that receives sample bytes and their metadata event selector from
 * SampleDataOpenedEvent.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.utils.eventbus.IEventHandler;

@FunctionalInterface
public interface ISampleDataOpened extends IEventHandler {

    void onSampleDataOpened(byte[] contents, IMetadataEventSelector metadataEventSelector);
}
