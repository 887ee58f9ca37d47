// Stand-in for outside code: org.mule.runtime.api.el.DataFormatConfigOption, with the members its callers use.
package org.mule.runtime.api.el;

import java.util.List;
import java.util.Optional;

/** A reader or writer option of a data format: its name, type, description, default and allowed values. */
public interface DataFormatConfigOption {

  String getName();

  ConfigOptionType getType();

  String getDescription();

  Optional<Object> getDefaultValue();

  List<Object> getPossibleValues();

  /** The type of an option's value; its text form names it. */
  interface ConfigOptionType {
  }
}
