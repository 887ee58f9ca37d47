/*
 * Composite module handler that combines child handlers, which subclasses add through addHandler.
 * Modules and overrides are gathered from the children on each call rather than stored here.
 */
package org.mule.tooling.core.module;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.model.module.NodeDefinition;

public abstract class GroupModuleHandler implements IModuleHandler{

	private List<IModuleHandler> handlers = new ArrayList<IModuleHandler>();
	private String uniqueIdentifier;
	
	public GroupModuleHandler(String uniqueIdentifier){
		this.uniqueIdentifier = uniqueIdentifier;
	}
	
	@Override
	public void registerModeOperationOverride(NodeDefinition nodeDefinition, String from) {
		// A group only aggregates, so any attempt to register an override on it throws a
		// RuntimeException wrapping IllegalAccessException.
		throw new RuntimeException(new IllegalAccessException("Group handlers shouldn't have the need to register overrides"));
	}
	
	@Override
	public List<MuleModule> getModules() {
		// Modules are concatenated in handler registration order, and duplicates across children
		// are kept.
		List<MuleModule> result = new ArrayList<MuleModule>();
		for(IModuleHandler singleModuleHandler: this.getHandlers()){
			result.addAll(singleModuleHandler.getModules());
		}
		return result;
	}

	@Override
	public ModeOperationOverrides getModeOperationOverrides() {
		// A fresh composite is built on every call, so changes made to the returned object do not
		// reach the children.
		ModeOperationOverrides compositeOverrides = new ModeOperationOverrides();
		for(IModuleHandler handler: this.getHandlers()){
			ModeOperationOverrides overrides = handler.getModeOperationOverrides();
			compositeOverrides.addAll(overrides);
		}
		return compositeOverrides;
	}
	
	@Override
	public String getUniqueIdentifier() {
		return this.uniqueIdentifier;
	}

	protected void addHandler(IModuleHandler handler){
		this.handlers.add(handler);
	}
	
	public List<IModuleHandler> getHandlers() {
		return this.handlers;
	}
	
}
