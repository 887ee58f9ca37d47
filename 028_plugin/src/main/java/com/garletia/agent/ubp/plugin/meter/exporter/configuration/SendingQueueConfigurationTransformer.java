/*
 * Translates a user-facing sending-queue configuration map, keyed by short camelCase names, into
 * dotted telemetry.metrics.sending_queue property keys. One shared instance is exposed through a
 * static getter; the private constructor prevents others, and the transformer keeps no state.
 * apply always sets the queue type, defaulting it to disk. It copies the disk tuning values only
 * for the disk type, taking the root directory from resolveSendingQueueDiskRootDir.
 */
package com.garletia.agent.ubp.plugin.meter.exporter.configuration;

import static com.garletia.agent.ubp.plugin.meter.exporter.configuration.SendingQueueConfigurationConstants.DEBUG_ENABLED;
import static com.garletia.agent.ubp.plugin.meter.exporter.configuration.SendingQueueConfigurationConstants.DISK;
import static com.garletia.agent.ubp.plugin.meter.exporter.configuration.SendingQueueConfigurationConstants.MAX_FILE_AGE_READ;
import static com.garletia.agent.ubp.plugin.meter.exporter.configuration.SendingQueueConfigurationConstants.MAX_FILE_AGE_WRITE;
import static com.garletia.agent.ubp.plugin.meter.exporter.configuration.SendingQueueConfigurationConstants.MAX_FILE_SIZE;
import static com.garletia.agent.ubp.plugin.meter.exporter.configuration.SendingQueueConfigurationConstants.MAX_FOLDER_SIZE;
import static com.garletia.agent.ubp.plugin.meter.exporter.configuration.SendingQueueConfigurationConstants.MIN_FILE_AGE_READ;
import static com.garletia.agent.ubp.plugin.meter.exporter.configuration.SendingQueueConfigurationConstants.ROOT_DIRECTORY;
import static com.garletia.agent.ubp.plugin.meter.exporter.configuration.SendingQueueConfigurationConstants.SCAN_FREQUENCY;
import static com.garletia.agent.ubp.plugin.meter.exporter.configuration.SendingQueueConfigurationConstants.TYPE;

import java.nio.file.FileSystems;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class SendingQueueConfigurationTransformer implements ConfigurationTransformer {

    private static final ConfigurationTransformer INSTANCE = new SendingQueueConfigurationTransformer();
    /**
     * Platform path separator, so the derived root directory uses / on Unix and \ on Windows.
     */
    public static final String FILE_SEPARATOR = FileSystems.getDefault().getSeparator();
    public static final String MULE_RUNTIME_DOT_MULE = ".mule";
    public static final String METRICS_BUFFERING_FOLDER = "metrics_buffering";

    public static ConfigurationTransformer getSendingQueueConfigurationTransformer() {
        return INSTANCE;
    }

    private SendingQueueConfigurationTransformer() {}

    @Override
    public Map<String, String> apply(Map<String, String> sendingQueueConfiguration) {
        // A new map is filled and returned; the input map is only read with get, never modified.
        Map<String, String> configuration = new HashMap<>();

        // Copied values keep their original string form; nothing is parsed or validated here.
        String sendingQueueType = sendingQueueConfiguration.get(TYPE);
        if (sendingQueueType != null) {
            configuration.put("telemetry.metrics.sending_queue.type", sendingQueueType);
        } else {
            // A missing type falls back to disk. So an empty input map yields the type key set to
            // disk, plus the root directory if mule.home is set.
            sendingQueueType = DISK;
            configuration.put("telemetry.metrics.sending_queue.type", sendingQueueType);
        }

        // The comparison is case-sensitive: any other value, such as Disk, keeps only the type key
        // and drops every disk setting given.
        if (DISK.equals(sendingQueueType)) {
            /* rootDirectory */
            Optional.ofNullable(resolveSendingQueueDiskRootDir(sendingQueueConfiguration))
                .map(value -> configuration.put("telemetry.metrics.sending_queue.disk.root_dir", value));

            /* debugEnabled */
            Optional.ofNullable(sendingQueueConfiguration.get(DEBUG_ENABLED))
                .map(value -> configuration.put("telemetry.metrics.sending_queue.disk.debug_enabled", value));

            /* maxFileSize */
            Optional.ofNullable(sendingQueueConfiguration.get(MAX_FILE_SIZE))
                .map(value -> configuration.put("telemetry.metrics.sending_queue.disk.max_file_size", value));

            /* maxFolderSize */
            Optional.ofNullable(sendingQueueConfiguration.get(MAX_FOLDER_SIZE))
                .map(value -> configuration.put("telemetry.metrics.sending_queue.disk.max_folder_size", value));

            /* maxFileAgeWrite */
            Optional.ofNullable(sendingQueueConfiguration.get(MAX_FILE_AGE_WRITE))
                .map(value -> configuration.put("telemetry.metrics.sending_queue.disk.max_file_age_write", value));

            /* minFileAgeRead */
            Optional.ofNullable(sendingQueueConfiguration.get(MIN_FILE_AGE_READ))
                .map(value -> configuration.put("telemetry.metrics.sending_queue.disk.min_file_age_read", value));

            /* maxFileAgeRead */
            Optional.ofNullable(sendingQueueConfiguration.get(MAX_FILE_AGE_READ))
                .map(value -> configuration.put("telemetry.metrics.sending_queue.disk.max_file_age_read", value));

            /* scanFrequency */
            Optional.ofNullable(sendingQueueConfiguration.get(SCAN_FREQUENCY))
                .map(value -> configuration.put("telemetry.metrics.sending_queue.disk.scan_frequency", value));
        }
        return configuration;
    }

    /**
     * Resolves the disk root in priority order: an explicit rootDirectory first, then a folder
     * under the mule.home system property, otherwise null.
     */
    public static String resolveSendingQueueDiskRootDir(Map<String, String> sendingQueueConfiguration) {
        String rootDirPath = sendingQueueConfiguration.get(ROOT_DIRECTORY);
        if (rootDirPath != null) {
            return rootDirPath;
        }
        String muleHomeDir = System.getProperty("mule.home");
        if (muleHomeDir != null) {
            // Example: a mule.home of /opt/mule on Unix gives /opt/mule/.mule/metrics_buffering.
            return muleHomeDir + FILE_SEPARATOR + MULE_RUNTIME_DOT_MULE + FILE_SEPARATOR + METRICS_BUFFERING_FOLDER;
        }
        // With neither source set, apply leaves out the root_dir key entirely rather than writing
        // a null value, since Optional.ofNullable yields empty.
        return null;
    }

}
