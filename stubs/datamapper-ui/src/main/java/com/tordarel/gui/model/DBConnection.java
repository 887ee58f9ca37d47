// Stand-in for outside code (the DataMapper's graph model): com.tordarel.gui.model.DBConnection, with the members its callers use.
package com.tordarel.gui.model;

import java.util.Properties;

/** A database connection of a graph: its id and its properties (dbURL, name, password...). */
public class DBConnection {

  private final String id;
  private final Properties properties = new Properties();

  public DBConnection(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public Properties getPropertiesAsProperties() {
    return properties;
  }
}
