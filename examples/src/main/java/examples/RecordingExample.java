package examples;

import com.garletia.mule.munit.recording.client.IRecordingCallback;
import com.garletia.mule.munit.recording.client.RecordingClient;
import com.garletia.mule.munit.recording.commons.RecordingSystemProperties;
import com.garletia.mule.munit.recording.commons.wrappers.Container;
import com.garletia.mule.munit.recording.commons.wrappers.RecordedEvent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.mule.runtime.api.component.TypedComponentIdentifier;
import org.mule.runtime.api.component.TypedComponentIdentifier.ComponentType;
import org.mule.runtime.api.component.location.ComponentLocation;
import org.mule.runtime.api.interception.InterceptionEvent;
import org.mule.runtime.api.message.Error;
import org.mule.runtime.api.message.Message;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.standin.MuleContainer;
import org.mule.runtime.standin.StandInArtifact;

/**
 * 033: the recording client as a test tool uses it: it connects to the recording server that the runtime's recording
 * plug-in (034) opens, and prints what is recorded of each processor before and after it runs. The runtime stand-in
 * is started here with recording on for the application "orders"; it runs each payload through one processor of the
 * application (upper-casing it), as it would run a flow. Usage: RecordingExample [--client-port N] &lt;payload&gt;...
 * (--client-port points the client at another port than the runtime's recording server).
 */
public class RecordingExample {

  public static void main(String[] args) throws Exception {
    int start = args.length > 1 && args[0].equals("--client-port") ? 2 : 0;
    if (args.length <= start) {
      System.err.println("usage: RecordingExample [--client-port N] <payload>...");
      System.exit(2);
    }
    int port;
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = free.getLocalPort();
    }
    Path home = Files.createTempDirectory("recording-runtime");
    Files.createDirectories(home.resolve("apps").resolve("orders"));
    System.setProperty(RecordingSystemProperties.ENABLE.toString(), "true");
    System.setProperty(RecordingSystemProperties.PORT.toString(), String.valueOf(port));
    System.setProperty(RecordingSystemProperties.APP.toString(), "orders");
    MuleContainer runtime = new MuleContainer(home.toFile());
    runtime.start();
    System.out.println("runtime started in " + home + ", recording application 'orders' on port " + port);

    int clientPort = start == 2 ? Integer.parseInt(args[1]) : port;
    CountDownLatch ended = new CountDownLatch(args.length - start);
    RecordingClient client = new RecordingClient(clientPort, new IRecordingCallback() {

      @Override
      public void before(Container container) {
        print("before", container);
      }

      @Override
      public void after(Container container) {
        print("after ", container);
        ended.countDown();
      }
    });
    int exit = 0;
    if (!client.connect()) {
      System.out.println("the recording client could not connect: no recording server on port " + clientPort);
      exit = 1;
    } else {
      // the server takes the new client on its own thread
      Thread.sleep(500);
      StandInArtifact orders = (StandInArtifact) runtime.getDeploymentService().findApplication("orders");
      for (int i = start; i < args.length; i++) {
        orders.process(location(), event(args[i]), event -> event(String.valueOf(event.getMessage().getPayload().getValue())
            .toUpperCase()));
      }
      ended.await(5, TimeUnit.SECONDS);
      // the client answers the last container once its callback has returned
      Thread.sleep(200);
      client.disconnect();
    }
    client.dispose();
    runtime.stop();
    System.exit(exit);
  }

  private static void print(String when, Container container) {
    RecordedEvent event = (RecordedEvent) container.get(Container.Key.EVENT);
    System.out.println(when + " " + container.get(Container.Key.PROCESSOR) + " of flow " + container.get(Container.Key.FLOW)
        + ": payload " + event.getPayload().getValue());
  }

  private static ComponentLocation location() {
    return new ComponentLocation() {

      @Override
      public String getLocation() {
        return "main/processors/0";
      }

      @Override
      public String getRootContainerName() {
        return "main";
      }

      @Override
      public TypedComponentIdentifier getComponentIdentifier() {
        return () -> ComponentType.OPERATION;
      }
    };
  }

  private static InterceptionEvent event(String payload) {
    Message message = new Message() {

      @SuppressWarnings("unchecked")
      @Override
      public <T> TypedValue<T> getPayload() {
        return (TypedValue<T>) TypedValue.of(payload);
      }

      @Override
      public <T> TypedValue<T> getAttributes() {
        return TypedValue.of(null);
      }
    };
    return new InterceptionEvent() {

      @Override
      public Message getMessage() {
        return message;
      }

      @Override
      public Map<String, TypedValue<?>> getVariables() {
        return Collections.emptyMap();
      }

      @Override
      public Optional<Error> getError() {
        return Optional.empty();
      }
    };
  }
}
