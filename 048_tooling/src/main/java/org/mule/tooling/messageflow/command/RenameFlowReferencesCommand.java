/*
 * Renames flow references as an undoable GEF command by setting the "name" property of each node
 * that the project's configurations cache returns for the current flow name. execute() renames
 * oldName to newName, and undo() calls the same routine with the two names reversed. Each call
 * looks up the cache again from the design context's current project. Nodes are changed only when
 * no flow is found under the current name, or when the found flow's container is this command's
 * model.
 */
package org.mule.tooling.messageflow.command;

import java.util.List;

import org.eclipse.gef.commands.Command;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.utils.Pair;

public class RenameFlowReferencesCommand extends Command {

  private String oldName;
  private String newName;
  private IMessageFlowNode model;

  public RenameFlowReferencesCommand(IMessageFlowNode model, String oldName, String newName){
    this.model = model;
    this.oldName = oldName;
    this.newName = newName;
  }

  @Override
  public boolean canExecute() {
    return model instanceof IMessageFlowNode;
  }

  @Override
  public void execute() {
    doRenameReferences(oldName, newName);
  }

  @Override
  public void undo() {
    doRenameReferences(newName, oldName);
  }

  private void doRenameReferences(String currentName, String updatedName) {
    IMuleConfigurationsCache muleConfigurationsCache = MuleCorePlugin.getDesignContext().getMuleProject().getConfigurationsCache();

    List<IMessageFlowNode> flowReferencesByFlowName = muleConfigurationsCache.getFlowReferencesByFlowName(currentName);
    // An empty reference list ends the call before the flow lookup, so renaming an unreferenced
    // flow touches nothing.
    if (! flowReferencesByFlowName.isEmpty()){
      Pair<MuleConfiguration, Container> flowWithSameName = muleConfigurationsCache.searchMuleFlowByName(currentName);
      // For example, renaming "a" to "b" while a different container still owns a flow named "a"
      // leaves every reference unchanged.
      if (flowWithSameName == null || flowWithSameName.getRight() == model) {
        for (IMessageFlowNode messageFlowNode : flowReferencesByFlowName) {
          updateReferenceForFlowRef(messageFlowNode, updatedName);
        }
      }
    }
  }

  private void updateReferenceForFlowRef(IMessageFlowNode flowRef, String updatedName) {
    PropertyCollection properties = PropertiesUtils.toWritablePropertyCollection((IPropertyCollectionReadCapability) flowRef.getProperties());
    // Reference nodes of this kind keep their target under the "name" key.
    properties.setProperty("name", updatedName);
    flowRef.setProperties(properties);
  }
}
