// Stand-in for outside code: the database connector (only its generic configuration's connection).
package org.mule.extension.db.standin;

import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.standin.StandInConnector;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Opens the JDBC connection of a db:generic-config: its URL, with its user and password, through the driver class it
 * names (loaded from the connector's class path) or else the driver that accepts the URL. The connection is valid
 * when the database answers; otherwise the result carries the database's message.
 */
public class DbConnector implements StandInConnector {

  static final String NAMESPACE = "http://www.garletia.org/schema/mule/db";
  private static final int VALIDATION_TIMEOUT_SECONDS = 10;

  @Override
  public String getNamespace() {
    return NAMESPACE;
  }

  @Override
  public ConnectionValidationResult testConnection(Element configuration) {
    if (!"generic-config".equals(configuration.getLocalName())) {
      return ConnectionValidationResult.failure("The database connector stand-in connects only generic configurations, not "
          + configuration.getLocalName(), null);
    }
    try (Connection connection = connect(configuration)) {
      return connection.isValid(VALIDATION_TIMEOUT_SECONDS) ? ConnectionValidationResult.success()
          : ConnectionValidationResult.failure("The database did not answer", null);
    } catch (SQLException | ReflectiveOperationException e) {
      return ConnectionValidationResult.failure(e.getMessage(), e);
    }
  }

  static Connection connect(Element configuration) throws SQLException, ReflectiveOperationException {
    String url = configuration.getAttribute("url");
    Properties credentials = new Properties();
    if (configuration.hasAttribute("user")) {
      credentials.setProperty("user", configuration.getAttribute("user"));
    }
    if (configuration.hasAttribute("password")) {
      credentials.setProperty("password", configuration.getAttribute("password"));
    }
    String driverClassName = configuration.getAttribute("driverClassName");
    if (driverClassName.isEmpty()) {
      return DriverManager.getConnection(url, credentials);
    }
    Driver driver = (Driver) Class.forName(driverClassName, true, DbConnector.class.getClassLoader())
        .getDeclaredConstructor().newInstance();
    Connection connection = driver.connect(url, credentials);
    if (connection == null) {
      throw new SQLException("The driver " + driverClassName + " does not accept the URL " + url);
    }
    return connection;
  }
}
