package org.mule.tooling.core.impl.model;

import java.util.List;

import javax.xml.bind.JAXBElement;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.model.IMuleConfigurationVisitor;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Flow;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.ScopeNode;
import org.mule.tooling.model.messageflow.SplitterNode;

/**
 * Helper class that will crawl flow structures layer by layer,
 * including flow components like scopes or splitters that
 * can contain lanes and therefore a nested, re-entrant model. 
 * 
 * 
 */
public class MuleConfigurationProcessor {

	private IFile configResource;
	private MuleConfiguration config;
	private IMuleConfigurationVisitor visitor;
	
	
	public MuleConfigurationProcessor(IFile configResource, MuleConfiguration config, IMuleConfigurationVisitor visitor) {
		this.configResource = configResource;
		this.config = config;
		this.visitor = visitor;
	}
	
	/**
	 * Globals are visited first, then flows in list order. The visitor's answer for a global is
	 * ignored and a global's children are never traversed.
	 */
	public void process() throws CoreException {
		for (JAXBElement<? extends MessageFlowEntity> global : config.getGlobalEntries()) {
			//NOTE: We don't traverse sub-trees of globals
			visitor.accept(configResource, config, global.getValue());
		}
		
		for (Flow flow : config.getFlows()) {
			//NOTE: if the visitor returns false we don't visit the flow's child elements.
			boolean canContinue = visitor.accept(configResource, config, flow);
			if (canContinue) {
				processFlow(flow);
			}
		}
	}
	
	protected void processFlow(Flow flow) throws CoreException {
		for (CompartmentLane lane : flow.getLanes()) {
			processLane(lane);
		}
	}
	
	/**
	 * A false from the visitor ends this whole lane, so later siblings in the lane are skipped
	 * too, not just the entity's children. Enclosing lanes carry on.
	 */
	protected void processLane(CompartmentLane lane) throws CoreException {
		
		for (JAXBElement<? extends MessageFlowEntity> entry : lane.getCompartmentLaneEntries()) {
			MessageFlowEntity entity = entry.getValue();
			
			boolean canContinue = visitor.accept(configResource, config, entity);
			if (!canContinue) {
				return;
			}
			
			//TODO: implement generic method to aggregate all sublane holders.			
			if (entity instanceof SplitterNode) {
				// Splitter and scope lanes are crawled depth-first, before the next entry of the
				// current lane is visited.
				SplitterNode splitter = (SplitterNode) entity;
				List<CompartmentLane> splitterLanes = splitter.getCompartment().getLanes();
				for (CompartmentLane sublane : splitterLanes) {
					processLane(sublane);
				}			
			} else if (entity instanceof ScopeNode) {
				ScopeNode scope = (ScopeNode) entity;
				List<CompartmentLane> scopeLanes = scope.getCompartment().getLanes();
				for (CompartmentLane sublane : scopeLanes) {
					processLane(sublane);
				}
			}
		}
	}
}
