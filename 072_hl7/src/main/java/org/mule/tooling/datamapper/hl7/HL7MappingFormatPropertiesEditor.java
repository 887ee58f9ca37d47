/*
 * Properties editor used for both HL7 input and output; it adds no controls of its own.
 */
package org.mule.tooling.datamapper.hl7;

import com.garletia.mule.datamapper.ui.editor.properties.AbstractPropertiesEditor;
import com.garletia.mule.datamapper.ui.graph.IDataMapperFlow;
import com.garletia.mule.datamapper.ui.graph.IMappingFormatProperties;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.utils.eventbus.EventBus;

public class HL7MappingFormatPropertiesEditor extends AbstractPropertiesEditor<IMappingFormatProperties> {

    public HL7MappingFormatPropertiesEditor(Composite parent, int style, IDataMapperFlow editor, CommandStack commandStack, EventBus eventBus) {
        // commandStack is accepted but not passed to the parent constructor.
        super(parent, style, editor, eventBus);
    }

    @Override
    public boolean save(CompoundCommand compoundCommand) {
        // Adds nothing to the compound command and returns false on every call.
        return false;
    }
}
