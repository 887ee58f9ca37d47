// Stand-in for outside code (the DataMapper plug-in): com.garletia.mule.datamapper.ui.graph.impl.CloverDataMapperFlowFactory, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Element;

import com.garletia.mule.datamapper.ui.graph.ICSVLookupTable;
import com.garletia.mule.datamapper.ui.graph.IDataBaseLookupTable;
import com.garletia.mule.datamapper.ui.graph.IDataMapperFlow;
import com.garletia.mule.datamapper.ui.graph.ILookupTable;
import com.garletia.mule.datamapper.ui.graph.IMappingFormat;
import com.garletia.mule.datamapper.ui.graph.IMappingFormatProperties;
import com.garletia.mule.datamapper.ui.graph.IMetadataAccessor;
import com.garletia.mule.datamapper.ui.graph.IMetadataAssociation;
import com.garletia.mule.datamapper.ui.graph.IScript;
import com.garletia.mule.datamapper.ui.graph.IUserDefinedLookupTable;
import com.garletia.mule.datamapper.ui.graph.LookupTableType;
import com.garletia.mule.datamapper.ui.graph.MappingFormat;
import com.garletia.mule.datamapper.ui.graph.MappingFormatManager;
import com.tordarel.gui.model.ETLGraph;
import com.tordarel.gui.model.GraphMetadata;
import com.tordarel.gui.model.builder.ETLGraphBuilder;
import com.welvatec.tordarel.component.tree.bean.schema.model.SchemaCollection;
import com.welvatec.tordarel.component.tree.bean.schema.model.SchemaMap;
import com.welvatec.tordarel.component.tree.bean.schema.model.SchemaObject;

/**
 * Makes the mapping of a graph. Besides its records ({@code Global/Metadata}) and connections, the graph holds:
 * {@code Input} and {@code Output} (attribute {@code format}: a native format's id or a contributed one's;
 * {@code metadata}: the ids of the side's records, comma-separated; for a Java output, {@code class}, and
 * {@code collection}/{@code map} naming the collection or map class of a root list or map);
 * {@code Global/LookupTable}s (id, {@code type} CSV, DataBase or UserDefined, {@code keys} comma-separated,
 * {@code fileURL}, {@code connection} and {@code sqlQuery}, {@code value}); and {@code Mapping}s (name, the record ids
 * {@code input} and {@code output}, an optional XPath {@code filter}, and the MEL script as text).
 */
public class CloverDataMapperFlowFactory {

  public static IDataMapperFlow createFromETLGraph(ETLGraph graph, IProgressMonitor monitor, IProject project) {
    Element root = graph.getDocument().getDocumentElement();
    DataMapperFlow flow = new DataMapperFlow();
    flow.input = side(graph, first(root, "Input"));
    flow.output = side(graph, first(root, "Output"));
    for (Element global : ETLGraphBuilder.children(root, "Global")) {
      for (Element lookup : ETLGraphBuilder.children(global, "LookupTable")) {
        flow.lookupTables.add(new LookupTable(graph, lookup));
      }
    }
    for (Element mapping : ETLGraphBuilder.children(root, "Mapping")) {
      flow.mappings.add(new Association(mapping.getAttribute("name"), graph.getMetadata().get(mapping.getAttribute("input")),
                                        graph.getMetadata().get(mapping.getAttribute("output")),
                                        mapping.hasAttribute("filter") ? mapping.getAttribute("filter") : null,
                                        mapping.getTextContent().trim()));
    }
    return flow;
  }

  private static Element first(Element root, String tagName) {
    List<Element> elements = ETLGraphBuilder.children(root, tagName);
    if (elements.isEmpty()) {
      throw new IllegalArgumentException("The graph has no " + tagName);
    }
    return elements.get(0);
  }

