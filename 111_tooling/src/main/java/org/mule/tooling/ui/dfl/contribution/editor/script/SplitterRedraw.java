/*
 * Redraw callback that makes a Splitter repaint its sashes through redrawSashes; it keeps no state
 * of its own.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.mule.tooling.dfl.ui.graphical.listener.IRedrawFunction;
import org.mule.tooling.ui.splitter.Splitter;

public class SplitterRedraw implements IRedrawFunction<Splitter>
{

	@Override
	public void redraw(Splitter control)
	{
		control.redrawSashes();
	}
}
