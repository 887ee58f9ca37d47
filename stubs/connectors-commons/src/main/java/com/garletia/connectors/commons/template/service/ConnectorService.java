// Stand-in for outside code: the connectors' common service template.
package com.garletia.connectors.commons.template.service;

public interface ConnectorService {
}
