// Stand-in for outside code (the DataMapper's graph model): com.tordarel.gui.model.ETLGraph, with the members its callers use.
package com.tordarel.gui.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;

/** The graph a mapping runs as: its records and connections by id, and the document it was read from. */
public class ETLGraph {

  private final Document document;
  private final Map<String, GraphMetadata> metadata = new LinkedHashMap<>();
  private final Map<String, DBConnection> connections = new LinkedHashMap<>();

  public ETLGraph() {
    this(null);
  }

  public ETLGraph(Document document) {
    this.document = document;
  }

  public Document getDocument() {
    return document;
  }

  public Map<String, GraphMetadata> getMetadata() {
    return metadata;
  }

  public Map<String, DBConnection> getConnections() {
    return connections;
  }
}
