// Stand-in for outside code: com.garletia.connectors.commons.template.service.DefaultConnectorService, with the members its callers use.
package com.garletia.connectors.commons.template.service;

import com.garletia.connectors.commons.template.connection.ConnectorConnection;

public class DefaultConnectorService<CONFIG, CONNECTION extends ConnectorConnection> implements ConnectorService {

  private final CONFIG config;
  private final CONNECTION connection;

  public DefaultConnectorService(CONFIG config, CONNECTION connection) {
    this.config = config;
    this.connection = connection;
  }

  public CONFIG getConfig() {
    return config;
  }

  public CONNECTION getConnection() {
    return connection;
  }
}
