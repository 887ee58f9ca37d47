/*
 * Definition of a container element in the module model, matched against XML by one exact QName.
 * It holds the nested container definitions and answers queries over them: by id, by row number,
 * the graphical subset, and the default one. The path expression, behavior string and default
 * container id are plain stored values. A visitor reaches it through visitContainerDefinition.
 */
package org.mule.tooling.model.module;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.IPathExpression;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;

public class ContainerDefinition extends NodeDefinition implements IPathExpression  {
    
    public ContainerDefinition(){
    }

    private QName muleElement;
    private List<NestedContainerDefinition> nestedContainerDefinitions;
    private String containerBehavior;
    private String pathExpression;
    private String defaultNestedContainer;

    /**
     * QName equality compares namespace URI and local part, so a different prefix for the same
     * namespace still matches.
     */
    public boolean matches(QName name) {
        return muleElement.equals(name);
    }

    public void accept(NodeDefinitionVisitor visitor) {
        visitor.visitContainerDefinition(this);
    }

    public QName getMuleElement() {
        return muleElement;
    }

    public void setMuleElement(QName muleElement) {
        this.muleElement = muleElement;
    }

    public List<NestedContainerDefinition> getNestedContainerDefinitions() {
        return nestedContainerDefinitions;
    }

    /**
     * At most one entry may have isDefault set; a second one raises IllegalArgumentException.
     * Example: flags false, true, true fail on the third entry.
     */
    public void setNestedContainerDefinitions(
            List<NestedContainerDefinition> nestedContainerDefinitions) {
        this.nestedContainerDefinitions = nestedContainerDefinitions;
        boolean defaultFound = false;
        for (NestedContainerDefinition nestedDefinition : nestedContainerDefinitions) {
            if (nestedDefinition.isDefault()){
                if (defaultFound){
                    throw new IllegalArgumentException("Only one default nested container definition can be set.");
                }
                defaultFound = true;
            }
        }
        
    }
    
    /**
     * Returns a new list holding, in order, only the entries that are GraphicalContainerDefinition
     * instances; an empty result means none are.
     */
    public List<GraphicalContainerDefinition> getGraphicalContainerDefinitions() {
        List<GraphicalContainerDefinition> graphicalDefinitions = new ArrayList<GraphicalContainerDefinition>();
        for (NestedContainerDefinition nestedDefinition : nestedContainerDefinitions) {
            if (nestedDefinition instanceof GraphicalContainerDefinition){
                graphicalDefinitions.add((GraphicalContainerDefinition)nestedDefinition);
            }
        }
        return graphicalDefinitions;
    }
    
    /**
     * Linear search by id that returns the first match, or null when no entry has that id.
     */
    public NestedContainerDefinition getNestedContainerDefinition(String type) {
        List<NestedContainerDefinition> nestedContainerDefinitions = getNestedContainerDefinitions();
        for (NestedContainerDefinition nestedContainerDefinition : nestedContainerDefinitions) 
        {
            if (nestedContainerDefinition.getId().equals(type))
            {
                return nestedContainerDefinition;
            }
        }
        return null;
    }

    /**
     * An unset or empty default id falls back to the first nested definition, and an empty list
     * then throws. Otherwise the lookup by id may return null. The isDefault flags checked in
     * setNestedContainerDefinitions play no part here.
     */
    public NestedContainerDefinition getDefaultContainerDefinition() 
    {
        if (StringUtils.isEmpty(defaultNestedContainer))
        {
            if (getNestedContainerDefinitions().isEmpty())
            {
                throw new RuntimeException(getId() + " does not have nested container definitions. Looks like something is wrong");
            }
            
            return getNestedContainerDefinitions().get(0);
        }
        else
        {
            return getNestedContainerDefinition(defaultNestedContainer);
        }
    }    

    /**
     * Collects every entry whose row number equals the argument, keeping list order. Example: rows
     * 0, 1, 0 give the first and third entries for row 0; a row with no entries gives an empty
     * list.
     */
    public List<NestedContainerDefinition> getNestedContainerDefinition(int rowNumber) {
        List<NestedContainerDefinition> defsForRow = Lists.newArrayList();
        List<NestedContainerDefinition> nestedContainerDefinitions = getNestedContainerDefinitions();
        for (NestedContainerDefinition nestedContainerDefinition : nestedContainerDefinitions){
            if (nestedContainerDefinition.getRowNumber() == rowNumber){
                defsForRow.add(nestedContainerDefinition);
            }
        }
        return defsForRow;
    }
    
    public void setContainerBehavior(String containerBehavior) {
        this.containerBehavior = containerBehavior;
    }
    
    public String getContainerBehavior() {
        return containerBehavior;
    }

    public void setPathExpression(String pathExpression) {
        this.pathExpression = pathExpression;
    }

    public String getPathExpression() {
        return pathExpression;
    }

    /**
     * Sets the id read by getDefaultContainerDefinition; it is not checked against the nested
     * definitions when set.
     */
    public void setDefaultContainerId(String defaultNestedContainer) 
    {
        this.defaultNestedContainer = defaultNestedContainer;
    }

}
