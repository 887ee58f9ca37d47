/*
 * Computes the dropdown options for one level of a multi-level key. Each option's value and
 * caption hold all levels joined by the separator. The calculator keeps the options whose value
 * starts with the prefix chosen in earlier levels, and shows only the component at its own
 * filterLevel. updateFilter rebuilds that prefix from the shared editor list and must run before
 * options to avoid a stale filter, while dispose detaches the list.
 */
package org.mule.tooling.ui.modules.core.metadata.multilevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.ModulesActivator;
import org.mule.tooling.ui.modules.core.widgets.editors.AbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.EnumFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.IOptionsCalculator;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;

public class MultiTypeChooserOptionsCalculator implements IOptionsCalculator {

  private SharedEnumOptionsProvider sharedOptionsProvider;
  /**
   * Prefix made from earlier levels' values and ending with the separator, such as "Sales|" at
   * level 1. It is empty at level 0.
   */
  private String filter = "";
  private String separator = "";
  /**
   * Zero-based level this calculator serves. It is also the index of the component taken from each
   * option's value and caption.
   */
  private int filterLevel;
  private List<EnumFieldEditor> enumFieldEditors;

  @Override
  public List<EnumOption> options(final AbstractFieldEditor ed, IMessageFlowNode msgNode) {

    // Results are collected in a HashSet, so the returned order does not follow the provider's
    // order.
    Set<EnumOption> filteredList = new HashSet<EnumOption>();
    boolean matchStarted = false;
    boolean isFilterEmpty = StringUtils.isEmpty(filter);
    boolean hasSeparator = StringUtils.isNotEmpty(separator);
    boolean hasMultiLevel = getEnumFieldEditors().size() > 1;
    if (sharedOptionsProvider == null) {
      return Collections.emptyList();
    }
    for (EnumOption op : sharedOptionsProvider.getOptionsForLevel(ed, filterLevel)) {

      if (op.value == null) {
        ModulesActivator.logError("An EnumOption value was null.", null);
        continue;
      }
      // Level 0 takes every option unfiltered, so the values "Sales|Account" and "Sales|Lead" both
      // yield "Sales".
      if (filterLevel == 0) {
        String value = getValue(op);
        String display = getDisplay(op);
        filteredList.add(new EnumOption(value, display));
        continue;
      }

      // The early stop below assumes that options sharing a prefix are adjacent in the provider's
      // order.
      if (isFilterEmpty || op.value.startsWith(filter)) {
        // When there is more than one level, an option without the separator has no deeper
        // components and is skipped.
        if (hasSeparator && !op.value.contains(separator) && hasMultiLevel) {
          continue;
        }

        matchStarted = true;
        String value = getValue(op);
        String display = getDisplay(op);
        filteredList.add(new EnumOption(value, display));
      } else if (matchStarted) {
        // A non-match after a run of matches ends the search.
        break;
      }

    }
    return Arrays.asList(filteredList.toArray(new EnumOption[filteredList.size()]));
  }

  /**
   * At level 1, the caption "Sales Dept|Account" displays "Account". With no caption, or with too
   * few caption parts, the value component is shown instead.
   */
  private String getDisplay(EnumOption enumOption) {
    if (StringUtils.isNotEmpty(enumOption.caption)) {
      String[] labels = enumOption.caption.split(Pattern.quote(separator));
      if (filterLevel < labels.length) {
        String display = labels[filterLevel];
        return display;
      }

    }
    return getValue(enumOption);
  }

  /**
   * The value "Sales|Account" gives "Sales" at level 0, "Account" at level 1 and "" at level 2.
   */
  private String getValue(EnumOption enumOption) {
    String[] component = enumOption.value.split(Pattern.quote(separator));
    if (filterLevel >= component.length) {
      return "";
    }
    String value = component[filterLevel];
    return value;
  }

  /**
   * At level 2, the earlier values "Sales" and "Account" with separator "|" give "Sales|Account|".
   * The trailing separator stops "Sales" from matching options that begin "SalesOps|". The method
   * reads editors below filterLevel, so the list needs at least that many entries.
   */
  public void updateFilter() {
    if (filterLevel == 0 || getEnumFieldEditors().isEmpty()) {
      filter = "";
      return;
    }
    StringBuilder currentFilter = new StringBuilder(getEnumFieldEditors().get(0).getValue());
    for (int index = 1; index < getFilterLevel(); index++) {
      currentFilter.append(getSeparator()).append(getEnumFieldEditors().get(index).getValue());
    }
    currentFilter.append(getSeparator());
    filter = currentFilter.toString();
  }

  public int getFilterLevel() {
    return filterLevel;
  }

  public void setFilterLevel(int filterLevel) {
    this.filterLevel = filterLevel;
  }

  public String getSeparator() {
    return separator;
  }

  public void setSeparator(String separator) {
    this.separator = separator;
  }

  /**
   * A null list is lazily replaced by an empty one. After dispose, the calculator therefore sees
   * no levels, and updateFilter resets the filter to empty.
   */
  public List<EnumFieldEditor> getEnumFieldEditors() {
    if (enumFieldEditors == null) {
      enumFieldEditors = new ArrayList<EnumFieldEditor>();
    }
    return enumFieldEditors;
  }

  public void setEnumFieldEditors(List<EnumFieldEditor> enumFieldEditors) {
    this.enumFieldEditors = enumFieldEditors;
  }

  public void dispose() {
    setEnumFieldEditors(null);
  }

  public SharedEnumOptionsProvider getSharedOptionsProvider() {
    return sharedOptionsProvider;
  }

  public void setSharedOptionsProvider(SharedEnumOptionsProvider sharedOptionsProvider) {
    this.sharedOptionsProvider = sharedOptionsProvider;
  }

}
