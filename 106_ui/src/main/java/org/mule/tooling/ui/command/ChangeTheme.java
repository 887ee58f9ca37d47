/*
 * Toolbar command handler that toggles the workbench between a light and a dark theme and records
 * each switch as an analytics event. It then asks the command service to refresh the command's UI
 * elements, which calls back into updateElement to swap the icon and tooltip. After each switch it
 * schedules a warning popup that offers a restart. A static flag keeps a second popup from being
 * scheduled while one is showing.
 */
package org.mule.tooling.ui.command;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class ChangeTheme extends AbstractHandler implements IElementUpdater {

  private static ImageDescriptor image_moon = MuleImages.getManaged("", "moon.png");
  private static ImageDescriptor image_sun = MuleImages.getManaged("", "sun.png");
  /**
   * Shared by all handler instances; set on the UI thread once the popup has opened and cleared
   * when its shell is disposed.
   */
  static boolean popupOpened = false;

  public Object execute() {
    // Lets code call the handler without a real command event; the event is not read.
    return execute(new ExecutionEvent());
  }

  @Override
  public Object execute(ExecutionEvent event) {
    // Any theme other than the light one, including the dark one, switches back to light.
    if (ThemeUtils.getCurrentThemeId().equals("org.mule.tooling.ui.theme.light")) {
      ThemeUtils.setCurrentTheme("org.mule.tooling.ui.theme.dark");
      AnalyticsRecordsFactory.single(Events.CHANGE_THEME_BUTTON_PRESSED, new String[] {"themeName", "Studio Dark Theme"})
          .track();
    } else {
      ThemeUtils.setCurrentTheme("org.mule.tooling.ui.theme.light");
      AnalyticsRecordsFactory.single(Events.CHANGE_THEME_BUTTON_PRESSED, new String[] {"themeName", "Studio Light Theme"})
          .track();
    }
    final ICommandService commandService =
        (ICommandService) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(ICommandService.class);
    if (commandService != null) {
      // A null filter refreshes every UI element bound to this command id through updateElement,
      // so the button then shows the theme it would switch to next.
      commandService.refreshElements("org.mule.tooling.ui.command.changeTheme", null);
    }
    showChangeThemeNotification();
    return null;
  }

  @Override
  public void updateElement(UIElement element, Map parameters) {
    // Icon and tooltip describe the target theme: in light mode the moon offers dark, and
    // otherwise the sun offers light.
    if (ThemeUtils.getCurrentThemeId().equals("org.mule.tooling.ui.theme.light")) {
      element.setIcon(image_moon);
      element.setTooltip("Switch to Dark Theme");
    } else {
      element.setIcon(image_sun);
      element.setTooltip("Switch to Light Theme");
    }
  }

  private static void showChangeThemeNotification() {
    if (!popupOpened) {
      // The popup is created inside asyncExec, so it is built on the UI thread on a later turn of
      // the event loop.
      Display display = PlatformUI.getWorkbench().getDisplay();
      display.asyncExec(() -> {
        final ChangeThemeWarning changeThemeWarning = new ChangeThemeWarning();
        changeThemeWarning.open();
        changeThemeWarning.getShell().addDisposeListener(new DisposeListener() {

          @Override
          public void widgetDisposed(DisposeEvent e) {
            popupOpened = false;
          }
        });
        popupOpened = true;
      });
    }
  }

}
