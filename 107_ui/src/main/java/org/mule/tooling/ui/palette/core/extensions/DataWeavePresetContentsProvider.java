/*
 * Returns the default palette contents with the whole transformers category removed. Any other
 * missing category is left as the parent produced it.
 */
package org.mule.tooling.ui.palette.core.extensions;

import java.util.List;
import java.util.Map;

import org.mule.tooling.core.Category;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.ui.palette.core.SimpleNodeDefinition;

/**
 * Contents for DataWeave exclude old transformers
 * 
 */
public class DataWeavePresetContentsProvider extends DefaultPresetContentsProvider {

  @Override
  public Map<String, List<SimpleNodeDefinition>> getContents(IServerDefinition serverDefinition) {
    final Map<String, List<SimpleNodeDefinition>> contents = super.getContents(serverDefinition);
    // If the transformers entry is missing or empty, the method throws IllegalStateException
    // instead of returning contents without it.
    List<SimpleNodeDefinition> removedElements = contents.remove(Category.TRANSFORMERS.getCategoryString());
    if (removedElements == null || removedElements.isEmpty()) {
      throw new IllegalStateException("There must be transformers in the Transformers category");
    }
    return contents;
  }

}
