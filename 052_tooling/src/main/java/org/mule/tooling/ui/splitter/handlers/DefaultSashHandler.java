/*
 * Makes sashes plain white: the paint listener it creates reports white for both its left and
 * right colors, and the sash background is set to white, while the connector provider and
 * paint-sashes flag are accepted without effect.
 */
package org.mule.tooling.ui.splitter.handlers;

import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Sash;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.tooling.dfl.ui.graphical.providers.IConnectorProvider;
import org.mule.tooling.ui.splitter.SashHandler;
import org.mule.tooling.ui.splitter.Splitter;

public class DefaultSashHandler extends SashHandler
{

	@Override
	public PaintListener createPaintListener(Splitter splitter, Sash sash)
	{
		// Anonymous subclass only overrides the two side colors, so both sides report the same
		// white.
		return new DefaultPaintListener(splitter, sash, getStyle())
		{
			@Override
			public Color getLeftColor()
			{
				return WeaveUIConstants.WHITE;
			}

			@Override
			public Color getRightColor()
			{
				return WeaveUIConstants.WHITE;
			}
		};
	}

	@Override
	public void setConnectorProvider(IConnectorProvider connectorProvider)
	{

	}

	@Override
	public void paintBackground(Sash sash)
	{
		sash.setBackground(WeaveUIConstants.WHITE);
	}

	@Override
	public void setPaintSashes(boolean paint)
	{

	}

}
