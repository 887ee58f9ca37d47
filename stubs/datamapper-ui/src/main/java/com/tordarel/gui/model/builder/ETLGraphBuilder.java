// Stand-in for outside code (the DataMapper's graph model): com.tordarel.gui.model.builder.ETLGraphBuilder, with the members its callers use.
package com.tordarel.gui.model.builder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.tordarel.gui.model.DBConnection;
import com.tordarel.gui.model.ETLGraph;
import com.tordarel.gui.model.FieldMetadata;
import com.tordarel.gui.model.GraphMetadata;

/**
 * Reads a graph file ({@code .grf}): under {@code Graph/Global}, each {@code Metadata} (by its id) holds one
 * {@code Record} (name, and properties as attributes) of {@code Field}s (name, type, {@code containerType="list"} for a
 * repeating one, other attributes as properties, nested fields); each {@code Connection} (by its id) has its properties
 * as attributes.
 */
public class ETLGraphBuilder {

  public ETLGraph buildGraphModel(IFile graphFile) throws ETLGraphFormatException {
    try (InputStream contents = graphFile.getContents()) {
      return buildGraphModel(contents);
    } catch (ETLGraphFormatException e) {
      throw e;
    } catch (Exception e) {
      throw new ETLGraphFormatException("Unable to read the graph " + graphFile.getFullPath() + ": " + e.getMessage(), e);
    }
  }

  public ETLGraph buildGraphModel(InputStream contents) throws ETLGraphFormatException {
    Document document;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      document = factory.newDocumentBuilder().parse(contents);
    } catch (Exception e) {
      throw new ETLGraphFormatException("The graph is not well-formed XML: " + e.getMessage(), e);
    }
    Element root = document.getDocumentElement();
    if (!"Graph".equals(root.getTagName())) {
      throw new ETLGraphFormatException("The graph's root element is " + root.getTagName() + ", not Graph", null);
    }
    ETLGraph graph = new ETLGraph(document);
    for (Element global : children(root, "Global")) {
      for (Element metadata : children(global, "Metadata")) {
        for (Element record : children(metadata, "Record")) {
          GraphMetadata graphMetadata = new GraphMetadata(record.getAttribute("name"));
          copyAttributes(record, graphMetadata.getRecordProperties(), "name");
          for (Element field : children(record, "Field")) {
            graphMetadata.getFields().add(field(field, graphMetadata));
          }
          graph.getMetadata().put(metadata.getAttribute("id"), graphMetadata);
        }
      }
      for (Element connection : children(global, "Connection")) {
        DBConnection dbConnection = new DBConnection(connection.getAttribute("id"));
        copyAttributes(connection, dbConnection.getPropertiesAsProperties(), "id");
        graph.getConnections().put(dbConnection.getId(), dbConnection);
      }
    }
    return graph;
  }

  private FieldMetadata field(Element element, GraphMetadata record) {
    List<FieldMetadata> fields = new ArrayList<>();
    for (Element child : children(element, "Field")) {
      fields.add(field(child, record));
    }
    FieldMetadata field = new FieldMetadata(element.getAttribute("name"), element.getAttribute("type"),
                                            "list".equals(element.getAttribute("containerType")), fields);
    copyAttributes(element, field.getFieldProperties(), "name", "type", "containerType");
    field.setParentMetadata(record);
    return field;
  }

  private static void copyAttributes(Element element, Properties properties, String... skipped) {
    NamedNodeMap attributes = element.getAttributes();
    outer: for (int i = 0; i < attributes.getLength(); i++) {
      Attr attribute = (Attr) attributes.item(i);
      for (String skip : skipped) {
        if (skip.equals(attribute.getName())) {
          continue outer;
        }
      }
      properties.setProperty(attribute.getName(), attribute.getValue());
    }
  }

  /** The child elements of an element with a tag name. */
  public static List<Element> children(Element parent, String tagName) {
    List<Element> result = new ArrayList<>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && tagName.equals(((Element) child).getTagName())) {
        result.add((Element) child);
      }
    }
    return result;
  }
}
