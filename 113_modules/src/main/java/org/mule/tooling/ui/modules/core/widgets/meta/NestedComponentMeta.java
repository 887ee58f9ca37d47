/*
 * A named component meta for nested elements whose super elements come from the plugin's module
 * manager and not from the definition. It needs the definition passed at construction to be a
 * NestedDefinition. NestedContributionHandler builds it that way.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.namespace.QName;

import org.dom4j.Namespace;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class NestedComponentMeta extends NamedComponentMeta {

    public NestedComponentMeta(QName qName, Namespace ns, NodeDefinition def,
        LinkedHashMap<String, AttributeCategory> loadCommonProperties, HashSet<String> doNotInheritArg) {
        super(qName, ns, def, loadCommonProperties, doNotInheritArg);
    }

    /**
     * Resolves the super elements through the module manager's extended nested elements.
     */
    @Override
    protected List<? extends NodeDefinition> getSuperElements() {

        // The module manager is fetched before the type check. A definition that is not a
        // NestedDefinition ends in an IllegalArgumentException and no lookup is made.
        IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
        if (!(definition instanceof NestedDefinition)) {
            throw new IllegalArgumentException("The defintion must be of type NestedDefinition");
        }
        return moduleManager.getExtendedNestedElements((NestedDefinition) definition);
    }

}
