// Stand-in for outside code: the database connector (only its generic configuration's connection and a select's output).
package org.mule.extension.db.standin;

import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.metadata.resolving.MetadataResult;
import org.mule.runtime.standin.StandInConnector;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Opens the JDBC connection of a db:generic-config: its URL, with its user and password, through the driver class it
 * names (loaded from the connector's class path) or else the driver that accepts the URL. The connection is valid
 * when the database answers; otherwise the result carries the database's message. A select gives an array of
 * objects whose fields are the columns of its statement, as the database describes them once the statement is prepared.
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
    // Only a generic configuration is connected in this stub; the real database connector also
    // connects its vendor-specific configurations, such as those for MySQL, Oracle, Derby and SQL
    // Server, which here get a failure result instead.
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

  @Override
  public MetadataResult<MetadataType> getOutputType(Element configuration, Element operation) {
    String sql = sql(operation);
    if (!"select".equals(operation.getLocalName()) || sql == null) {
      return StandInConnector.super.getOutputType(configuration, operation);
    }
    try (Connection connection = connect(configuration); PreparedStatement statement = connection.prepareStatement(sql)) {
      ResultSetMetaData columns = statement.getMetaData();
      if (columns == null) {
        return MetadataResult.failure("The database does not describe the columns of " + sql);
      }
      ObjectTypeBuilder row = BaseTypeBuilder.create(MetadataFormat.JAVA).objectType();
      for (int column = 1; column <= columns.getColumnCount(); column++) {
        row.addField().key(columns.getColumnLabel(column)).value(typeOf(columns.getColumnType(column)));
      }
      return MetadataResult.success(BaseTypeBuilder.create(MetadataFormat.JAVA).arrayType().of(row).build());
    } catch (SQLException | ReflectiveOperationException e) {
      return MetadataResult.failure(e.getMessage());
    }
  }

  // The text of the operation's statement element (sql, or the studio's parameterized-query), or null.
  private static String sql(Element operation) {
    for (Node child = operation.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && ("sql".equals(child.getLocalName()) || "parameterized-query".equals(child.getLocalName()))) {
        return child.getTextContent().trim();
      }
    }
    return null;
  }

  private static MetadataType typeOf(int sqlType) {
    BaseTypeBuilder type = BaseTypeBuilder.create(MetadataFormat.JAVA);
    switch (sqlType) {
      case Types.BIT:
      case Types.BOOLEAN:
        return type.booleanType().build();
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.DECIMAL:
        return type.numberType().build();
      case Types.DATE:
        return type.dateType().build();
      case Types.TIME:
        return type.timeType().build();
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE:
        return type.dateTimeType().build();
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.BLOB:
        return type.binaryType().build();
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
      case Types.CLOB:
        return type.stringType().build();
      default:
        return type.anyType().build();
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
    // An absent driverClassName attribute reads as an empty string through the DOM, so this stub
    // falls back to DriverManager; the real generic configuration requires driverClassName.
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
