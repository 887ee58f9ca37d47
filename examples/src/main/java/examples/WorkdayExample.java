/*
 * Runs two Human_Resources SOAP operations against a loopback Workday tenant that it starts
 * itself. It makes a key store and starts the server with one integration user and one Get_Workers
 * record for the given worker. It then builds the basic-auth connection provider and the
 * configuration through Wiring, connects, and sends Get_Workers followed by a contact change
 * carrying the new email. Each response body is printed. A failure while connecting or calling is
 * printed through Errors.describe and gives exit status 1, and the provider is disposed before the
 * server closes.
 */
package examples;

import static examples.Wiring.defaults;
import static examples.Wiring.set;

import com.garletia.connector.workday.extension.api.SoapAttributes;
import com.garletia.connector.workday.extension.internal.config.WorkdayConfiguration;
import com.garletia.connector.workday.extension.internal.config.param.ResponseTimeoutParameterGroup;
import com.garletia.connector.workday.extension.internal.connection.WorkdayConnection;
import com.garletia.connector.workday.extension.internal.connection.provider.WorkdayBasicAuthConnectionProvider;
import com.garletia.connector.workday.extension.internal.connection.provider.param.PasswordParameterGroup;
import com.garletia.connector.workday.extension.internal.operation.HumanResourcesOperations;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import loopback.workday.WorkdayServer;

import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.service.http.impl.service.JdkHttpService;
import org.mule.service.http.impl.tls.KeyStoreTlsContextFactory;

/**
 * 029: reads the workers and sends a change of a worker's contact information, through the basic
 * connection to the loopback Workday tenant (stubs/workday-server, started here and holding the worker the arguments
 * make; the connection's host setting points at it). The runtime refuses the connector for want of a licence: this is
 * the runtime's part once that check has passed.
 * Usage: WorkdayExample &lt;worker id&gt; &lt;email&gt; [password the connection gives].
 */
public class WorkdayExample {

  /**
   * Namespace declaration spliced into the root element of the record and of both requests,
   * binding the wd prefix they use.
   */
  private static final String WD = "xmlns:wd=\"urn:com.workday/bsvc\"";

  public static void main(String[] args) throws Exception {
    // Status 2 marks a usage error, apart from 1 for a failed call and 0 for success.
    if (args.length < 2) {
      System.err.println("usage: WorkdayExample <worker id> <email> [password the connection gives]");
      System.exit(2);
    }
    // The WID is "wid-" plus the worker id; for example, worker 21001 gives wid-21001. The seeded
    // record and the contact change both use it, so the change refers to the worker the server
    // holds.
    String wid = "wid-" + args[0];
    Path keyStore = LoopbackKeyStore.make();
    boolean failed = false;
    try (WorkdayServer server = new WorkdayServer("example", keyStore, LoopbackKeyStore.PASSWORD)) {
      // These credentials match what the connection gives by default; a different third argument
      // makes the connection send a password the server does not hold for isu.
      server.addUser("isu", "example-password");
      server.addRecord("Human_Resources", "Get_Workers", "<wd:Worker " + WD + "><wd:Worker_Reference><wd:ID wd:type=\"WID\">"
          + wid + "</wd:ID></wd:Worker_Reference><wd:Worker_Data><wd:Worker_ID>" + args[0]
          + "</wd:Worker_ID></wd:Worker_Data></wd:Worker>");
      System.out.println("loopback tenant 'example' at https://" + server.getHostAndPort());

      // Fields are set by name, so renaming one in PasswordParameterGroup or the provider fails
      // here with IllegalStateException from Wiring.set, not at compile time.
      PasswordParameterGroup login = new PasswordParameterGroup();
      set(login, "hostName", server.getHostAndPort());
      set(login, "tenantName", "example");
      set(login, "userName", "isu");
      set(login, "password", args.length > 2 ? args[2] : "example-password");
      set(login, "tlsContext", new KeyStoreTlsContextFactory(keyStore.toString(), LoopbackKeyStore.PASSWORD, "JKS"));
      WorkdayBasicAuthConnectionProvider provider = new WorkdayBasicAuthConnectionProvider();
      set(provider, "connectionParams", login);
      set(provider, "configName", "workday-example");
      set(provider, "httpService", new JdkHttpService());
      // defaults runs before initialise so the provider's unset optional parameters already hold
      // their declared defaults when it initialises.
      defaults(provider).initialise();
      // Only defaultEncoding is set by hand; the configuration's other unset optional parameters
      // that declare a default receive it from defaults.
      WorkdayConfiguration config = defaults(set(new WorkdayConfiguration(), "defaultEncoding", "UTF-8"));
      config.initialise();
      try {
        WorkdayConnection connection = provider.connect();
        // Get_Workers goes first with an empty request, reading the seeded worker before the
        // change is sent.
        call(config, connection, "Get_Workers", "<wd:Get_Workers_Request " + WD + "/>");
        // The change names the worker by the same WID as the seeded record and carries the second
        // argument as the email address.
        call(config, connection, "Maintain_Contact_Information", "<wd:Maintain_Contact_Information_for_Person_Event_Request "
            + WD + "><wd:Business_Process_Parameters><wd:Auto_Complete>true</wd:Auto_Complete></wd:Business_Process_Parameters>"
            + "<wd:Maintain_Contact_Information_Data><wd:Worker_Reference><wd:ID wd:type=\"WID\">" + wid
            + "</wd:ID></wd:Worker_Reference><wd:Worker_Contact_Information_Data><wd:Email_Address_Data><wd:Email_Address>"
            + args[1] + "</wd:Email_Address></wd:Email_Address_Data></wd:Worker_Contact_Information_Data>"
            + "</wd:Maintain_Contact_Information_Data></wd:Maintain_Contact_Information_for_Person_Event_Request>");
      } catch (Exception e) {
        // Only the description is printed; failed carries the outcome past the finally block and
        // the server's close to the exit below.
        System.out.println(Errors.describe(e));
        failed = true;
      } finally {
        // Runs whether or not the calls succeeded, and before the enclosing try-with-resources
        // closes the server.
        provider.dispose();
      }
    }
    // Reached only after the server has been closed.
    System.exit(failed ? 1 : 0);
  }

  /**
   * Sends one request through HumanResourcesOperations and prints the whole response body, decoded
   * as UTF-8.
   */
  private static void call(WorkdayConfiguration config, WorkdayConnection connection, String operation, String request)
      throws Exception {
    // The request is passed as UTF-8 bytes; null and a ResponseTimeoutParameterGroup left at its
    // constructed values fill the last two arguments.
    Result<InputStream, SoapAttributes> answer = new HumanResourcesOperations()
        .humanResources(config, connection, operation, new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)),
                        null, new ResponseTimeoutParameterGroup());
    System.out.println("Human_Resources " + operation + " -> "
        + new String(answer.getOutput().readAllBytes(), StandardCharsets.UTF_8));
  }
}
