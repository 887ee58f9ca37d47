/*
 * Removes one global element from the configuration and puts it back at its former position on
 * undo.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;

public class DeleteGlobalElementCommand extends Command {
  private MuleConfigurationDecorator decorator;
  private GlobalElement element;
  private int indexOf;

  public DeleteGlobalElementCommand(MuleConfigurationDecorator parent, GlobalElement element) {
    super("Delete Global Element");
    decorator = parent;
    this.element = element;
  }

  /**
   * The element's index among its parent's child elements is captured before removal, because undo
   * needs it. If the element is not found, indexOf is -1.
   */
  public void execute() {
    IElementWrapper elementWrapper = element.getElement();
    IElementWrapper parentWrapper = elementWrapper.getParent();
    indexOf = parentWrapper.getChildElements().indexOf(elementWrapper);
    decorator.removeGlobal(element);
  }

  public void undo() {
    decorator.addEntity(indexOf, element);
  }
}
