/*
 * Runnable that switches the current UI theme to the light theme.
 */
package org.mule.tooling.update.actions;

import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class ChangeThemeAction implements Runnable
{

	@Override
	public void run()
	{
		ThemeUtils.setCurrentTheme("org.mule.tooling.ui.theme.light");
	}

}
