/*
 * Component metadata for a global element. The constructor passes the first Mule element QName of
 * the GlobalDefinition to NamedComponentMeta. getSuperElements decides which definitions the
 * element inherits from, asking the module manager either for the registered definition itself or
 * for the extended globals.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.Namespace;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class GlobalComponentMeta extends NamedComponentMeta {

    public GlobalComponentMeta(Namespace ns, NodeDefinition def, LinkedHashMap<String, AttributeCategory> loadCommonProperties, HashSet<String> doNotInheritArg) {
        // def must be a GlobalDefinition with at least one Mule element, otherwise the cast or
        // get(0) throws before the superclass runs.
        super(((GlobalDefinition) def).getMuleElements().get(0), ns, def, loadCommonProperties, doNotInheritArg);
    }

    @Override
    protected List<NodeDefinition> getSuperElements() {
        IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();

        List<NodeDefinition> extendedDefinitions = moduleManager.getExtendedDefinitions(definition);

        //The definition is already extended, no need to merge it again.
        if ( definitionsContainsId(extendedDefinitions, definition.getId()) ){
        	return Arrays.asList(moduleManager.getDefinition(definition.getId()));
        }
        if(!(definition instanceof GlobalDefinition)){
            // Reached only when the id is not among the extended definitions.
            throw new IllegalArgumentException("The defintion must be of type GlobalDefinition");
        }
        return moduleManager.getExtendedGlobals((GlobalDefinition)definition);
    }

    private boolean definitionsContainsId(
			List<NodeDefinition> extendedDefinitions, String id) {
    	for (NodeDefinition nodeDefinition : extendedDefinitions) {
    		// Compares with id.equals, so the definition id must be non-null; definitions with a
    		// null id simply do not match.
    		if (id.equals(nodeDefinition.getId())){
    			return true;
    		}
		}
		return false;
	}

}
