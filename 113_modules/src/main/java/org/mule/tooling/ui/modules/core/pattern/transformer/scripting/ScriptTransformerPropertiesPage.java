/*
 * Builds the property page for a script transformer by stacking the common transformer group above
 * the script group. Loading and saving are passed to both groups, in the same order, with the same
 * node property map.
 */
package org.mule.tooling.ui.modules.core.pattern.transformer.scripting;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.pattern.transformer.CommonTransformerPropertiesGroup;

public class ScriptTransformerPropertiesPage extends MessageFlowNodeComposite {

    /**
     * Both groups get this label width, so their label columns line up; the script source labels
     * use 85 plus a 20-pixel indent.
     */
    static private final int LABEL_WIDTH = 105;

    private CommonTransformerPropertiesGroup commonProps;
    
    private ScriptPropertiesGroup scriptProps;

    public ScriptTransformerPropertiesPage(IMuleProject project, Composite parent) {
        super(project, parent);
        GridLayout layout = new GridLayout(1, false);
        setLayout(layout);
        createFields();
    }

    /**
     * Creation order sets the on-screen order, because the page uses a single-column grid.
     */
    protected void createFields() {
        // build up the standard transformer fields
        commonProps = new CommonTransformerPropertiesGroup(this, LABEL_WIDTH);

        // build up the script fields
        scriptProps = new ScriptPropertiesGroup(this, LABEL_WIDTH);
    }

    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        commonProps.loadFrom(props);
        scriptProps.loadFrom(props);
    }

    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        // Both groups write into the same map, the common fields first and the script fields
        // second.
        commonProps.saveTo(props);
        scriptProps.saveTo(props);
    }

}
