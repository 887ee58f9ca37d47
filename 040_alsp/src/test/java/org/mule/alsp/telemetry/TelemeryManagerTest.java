/*
 * Checks how TelemetryManager validates and converts telemetry events. addRawData accepts an event
 * only when the event, its message type and, for BEGIN and END types, its time are all present.
 * handleTelemetryMessage skips null input and otherwise builds a TelemetryEvent that it passes to
 * addRawData. The message type falls back to UNKNOWN when the input names none.
 */
package org.mule.alsp.telemetry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.atMost;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.google.gson.Gson;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class TelemeryManagerTest {

    @Test
    public void testAddRawData() throws InterruptedException {
        TelemetryManager manager = new TelemetryManager();

        // TelemetryEvent cannot be null
        assertFalse(manager.addRawData(null));

        // Message type cannot be null
        TelemetryEvent mangerTelemetryEvent = new TelemetryEvent();
        assertFalse(manager.addRawData(mangerTelemetryEvent));

        // Message type BEGIN requires time
        mangerTelemetryEvent.setMessageType(TelemetryMessageTypes.BEGIN_ALSP_COMPLETION);
        // A BEGIN type without a time is refused.
        assertFalse(manager.addRawData(mangerTelemetryEvent));

        mangerTelemetryEvent.setTime(1L);
        assertTrue(manager.addRawData(mangerTelemetryEvent));

        // Message type END requires time
        mangerTelemetryEvent.setTime(null);
        mangerTelemetryEvent.setMessageType(TelemetryMessageTypes.END_ALSP_COMPLETION);
        // The END type has the same time rule as BEGIN: reusing the event with its time cleared
        // makes it invalid again.
        assertFalse(manager.addRawData(mangerTelemetryEvent));

        mangerTelemetryEvent.setTime(10L);
        assertTrue(manager.addRawData(mangerTelemetryEvent));

        // A manager built with a null argument refuses even the END event that was accepted just
        // above.
        manager = new TelemetryManager(null);

        assertFalse(manager.addRawData(mangerTelemetryEvent));

    }

    @Test
    public void testHandleTelemetryMessage() {
        // Spying lets the test count the addRawData calls that handleTelemetryMessage makes
        // internally.
        TelemetryManager manager = spy(new TelemetryManager());

        // Ignored
        manager.handleTelemetryMessage(null);
        // atMost(0) is the same as never: a null message must not reach addRawData at all.
        verify(manager, atMost(0)).addRawData(null);

        // Unknown
        JSONObject jsonObject = new JSONObject();
        // An empty org.json object still produces an event, typed UNKNOWN.
        manager.handleTelemetryMessage(jsonObject);
        verify(manager, times(1)).addRawData(
                argThat(event -> event.getMessageType() == TelemetryMessageTypes.UNKNOWN));

        String telemetryEventStr =
                "{ \"event\": \"AstManager : amfInit\"," +
                "\"message\": \"Initialize AMF begin\"," +
                "\"uri\": \"\"," +
                "\"time\": 1.571140562948E12," +
                "\"uuid\": \"b72d56ea-19e5-4251-9619-9466d4339141\"}";
        // Parsing the string into a TelemetryEvent and back into a Gson tree shows that
        // handleTelemetryMessage accepts a Gson element as well as the JSONObject used above.
        manager.handleTelemetryMessage(new Gson().toJsonTree(new Gson().fromJson(telemetryEventStr, TelemetryEvent.class)));
        // This input has no messageType, so it is also UNKNOWN. The count stays at one because the
        // empty-object event has no time and so fails the matcher.
        verify(manager, times(1)).addRawData(
                argThat(event -> event.getMessageType() == TelemetryMessageTypes.UNKNOWN
                        && event.getTime() != null
                        && StringUtils.isNotEmpty(event.getEvent())));

        // 1.571140562948E12 equals 1571140562948, a whole number, which is why it can fill the
        // time field.
        telemetryEventStr =
                "{ \"event\": \"AstManager : amfInit\"," +
                        "\"messageType\": \"BEGIN_AMF_INIT\"," +
                        "\"message\": \"Initialize AMF begin\"," +
                        "\"uri\": \"\"," +
                        "\"time\": 1.571140562948E12," +
                        "\"uuid\": \"b72d56ea-19e5-4251-9619-9466d4339141\"}";
        manager.handleTelemetryMessage(new Gson().toJsonTree(new Gson().fromJson(telemetryEventStr, TelemetryEvent.class)));
        // A messageType given as the string "BEGIN_AMF_INIT" maps to the matching enum constant,
        // and only this third call carries it.
        verify(manager, times(1)).addRawData(
                argThat(event -> event.getMessageType() == TelemetryMessageTypes.BEGIN_AMF_INIT
                        && event.getTime() != null
                        && StringUtils.isNotEmpty(event.getEvent())));
    }
}
