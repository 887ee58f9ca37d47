package org.mule.tooling.dfl.ui.engine;

import java.util.List;

/** A reader or writer option of an older runtime's data format, as the newer engine helper describes one. */
public class ModuleOption extends org.mule.tooling.weave.engine.ModuleOption {

  public ModuleOption(String name, String type, Object defaultValue, String description, List<String> possibleValues) {
    super(name, type, defaultValue, description, possibleValues);
  }
}
