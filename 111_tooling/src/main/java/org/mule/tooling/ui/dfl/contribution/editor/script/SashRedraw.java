/*
 * Redraw callback that makes a Splitter repaint one sash, the one whose index was fixed at
 * construction.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import org.mule.tooling.dfl.ui.graphical.listener.IRedrawFunction;
import org.mule.tooling.ui.splitter.Splitter;

public class SashRedraw implements IRedrawFunction<Splitter>
{
	private int sashIndex;

	public SashRedraw(int sashIndex)
	{
		this.sashIndex = sashIndex;
	}

	@Override
	public void redraw(Splitter control)
	{
		control.redrawSash(sashIndex);
	}

}
