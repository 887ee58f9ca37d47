/*
 * Applies an edit of a global element's properties as one compound command. It adds an optional
 * flow update driven by the property transformer, then an UpdatePropertiesCommand that replaces
 * the old property collection with the new one on the wrapped element.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.CompoundCommand;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.GlobalElementEditor;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;

public class EditGlobalElementsCommand extends CompoundCommand {

  /**
   * May be null; then no flow update is added and only the properties change.
   */
  private final GlobalElementEditor.PropertyTransformer propertyTransformer;
  private final EntityDecorator<GlobalElement> elementDecorator;
  private final IReadOnlyPropertyCollection oldProperties;
  private final PropertyCollection newProperties;
  private MuleConfigurationDecorator decorator;
  private IMuleProject muleProject;

  public EditGlobalElementsCommand(IMuleProject muleProject, MuleConfigurationDecorator decorator, GlobalElementEditor.PropertyTransformer propertyTransformer, IReadOnlyPropertyCollection old,
                                  PropertyCollection updated, EntityDecorator<GlobalElement> elementDecorator) {
    this.muleProject = muleProject;
    this.decorator = decorator;
    this.propertyTransformer = propertyTransformer;
    this.oldProperties = old;
    this.newProperties = updated;
    this.elementDecorator = elementDecorator;
    createSubCommands();
  }


  /**
   * The sub-commands are built once, from the constructor. The flow update is added first, so it
   * runs before the property change and is undone after it.
   */
  public void createSubCommands() {
    if (propertyTransformer != null) {
      add(new UpdateFlowsCommand(muleProject, propertyTransformer, decorator));
    }
    add(new UpdatePropertiesCommand<GlobalElement>(muleProject, decorator, elementDecorator, oldProperties, newProperties));
  }

}
