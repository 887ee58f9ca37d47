/*
 * Matches node definitions by type id, climbing the definition's parent chain through the resolver
 * until a level matches or no parent remains. At each level the id is tested against the matcher
 * as a regular expression. Then the matcher is looked up as a literal definition id, so that the
 * nested containers of a matching container count as matches too.
 */
package org.mule.tooling.model.module.filter;

import java.util.List;

import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class TypeFilter extends CualitativeFilter {

    private String typeMatcher;

    public TypeFilter(String typeMatcher) {
        this.typeMatcher = typeMatcher;
    }

    @Override
    public boolean accepts(NodeDefinition definition, INodeDefinitionResolver parentResolver) {
        return matchesFollowingExtends(definition, parentResolver);
    }

    private boolean matchesFollowingExtends(NodeDefinition definition,
                                            INodeDefinitionResolver parentResolver) {
        // Reached when the parent chain runs out, which ends the recursion with a rejection.
        if (definition == null) {
            return false;
        } else if (definition.getId().matches(typeMatcher)) {
            return true;
        } else {
            NodeDefinition nodeDefinition = parentResolver.getNodeDefinition(typeMatcher);
            if ((nodeDefinition != null) && (nodeDefinition instanceof ContainerDefinition)) {
                ContainerDefinition containerDefinition = (ContainerDefinition) nodeDefinition;
                List<NestedContainerDefinition> nestedContainerDefinitions = containerDefinition.getNestedContainerDefinitions();
                for (NestedContainerDefinition nestedContainerDefinition : nestedContainerDefinitions) {
                    if (definition.getId().equals(nestedContainerDefinition.getId())) {
                        return true;
                    }
                }
            }
            // if name's not matching or there are no matching nested containers then we should test if the element extends from another element with the given name
            return matchesFollowingExtends(parentResolver.getParentNodeDefinition(definition), parentResolver);
        }
    }


    public String getTypeMatcher() {
        return typeMatcher;
    }


    public String toString() {
        return typeMatcher;
    }
}
