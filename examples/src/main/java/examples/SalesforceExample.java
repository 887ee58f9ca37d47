/*
 * Runs a create, a query and a metadata lookup against a loopback Salesforce server, all through
 * one basic connection. main parses the arguments into an ordered record and an optional query,
 * then starts the server. It configures and initialises the BasicConnectionProvider with the
 * server's login URL and uses one connection for all three steps. Once initialised, the provider
 * is disposed whether or not the steps succeed, and the server is closed when the
 * try-with-resources block ends.
 */
package examples;

import static examples.Wiring.defaults;
import static examples.Wiring.set;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import loopback.salesforce.SalesforceServer;

import org.mule.extension.salesforce.api.RequestHeaders;
import org.mule.extension.salesforce.api.core.Result;
import org.mule.extension.salesforce.internal.connection.SalesforceConnection;
import org.mule.extension.salesforce.internal.connection.provider.BasicConnectionProvider;
import org.mule.extension.salesforce.internal.metadata.SObjectMetadataResolver;
import org.mule.extension.salesforce.internal.operation.core.CreateOperation;
import org.mule.extension.salesforce.internal.operation.core.QueryOperation;
import org.mule.extension.salesforce.internal.param.ReadTimeoutParams;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.runtime.api.bulk.BulkOperationResult;
import org.mule.runtime.api.metadata.MetadataContext;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;
import org.mule.runtime.standin.StandInSchedulerService;
import org.mule.service.http.impl.service.JdkHttpService;

/**
 * 043: creates a record, queries it back and describes its type, through the basic connection to the loopback
 * Salesforce organisation (stubs/salesforce-server, started here; the connection's URL setting points at it). The
 * runtime refuses the connector for want of a licence: this is the runtime's part once that check has passed.
 * Usage: SalesforceExample &lt;sObject type&gt; &lt;Field=Value&gt;... [--soql &lt;query&gt;].
 */
public class SalesforceExample {

  private static final String USER = "example@loopback.test";

  public static void main(String[] args) throws Exception {
    Map<String, Object> record = new LinkedHashMap<>();
    String soql = null;
    // Arguments after the sObject type are read left to right. --soql takes the next argument as
    // the query, a Field=Value pair is split at its first '=' (so Note=a=b gives field Note with
    // value a=b), and anything else is skipped.
    for (int i = 1; i < args.length; i++) {
      if (args[i].equals("--soql") && i + 1 < args.length) {
        soql = args[++i];
      } else if (args[i].contains("=")) {
        record.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
      }
    }
    // At least one field is needed, because the fields are both the record to create and the field
    // list of the default query.
    if (args.length == 0 || record.isEmpty()) {
      System.err.println("usage: SalesforceExample <sObject type> <Field=Value>... [--soql <query>]");
      System.exit(2);
    }
    String type = args[0];
    if (soql == null) {
      // For Account with Name=Acme and Phone=123 this gives SELECT Id, Name, Phone FROM Account,
      // and the LinkedHashMap keeps the fields in argument order.
      soql = "SELECT Id, " + String.join(", ", record.keySet()) + " FROM " + type;
    }
    ReadTimeoutParams timeout = new ReadTimeoutParams(10, TimeUnit.SECONDS);
    boolean failed = false;
    // The provider logs in with the same user and password that the server is started with.
    try (SalesforceServer server = new SalesforceServer(USER, "example-password")) {
      BasicConnectionProvider provider = defaults(new BasicConnectionProvider());
      set(provider, "url", server.getLoginUrl());
      set(provider, "username", USER);
      set(provider, "password", "example-password");
      set(provider, "configName", "salesforce-example");
      set(provider, "httpService", new JdkHttpService());
      set(provider, "schedulerService", new StandInSchedulerService());
      provider.initialise();
      System.out.println("loopback organisation at " + server.getLoginUrl());
      try {
        SalesforceConnection connection = provider.connect();
        BulkOperationResult<Result> created =
            new CreateOperation().create(connection, type, List.of(record), new RequestHeaders(), timeout);
        created.getItems().forEach(item -> System.out.println("create " + type + " " + record + ": "
            + (item.isSuccessful() ? "id " + item.getId().orElse("?") : "failed: " + item.getMessage())));

        System.out.println(soql + ":");
        PagingProvider<SalesforceConnection, Map<String, Object>> pages =
            new QueryOperation().query(soql, new HashMap<>(), false, new RequestHeaders(), timeout);
        // Pages are fetched until one comes back empty, and each row map is printed as it is.
        for (List<Map<String, Object>> page = pages.getPage(connection); !page.isEmpty(); page = pages.getPage(connection)) {
          page.forEach(found -> System.out.println("  " + found));
        }

        // The resolver gets the open connection from this context and looks up the type by the
        // sObject name given as the first argument.
        ObjectType described = (ObjectType) new SObjectMetadataResolver().getInputMetadata(new MetadataContext() {

          @Override
          @SuppressWarnings("unchecked")
          public <C> Optional<C> getConnection() {
            return Optional.of((C) connection);
          }
        }, type);
        System.out.println("fields of " + type + ": "
            + described.getFields().stream().map(ObjectFieldType::getKeyName).collect(Collectors.joining(", ")));
      } catch (Exception e) {
        // A failure in any of the three steps skips the rest, prints the exception with its causes
        // and makes the exit code 1. A failure in initialise is not caught here and propagates out
        // of main.
        System.out.println(Errors.describe(e));
        failed = true;
      } finally {
        provider.dispose();
      }
    }
    System.exit(failed ? 1 : 0);
  }
}
