/*
 * A GEF command that declares no members and keeps Command's inherited behavior.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;

public class AddItemToSplitterCommand extends Command {

}
