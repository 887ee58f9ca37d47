/*
 * Type filter that rejects the input payload, input attributes and input variables row ids and
 * accepts every other id.
 */
package org.mule.tooling.ui.modules.core.metadata.definition;

import java.util.ArrayList;
import java.util.List;

import org.mule.tooling.ui.widgets.dynamic.table.TypesManagerFilter;

public class InboundEndpointFilter implements TypesManagerFilter
{
  private List<String> filteredIds = new ArrayList<>();

  public InboundEndpointFilter()
  {
  }

  private void fillFilters()
  {
    filteredIds.add(MessageRowType.INPUT_PAYLOAD.getId());
    filteredIds.add(MessageRowType.INPUT_ATTRIBUTES.getId());
    filteredIds.add(MessageRowType.INPUT_VARIABLES.getId());
  }

  @Override
  public boolean isValid(String id)
  {
    // The list starts empty and is filled on the first isValid call. After that it holds the three
    // ids and is never refilled.
    if (filteredIds.isEmpty())
    {
      fillFilters();
    }
    return !filteredIds.contains(id);
  }
}
