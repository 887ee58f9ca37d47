/*
 * Checks which theme is current when no workbench runs, and how a theme id becomes a friendly name
 * that is put into image paths.
 */
package org.mule.tooling.ui.widgets.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.mule.tooling.ui.widgets.theme.StudioLightTheme;

class ThemeUtilsTest {

    @Test
    void withoutAWorkbenchTheDefaultThemeIsCurrentAndItIsLight() {
        ThemeUtils.beSilent();
        assertEquals(ThemeUtils.getDefaultThemeId(), ThemeUtils.getCurrentThemeId());
        assertSame(StudioLightTheme.getInstance(), ThemeUtils.getCurrentTheme());
    }

    @Test
    void themedIconPathsTakeTheThemesFriendlyName() {
        StudioTheme dark = new StudioTheme("org.mule.tooling.ui.theme.dark", "icons", "org.mule.tooling.icons");
        assertEquals("theme.dark", dark.getFriendlyName());
        // The friendly name goes between the first folder and the file name and replaces any
        // folders in between. A path under "pictures" gives the empty string.
        assertEquals("icons/theme.dark/a.png", dark.getImageThemeRelativePath("icons/small/a.png"));
        assertEquals("images/theme.dark/b.gif", dark.getImageThemeRelativePath("images/b.gif"));
        assertEquals("", dark.getImageThemeRelativePath("pictures/c.png"));
        assertEquals("custom", new StudioTheme("custom", "", "").getFriendlyName());
    }
}
