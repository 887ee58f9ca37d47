/*
 * Toolbar action that toggles a debugger client connection to a host and port, which default to
 * localhost and 6666. Running it with no client creates one and retries the connection, and
 * running it with a client exits that client and drops it. A successful start fires a
 * ClientInitializedEvent on the shared event bus. The bus's CONNECTED and DISCONNECTED events then
 * switch the action between its Connect and Disconnect labels and set the debugger service's
 * debugging flag.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import com.garletia.mule.debugger.client.IDebuggerClient;
import com.garletia.mule.debugger.client.impl.DebuggerClientFactory;
import com.garletia.mule.debugger.response.callback.IDebuggerResponseCallback;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.contribution.debugger.controller.DebuggerEventTypes;
import org.mule.tooling.ui.contribution.debugger.controller.events.ClientInitializedEvent;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerConnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerDisconnectedHandler;
import org.mule.tooling.ui.contribution.debugger.service.MuleDebuggerService;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;
import org.mule.tooling.utils.eventbus.EventBus;

public class ConnectAction extends Action {

  /**
   * When this system property is present, connection attempts go ahead even if the debugger
   * service's debugging flag is false.
   */
  private static final String ENABLE_DEBUGGER_CONNECTION_ACTIONS = "studio.enableDebuggerConnectionActions";

  /**
   * A null client means not connected, and run uses that to choose between connecting and
   * disconnecting.
   */
  private IDebuggerClient client;
  private final EventBus bus;
  private final IDebuggerResponseCallback callback;
  private static String DEFAULT_HOST = "localhost";
  private static int DEFAULT_PORT = 6666;
  private int port;
  private String host;

  /**
   * The two listeners keep the label and the service's debugging flag in step with bus events,
   * whichever code fires them.
   */
  public ConnectAction(EventBus bus, IDebuggerResponseCallback callback, int port, String host) {
    this.bus = bus;
    this.callback = callback;
    this.port = port;
    this.host = host;
    setConnectState();
    this.bus.registerListener(DebuggerEventTypes.CONNECTED, new IDebuggerConnectedHandler() {

      @Override
      public void onConnected() {
        setDisconnectState();
        MuleDebuggerService.getDefault().setDebugging(true);
      }
    });
    this.bus.registerListener(DebuggerEventTypes.DISCONNECTED, new IDebuggerDisconnectedHandler() {

      @Override
      public void onDisconnected() {
        setConnectState();
        MuleDebuggerService.getDefault().setDebugging(false);
      }
    });
  }

  /**
   * Uses DEFAULT_PORT and DEFAULT_HOST, so the client targets localhost:6666.
   */
  public ConnectAction(EventBus bus, IDebuggerResponseCallback callback) {
    this(bus, callback, DEFAULT_PORT, DEFAULT_HOST);
  }

  protected void setConnectState() {
    setImageDescriptor(DebuggerImages.IMG_DISCONNECT);
    setToolTipText("Connect");
    setText("Connect");
    setEnabled(true);
  }

  protected void setDisconnectState() {
    setImageDescriptor(DebuggerImages.IMG_CONNECT);
    setToolTipText("Disconnect");
    setText("Disconnect");
    setEnabled(true);
  }

  @Override
  public void run() {
    if (client == null) {
      boolean doConnect = false;
      int retry = 0;
      // The client is created once, before the loop, and every retry calls start on that same
      // instance.
      client = DebuggerClientFactory.create(getHost(), getPort());
      // Retry every two seconds, up to 60 attempts, while debugging is still active
      while (!doConnect && retry < 60) {
        if (MuleDebuggerService.getDefault().isDebugging()
            || System.getProperties().containsKey(ENABLE_DEBUGGER_CONNECTION_ACTIONS)) {
          doConnect = doConnect();
          ++retry;
          if (!doConnect) {
            try {
              Thread.sleep(2000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        } else {
          // Stops retrying as soon as the debugging flag is cleared and the property is absent, so
          // no error dialog is shown.
          return;
        }
      }
      // Reached after 60 failed attempts, which is about 120 seconds of two-second sleeps.
      if (!doConnect) {
        // asyncExec queues the dialog on the UI thread, and the same port number fills both {0}
        // placeholders.
        Display.getDefault().asyncExec(() -> MessageDialog.openError(Display.getCurrent().getActiveShell(),
                                                                     "Mule Debugger",
                                                                     MessageFormat
                                                                         .format("Studio is not able to connect to Debugger server.\nCheck:\n•Your firewall or antivirus is not blocking the port: {0}\n•There is not other system process runing on port: {0} ",
                                                                                 String.valueOf(port), String.valueOf(port))));
      }
    } else {
      // Disconnect branch: exits the client and clears the field so the next run connects again.
      client.exit();
      client = null;
    }
  }

  /**
   * Starts the client with the shared callback and announces it on the bus. The action stays
   * disabled until a CONNECTED or DISCONNECTED handler calls a set*State method, which re-enables
   * it. Returns false only when start throws IOException.
   */
  public boolean doConnect() {
    try {
      System.out.println("Trying to connect");
      client.start(callback);
      bus.fireEvent(new ClientInitializedEvent(client));
      setEnabled(false);
    } catch (IOException e) {
      System.out.println("Connection failed");
      return false;
    }
    System.out.println("Connection succesful");
    return true;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

}
