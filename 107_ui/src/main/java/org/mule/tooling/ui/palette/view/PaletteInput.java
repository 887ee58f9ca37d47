/*
 * Pairs a Mule project with the palette main entries listed for it; both are set once at
 * construction, and the getter returns the same list it was given.
 */
package org.mule.tooling.ui.palette.view;

import java.util.List;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.palette.core.PaletteMainEntry;

/**
 * {@link PaletteInput} holds a Mule project and its palette main entries.
 */
public class PaletteInput {

	private final IMuleProject muleProject;
	private final List<PaletteMainEntry> paletteMainEntries;

	public PaletteInput(IMuleProject muleProject, List<PaletteMainEntry> paletteMainEntries) {
		this.muleProject = muleProject;
		this.paletteMainEntries = paletteMainEntries;
	}

	public List<PaletteMainEntry> getPaletteMainEntries() {
		return paletteMainEntries;
	}

	public IMuleProject getMuleProject() {
		return muleProject;
	}
}
