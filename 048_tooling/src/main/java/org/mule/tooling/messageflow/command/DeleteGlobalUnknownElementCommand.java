/*
 * Removes one global element of unrecognized kind from the configuration and reinserts it at its
 * former position on undo.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;

public class DeleteGlobalUnknownElementCommand extends Command {
  private MuleConfigurationDecorator decorator;
  private GlobalUnknown element;
  private int indexOf;

  public DeleteGlobalUnknownElementCommand(MuleConfigurationDecorator parent, GlobalUnknown element) {
    super("Delete Global Element");
    decorator = parent;
    this.element = element;
  }

  /**
   * Must run before undo, which relies on the index recorded here. The position is read from the
   * parent's child list before removeGlobal is called.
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