  private static Side side(ETLGraph graph, Element element) {
    String formatId = element.getAttribute("format");
    IMappingFormat format = MappingFormat.fromId(formatId);
    if (format == null) {
      format = MappingFormatManager.getDefault().searchFormatById(formatId);
    }
    final IMappingFormat sideFormat = format;
    IMappingFormatProperties properties = () -> sideFormat;
    if (format == MappingFormat.JAVA && element.hasAttribute("class")) {
      SchemaObject type = new SchemaObject(element.getAttribute("class"));
      if (element.hasAttribute("collection")) {
        type = new SchemaCollection(element.getAttribute("collection"), type);
      } else if (element.hasAttribute("map")) {
        type = new SchemaMap(element.getAttribute("map"), type);
      }
      properties = new BeanFormatProperties.BeanFormatOutputProperties(type);
    }
    List<GraphMetadata> metadata = new ArrayList<>();
    for (String id : list(element.getAttribute("metadata"))) {
      if (graph.getMetadata().containsKey(id)) {
        metadata.add(graph.getMetadata().get(id));
      }
    }
    return new Side(format, properties, metadata);
  }

  private static List<String> list(String commaSeparated) {
    if (commaSeparated == null || commaSeparated.trim().isEmpty()) {
      return Collections.emptyList();
    }
    List<String> values = new ArrayList<>();
    for (String value : Arrays.asList(commaSeparated.split(","))) {
      values.add(value.trim());
    }
    return values;
  }

  private static class DataMapperFlow implements IDataMapperFlow {

    private Side input;
    private Side output;
    private final List<IMetadataAssociation> mappings = new ArrayList<>();
    private final List<ILookupTable> lookupTables = new ArrayList<>();

    @Override
    public IMetadataAccessor<IMappingFormatProperties> getInputMetadata() {
      return input;
    }

    @Override
    public IMetadataAccessor<IMappingFormatProperties> getOutputMetadata() {
      return output;
    }

    @Override
    public List<IMetadataAssociation> getMappings() {
      return mappings;
    }

    @Override
    public List<ILookupTable> getLookupTables() {
      return lookupTables;
    }
  }

  private static class Side implements IMetadataAccessor<IMappingFormatProperties> {

    private final IMappingFormat format;
    private final IMappingFormatProperties properties;
    private final List<GraphMetadata> metadata;

    Side(IMappingFormat format, IMappingFormatProperties properties, List<GraphMetadata> metadata) {
      this.format = format;
      this.properties = properties;
      this.metadata = metadata;
    }

    @Override
    public IMappingFormat getFormat() {
      return format;
    }

    @Override
    public IMappingFormatProperties getMappingFormatProperties() {
      return properties;
    }

    @Override
    public List<GraphMetadata> getMetadata() {
      return metadata;
    }
  }

  private static class Association implements IMetadataAssociation {

    private final String name;
    private final GraphMetadata input;
    private final GraphMetadata output;
    private final String filterCondition;
    private final String code;

    Association(String name, GraphMetadata input, GraphMetadata output, String filterCondition, String code) {
      this.name = name;
      this.input = input;
      this.output = output;
      this.filterCondition = filterCondition;
      this.code = code;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public GraphMetadata getInput() {
      return input;
    }

    @Override
    public GraphMetadata getOutput() {
      return output;
    }

    @Override
    public IScript getScript() {
      return () -> code;
    }

    @Override
    public String getFilterCondition() {
      return filterCondition;
    }
  }

  private static class LookupTable implements ICSVLookupTable, IDataBaseLookupTable, IUserDefinedLookupTable {

    private final ETLGraph graph;
    private final Element element;

    LookupTable(ETLGraph graph, Element element) {
      this.graph = graph;
      this.element = element;
    }

    @Override
    public String getName() {
      return element.getAttribute("id");
    }

    @Override
    public LookupTableType getType() {
      return LookupTableType.valueOf(element.getAttribute("type"));
    }

    @Override
    public List<String> getKeysIds() {
      return list(element.getAttribute("keys"));
    }

    @Override
    public String getCSVFilePath() {
      return element.getAttribute("fileURL");
    }

    @Override
    public Object getConnection() {
      return graph.getConnections().get(element.getAttribute("connection"));
    }

    @Override
    public String getSqlQuery() {
      return element.getAttribute("sqlQuery");
    }

    @Override
    public String getValue() {
      return element.getAttribute("value");
    }
  }
}
