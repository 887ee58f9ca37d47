/*
 * Owns the single socket server that carries recorded containers to a connected client and handles
 * the client's replies. RecordingPlugin drives its lifecycle: initialise builds the Server with a
 * threaded listener that points back here, start opens it on the port given by the PORT system
 * property, stop closes it and dispose drops it. Interceptors call send, which forwards objects
 * only while the server is running. The received method answers anything other than an expected
 * reply with an ERROR container.
 */
package com.garletia.mule.munit.recording.server;

import com.garletia.mule.munit.recording.commons.RecordingSystemProperties;
import com.garletia.mule.munit.recording.commons.net.Connection;
import com.garletia.mule.munit.recording.commons.net.Listener;
import com.garletia.mule.munit.recording.commons.net.Server;
import com.garletia.mule.munit.recording.commons.wrappers.Container;

import org.mule.runtime.api.i18n.I18nMessage;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.api.lifecycle.Lifecycle;
import org.mule.runtime.core.api.lifecycle.StartException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RecordingServer implements Listener, Lifecycle {

    private static final transient Logger LOGGER = LoggerFactory.getLogger(RecordingServer.class);

    private static RecordingServer instance;

    private Server connection;
    /**
     * True from a start attempt until stop. Both send and stop check it, and dispose requires it
     * to be false.
     */
    private boolean running;

    private RecordingServer() {
    }

    static RecordingServer getInstance() {
        if (instance == null) {
            instance = new RecordingServer();
        }
        return instance;
    }

    @Override
    public void initialise() {
        // Repeated calls keep the existing server, so initialise has no further effect until
        // dispose clears the field.
        if (connection == null) {
            connection = new Server(new Listener[]{new Listener.ThreadedListener(this)});
            LOGGER.info("Initialised");
        }
    }

    @Override
    public void start() throws StartException {
        if (!running && connection != null) {
            try {
                // Set before connecting, so that the stop call in the failure path sees the server
                // as running and closes the connection.
                running = true;
                connection.connect(Integer.getInteger(RecordingSystemProperties.PORT.toString()));
                LOGGER.info("Started");
            } catch (Exception cause) {
                stop();
                final String message = "There was a problem while starting the recording server";
                I18nMessage exceptionMessage = I18nMessageFactory.createStaticMessage(message);
                LOGGER.error(message, cause);
                throw new StartException(exceptionMessage, cause, this);
            }
        }
    }

    @Override
    public synchronized void received(Connection connection, Object object) {
        if (object instanceof Container) {
            Container container = (Container) object;
            // The client's replies (OK, and YES or NO to a CHECK) and ERROR are accepted; any other
            // container type falls through the switch to the error reply, as do non-container objects.
            switch (container.type()) {
                case OK:
                case YES:
                case NO:
                    // Swallow replies. Thus, they are not propagated back to the client.
                    return;
                case ERROR:
                    LOGGER.error(String.format("Received an ERROR response: %s", container.get(Container.Key.MESSAGE)));
                    return;
            }
        }
        LOGGER.error(String.format("Received an unexpected object from the client: %s", object));
        // The parameter shadows the field, so the error reply goes back on the connection the
        // object arrived on rather than through the Server.
        connection.send(new Container(Container.Type.ERROR, new Container.Entry[]{new Container.Entry(Container.Key.MESSAGE, String.format("Unexpected: '%s'", object))}));
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            connection.close();
            LOGGER.info("Stopped");
        }
    }

    @Override
    public void dispose() {
        // Only a stopped, initialised server is released. After this, initialise may build a fresh
        // one.
        if (!running && connection != null) {
            connection.clearListeners();
            connection = null;
            LOGGER.info("Disposed");
        }
    }

    void send(Object object) {
        // While the server is not running, messages are silently dropped, not queued.
        if (running) {
            connection.send(object);
        }
    }
}
