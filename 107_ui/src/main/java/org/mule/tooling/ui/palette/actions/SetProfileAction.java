/*
 * Check-box action that makes one palette profile the current one. run() first saves the choice
 * through the palette manager and then fires a change event on the core event bus, so listeners
 * find the profile already saved.
 */
package org.mule.tooling.ui.palette.actions;

import org.eclipse.jface.action.Action;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.ui.palette.PaletteManager;
import org.mule.tooling.ui.palette.core.PaletteProfile;
import org.mule.tooling.ui.palette.utils.PaletteProfileChangedEvent;

public class SetProfileAction extends Action {

    private PaletteProfile paletteProfile;

    public SetProfileAction(final PaletteProfile paletteProfile) {
        // The profile name is the menu label and the action id equals the profile id.
        super(paletteProfile.getName(), AS_CHECK_BOX);
        this.paletteProfile = paletteProfile;
        setId(paletteProfile.getId());
    }

    @Override
    public void run() {
        PaletteManager.INSTANCE.savePaletteProfileAsCurrent(paletteProfile);
        MuleCorePlugin.getEventBus().fireEvent(new PaletteProfileChangedEvent(paletteProfile));
    }

    /**
     * Shorthand that only ever checks the action and never unchecks it.
     */
    public void setChecked() {
        setChecked(true);
    }

}
