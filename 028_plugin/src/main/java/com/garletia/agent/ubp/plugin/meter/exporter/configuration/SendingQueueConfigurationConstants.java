/*
 * Holds the camelCase keys read from a sending-queue configuration map, plus the type value disk.
 * The transformer in this package treats disk as the default queue type. The class is
 * package-private, so only this package can see it.
 */
package com.garletia.agent.ubp.plugin.meter.exporter.configuration;

class SendingQueueConfigurationConstants {
    public static final String ROOT_DIRECTORY = "rootDirectory";
    public static final String DEBUG_ENABLED = "debugEnabled";
    public static final String MAX_FILE_SIZE = "maxFileSize";
    public static final String MAX_FOLDER_SIZE = "maxFolderSize";
    public static final String MAX_FILE_AGE_WRITE = "maxFileAgeWrite";
    public static final String MIN_FILE_AGE_READ = "minFileAgeRead";
    public static final String MAX_FILE_AGE_READ = "maxFileAgeRead";
    public static final String SCAN_FREQUENCY = "scanFrequency";
    public static final String TYPE = "type";
    public static final String DISK = "disk";
}
