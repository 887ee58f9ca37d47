/*
 * Functional handler that receives a modification kind, raw sample bytes and the selector they
 * belong to, as SampleDataModifiedEvent passes them.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.event;

import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.utils.eventbus.IEventHandler;

@FunctionalInterface
public interface ISampleDataModified extends IEventHandler {

    void onSampleDataModified(SampleDataModifiedEvent.SampleDataModificationType type, byte[] contents, IMetadataEventSelector metadataEventSelector);
}
