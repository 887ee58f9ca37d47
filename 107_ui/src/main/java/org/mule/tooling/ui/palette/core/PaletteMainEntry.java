package org.mule.tooling.ui.palette.core;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;

/**
 * A group of the palette's modules list (Add Modules, Favorites, Core or one module of the
 * project), holding the categories that the operations list shows when it is selected.
 */
public class PaletteMainEntry extends PaletteEntry {

  private final List<PaletteCategory> categories;

  public PaletteMainEntry(String id, String displayName, Supplier<Image> icon, List<PaletteCategory> categories, String tooltip,
                          boolean isDeprecated) {
    super(id, displayName, tooltip, icon, isDeprecated);
    this.categories = categories;
  }

  public PaletteMainEntry(String id, String displayName, Supplier<Image> icon, List<PaletteCategory> categories) {
    this(id, displayName, icon, categories, null, false);
  }

  public List<PaletteCategory> getCategories() {
    return categories;
  }
}
