package org.mule.tooling.core.module;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.project.MuleExtension;

/**
 * Looks up node, global, nested and category definitions, mostly scoped by namespace, plus the
 * external contribution modules.
 */
public interface IMuleModuleManager {

  public List<CategoryDefinition> getCategories();

  public List<CategoryDefinition> getGlobalCategories(String namespace);

  public List<NodeDefinition> getDefinitions(String namespace);

  public List<GlobalDefinition> getGlobals(String namespace);

  /**
   * Each qualified name maps to a list, since one element may match several node definitions. The
   * global mapping below maps each name to a single definition.
   */
  public QNameMap<ArrayList<NodeDefinition>> getQNameMappings(String namespace);

  public NodeDefinition getDefinitionForElement(IElementWrapper elementWrapper, String namespace);

  public QNameMap<GlobalDefinition> getGlobalQNameMappings(String namespace);

  public NodeDefinition getDefinition(String name);

  /**
   * The two-argument overloads differ only in the second parameter type: a String selects the
   * namespace lookup, a boolean the aliased one.
   */
  public NodeDefinition getDefinition(String namespace, String name);

  public NodeDefinition getDefinition(String name, boolean aliased);

  /*
   * Retrieve the node definitions for an element name, having the value of the namespace attribute as prefix. This is used to
   * handle module components that have namespaces not registered as actual uris in the mule config
   */
  public NodeDefinition getDefinition(String elementName, String namespacePrefixValue, boolean aliased);

  /*
   * Checks if there any definition for an element without taking the namespace into account. This is used to check if the
   * element could be considered a mule component in case the namespace is not registered in the mule config.
   */
  boolean hasDefinition(String name);

  /**
   * Retrieves the generation information for a specific category
   */
  List<NodeDefinition> getDefinitionsForCategory(String namespace, String category);

  /**
   * Retrieves the global generation information for an element
   */
  GlobalDefinition getGlobalDefinition(String elementName);

  /**
   * Namespace-scoped variant of the single-argument lookup above.
   */
  GlobalDefinition getGlobalDefinition(String elementName, String namaspace);

  /**
   * Get all GlobalDefinitions for a specified Popup Palette category
   *
   * @param category Popup Palette category
   * @return List of global definitions included on the palette category
   */
  List<GlobalDefinition> getGlobalDefinitionsForPaletteCategory(String category, String namespace);

  /**
   * Get all NodeDefinitions for a specified Palette category
   *
   * @param category Palette category
   * @return List of node definitions included on the palette category
   */
  List<NodeDefinition> getDefinitionsForPaletteCategory(String category, String namespace);

  /**
   * Retrieves all nested definitions
   */
  Collection<NestedDefinition> getNested();

  /**
   * Overloaded by plain name and by QName. Pass a QName when the namespace must be part of the
   * match.
   */
  public NestedDefinition getNestedDefinition(String string);

  public NestedDefinition getNestedDefinition(QName qName);

  /**
   * Get all nested definitions can be child of the element
   */
  List<NestedDefinition> getNestedDefinitionFor(String elementName);

  /*
   * Get all global definitions that can be child of the element
   */
  List<GlobalDefinition> getGlobalDefinitionsFor(String name);

  /**
   * Get all external contribution modules installed in studio
   *
   * @return list of external contribution modules
   */
  List<ExternalContributionMuleModule> getExternalModules();

  public List<NodeDefinition> getExtendedGlobals(GlobalDefinition muleGlobalDefinition);

  public List<NodeDefinition> getExtendedDefinitions(NodeDefinition nodeDefinition);

  public List<NestedDefinition> getExtendedNestedElements(NestedDefinition nestedDefinition);

  /**
   * Empty when no category with that name is registered.
   */
  public Optional<CategoryDefinition> getCategory(String categoryName);

  public boolean containsExtension(MuleExtension extension);

  /**
   * Stereotype-based variant of the element-name lookup above; both return every nested definition
   * allowed as a child.
   */
  public List<NestedDefinition> getNestedDefinitionFor(Stereotype parentDefinition);

}
