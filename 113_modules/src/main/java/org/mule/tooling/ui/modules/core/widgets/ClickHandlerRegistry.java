/*
 * A static registry of dialog controllers contributed through the clickHandlers extension point,
 * keyed by node definition id and by category id. It loads lazily on the first call to proceed or
 * hasToForceSave. proceed runs the id controller first and then the category controller, stopping
 * at the first one that refuses. hasToForceSave asks the first matching controller that implements
 * IForceSave.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.dialog.IDialogController;
import org.mule.tooling.messageflow.dialog.ISimpleHost;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;

public class ClickHandlerRegistry {

	/**
	 * Static maps shared by every caller for the life of the class. A later contribution with the
	 * same key replaces an earlier one.
	 */
	private static Map<String,IDialogController>categoryControllers=new HashMap<>();
	private static Map<String,IDialogController>idControllers=new HashMap<>();
	/**
	 * Set only after all contributions have been read. proceed and hasToForceSave call init while
	 * it is false.
	 */
	static boolean inited;
	
	public static void init(){
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		IConfigurationElement clickHandlersConfig[] = extensionRegistry.getConfigurationElementsFor("org.mule.tooling.ui.modules.core.clickHandlers");
		for (IConfigurationElement clickHandlerConfig:clickHandlersConfig){
			try {
				// Each contribution is instantiated from its "class" attribute. A CoreException is
				// logged and only that contribution is skipped.
				IDialogController controller = (IDialogController) clickHandlerConfig.createExecutableExtension("class");
				String value = clickHandlerConfig.getAttribute("category");
				// One controller may register under both a category and an id. Null or empty
				// attribute values register nothing.
				if (value!=null&&value.length()>0){
					categoryControllers.put(value, controller);
				}
				value = clickHandlerConfig.getAttribute("id");
				if (value!=null&&value.length()>0){
					idControllers.put(value, controller);
				}
			} catch (CoreException e) {
				MuleCorePlugin.getLog().log(e.getStatus());
			}
		}
		inited=true;
	}

	public static boolean proceed(ISimpleHost pageHost, NodeDefinition def,
			PropertyCollectionMap map, IMuleProject muleProject,
			MuleConfiguration configuration) {
		if (!inited){
			init();
		}
		// The id controller runs first. If it returns false, the category controller never runs
		// and the result is false. With no matching controllers the result is true.
		IDialogController dialogController = idControllers.get(def.getId());
		if (dialogController!=null){
			boolean doUpdate = dialogController.doUpdate(pageHost, map, def, muleProject, configuration);
			if (!doUpdate){
				return false;
			}
		}
		dialogController = categoryControllers.get(def.getCategoryId());
		if (dialogController!=null){
			boolean doUpdate = dialogController.doUpdate(pageHost, map, def, muleProject, configuration);
			if (!doUpdate){
				return false;
			}
		}
		return true;
	}

	public static boolean hasToForceSave(MuleConfiguration muleConfiguration,
			IMuleProject muleProject, IMessageFlowNode messageFlowEntity) {
		if (!inited){
			init();
		}
		if (messageFlowEntity instanceof MessageFlowNode){
			MessageFlowNode messageFlowNode=(MessageFlowNode) messageFlowEntity;
			NodeDefinition definition = messageFlowNode.getDefinition();
			if (definition!=null){
				IDialogController iDialogController = idControllers.get(definition.getId());
				// A controller for the id that is not an IForceSave does not stop the search,
				// which falls through to the category. An IForceSave answer is final, even when it
				// is false.
				if (iDialogController instanceof IForceSave){
					return ((IForceSave) iDialogController).hasToForceSave(muleConfiguration, muleProject, messageFlowEntity);
				}
				iDialogController = categoryControllers.get(definition.getCategoryId());
				if (iDialogController instanceof IForceSave){
					return ((IForceSave) iDialogController).hasToForceSave(muleConfiguration, muleProject, messageFlowEntity);
				}
			}
		}
		// Reached for nodes that are not MessageFlowNode, for a null definition, or when no
		// matching controller implements IForceSave.
		return false;
	}
	
	
	
}
