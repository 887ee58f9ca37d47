package org.mule.tooling.ui.modules.core.metadata.action;

import org.mule.tooling.metadata.api.StudioInputOutputMetadataDescriptor;

/**
 * Implemented by operations whose outcome is an input/output metadata descriptor.
 */
public interface DescriptorBasedMetadataOperation {

	/**
	 * @return
	 * 		The metadata descriptor associated to this operation.
	 */
	public StudioInputOutputMetadataDescriptor getMetadataDescriptor();
	
}
