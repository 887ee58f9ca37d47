package org.mule.tooling.ui.palette.core;

import com.google.gson.annotations.Expose;

import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;

/**
 * An entry of the palette: a module group, a module to add, or one element. The icon is asked for
 * each time it is shown, so images are only created for the entries that appear.
 */
public class PaletteEntry {

  @Expose
  private String id;
  @Expose
  private String displayName;
  private final String tooltip;
  private final Supplier<Image> icon;
  @Expose
  private boolean deprecated;

  public PaletteEntry(String id, String displayName, String tooltip, Supplier<Image> icon, boolean isDeprecated) {
    this.id = id;
    this.displayName = displayName;
    this.tooltip = tooltip;
    this.icon = icon;
    this.deprecated = isDeprecated;
  }

  public String getId() {
    return id;
  }

  public String getDisplayName() {
    return displayName;
  }

  protected void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getTooltip() {
    return tooltip;
  }

  public Image getIcon() {
    return icon == null ? null : icon.get();
  }

  public boolean isDeprecated() {
    return deprecated;
  }

  public void setDeprecated(boolean deprecated) {
    this.deprecated = deprecated;
  }
}
