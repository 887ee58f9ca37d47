package org.mule.tooling.ui.palette.core;

/**
 * An element shown with where it comes from: the decorated entry's name followed by the suffix in
 * parentheses, e.g. "Logger (Core)" among the favorites.
 */
public class SimpleNodeDefinitionDecorator extends NodeDefinitionPaletteEntry {

  public SimpleNodeDefinitionDecorator(NodeDefinitionPaletteEntry decorated, String suffix) {
    super(decorated.getNodeDefinition(), decorated::getIcon, decorated.isDeprecated(), decorated.getConnectorId());
    setDisplayName(decorated.getDisplayName() + " (" + suffix + ")");
  }

  @Override
  public int hashCode() {
    return getId().hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof SimpleNodeDefinitionDecorator && getId().equals(((SimpleNodeDefinitionDecorator) obj).getId());
  }
}
