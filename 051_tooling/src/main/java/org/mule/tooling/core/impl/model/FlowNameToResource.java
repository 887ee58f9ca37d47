package org.mule.tooling.core.impl.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.mule.tooling.core.model.IMuleConfigurationVisitor;
import org.mule.tooling.model.messageflow.Flow;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * Used to map flow names to resources that
 * contain them. Does not crawl into
 * sub-flows since we're only concerned with
 * top-level flows.
 * 
 *
 */
public class FlowNameToResource implements IMuleConfigurationVisitor {

	private Map<String,IFile> results;

	public FlowNameToResource() {
		this.results = new HashMap<String,IFile>();
	}
	
	@Override
	public boolean accept(IFile configResource,
			MuleConfiguration config, MessageFlowEntity entity) {
		
		// Returning false for a flow stops the processor from visiting its lanes. Every other
		// entity returns true, so crawling continues. If two flows share a name, only the file
		// visited last is kept.
		if (entity instanceof Flow) {
			Flow flow = (Flow) entity;
			results.put(flow.getName(), configResource);
			
			return false;
		}
		
		return true;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	protected Map<String,IFile> getResults() {
		return results;
	}

	protected void setResults(Map<String,IFile> results) {
		this.results = results;
	}

}
