package org.mule.alsp.telemetry;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class TelemetryManager {

    private static final Logger LOG = Logger.getLogger(TelemetryManager.class.getName());
    /**
     * Used only as the initial capacity of the maps. Nothing here caps the number of stored
     * events.
     */
    public static final int MAX_ITEMS = 1000;
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private boolean telemetryEnabled = false;
    private final Map<String, Long> timings = new ConcurrentHashMap<>();
    private boolean timingsEnabled = false;
    /**
     * Every constructor replaces this initial map with the one passed to the three-argument
     * constructor.
     */
    private Map<String, TelemetryEvent> rawDataMap = new ConcurrentHashMap<>(MAX_ITEMS);
    protected ITelemetryEventProcessor eventProcessor;
    private TelemetryEventProducer eventProducer;

    /**
     * Constructor method. Use this constructor to initialize a TelemetryManager that
     * uses a default event processor that writes all telemetry events to the log. The
     * in-progress events are stored in a <code>ConcurrentHashMap</code>.
     */
    public TelemetryManager() {
        this(new ConcurrentHashMap<>(MAX_ITEMS), (e) -> {
            // Logs at FINE, so nothing appears unless that level is enabled.
            LOG.fine(() -> String.format("%d ** %s ** %s ** %s ** %s", e.getTime(), e.getUri(), e.getMessageType().getType(), e.getMessageType().getStage(), e.getMessage()));
            return true;
        });
    }

    /**
     * Constructor method. Use this constructor to initialize a TelemetryManager that
     * uses a custom event processor. The in-progress events are stored in a
     * <code>ConcurrentHashMap</code>.
     * @param eventProcessor <code>ITelemetryEventProcessor</code> implementation
     */
    public TelemetryManager(ITelemetryEventProcessor eventProcessor) {
        this(new ConcurrentHashMap<>(MAX_ITEMS), eventProcessor);
    }

    /**
     * Constructor method. Use this constructor to initialize a TelemetryManager that
     * stores events in the provided <code>Map</code> and uses a custom event processor.
     * @param rawDataMap A <code>Map</code> for storing in-progress events by event key.
     * @param eventProcessor <code>ITelemetryEventProcessor</code> implementation
     */
    public TelemetryManager(Map<String, TelemetryEvent> rawDataMap, ITelemetryEventProcessor eventProcessor) {
        this.rawDataMap = rawDataMap;
        this.eventProcessor = eventProcessor;
        eventProducer = new TelemetryEventProducer();
    }

    /**
     * Handle a telemetry event coming from the ALS: log it and pass it on to
     * {@link #addRawData(TelemetryEvent)}.
     * @param jsonObject event data from the language server
     */
    public void handleTelemetryMessage(Object jsonObject) {
        // Converting to JSON and back turns whatever the server sent into a TelemetryEvent. A null
        // input yields null and is skipped.
        TelemetryEvent raw = gson.fromJson(gson.toJson(jsonObject), TelemetryEvent.class);
        if (raw != null) {
            if (raw.getMessageType() == null) {
                // UNKNOWN counts as an END stage, so such events go down the pairing path.
                raw.setMessageType(TelemetryMessageTypes.UNKNOWN);
            }
            LOG.fine(() -> String.format(
                "ALS telemetry message for %s : '%s' at %dms , event : %s, message : %s",
                raw.getUri(), raw.getMessageType().name(),
                raw.getTime(), raw.getMessage(),
                raw.getEvent()));
            addRawData(raw);
        }
    }

    /**
     * Store BEGIN events as in-progress events. When the matching END event arrives, the
     * elapsed time is calculated from the in-progress event, which is removed from the
     * repository, and the result is passed to the event processor.
     * @param rawData the telemetry event
     * @return whether the event was accepted
     */
    public boolean addRawData(TelemetryEvent rawData) {
        // A null time is rejected because pairing subtracts times.
        if (rawData == null || rawData.getMessageType() == null || rawData.getTime() == null) {
            return false;
        }

        if (eventProcessor == null) {
            LOG.severe("Invalid TelemetryManager configuration");
            return false;
        }

        if (rawData.getMessageType().getStage() == TelemetryStage.BEGIN) {
            // A second BEGIN with the same key replaces the first one.
            rawDataMap.put(rawData.key(), rawData);
            return true;
        } else if (rawData.getMessageType().getStage() == TelemetryStage.END) {
            // Pairing runs asynchronously, so true means the event was accepted, not that it was
            // matched. An END whose BEGIN has not been stored yet is dropped silently.
            CompletableFuture<TelemetryEvent> future = CompletableFuture.supplyAsync(() -> {
                return eventProducer.process(rawData, rawDataMap);
            });
            future.thenAcceptAsync(merged -> {
                if (merged != null) {
                    eventProcessor.process(merged);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Returns whether the telemetry is enabled or not
     * @return the 'telemetryEnabled' flag
     */
    public boolean isTelemetryEnabled() {
        // Neither handleTelemetryMessage nor addRawData checks this flag.
        return telemetryEnabled;
    }

    /**
     * Sets the value of the 'telemetryEnabled' flag
     * @param telemetryEnabled to enable or disable telemetry processing
     */
    public void setTelemetryEnabled(boolean telemetryEnabled) {
        this.telemetryEnabled = telemetryEnabled;
    }

    /**
     * Returns whether the timing measurement feature is enabled or not
     * @return the 'timingsEnabled' flag
     */
    public boolean isTimingsEnabled() {
        return timingsEnabled;
    }

    /**
     * Sets the value of the 'timingsEnabled' flag
     * @param timingsEnabled to enable or disable timing measurement
     */
    public void setTimingsEnabled(boolean timingsEnabled) {
        this.timingsEnabled = timingsEnabled;
    }

    /**
     * Returns the current timing measurements
     * @return timing measurements
     */
    public Map<String, Long> getTimings() {
        // Returns the live concurrent map, not a snapshot.
        return this.timings;
    }
}
