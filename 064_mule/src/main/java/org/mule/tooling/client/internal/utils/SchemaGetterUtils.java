package org.mule.tooling.client.internal.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

/**
 * Locates the Spring module XSD inside a plugin jar through the schema mapping properties file.
 */
public class SchemaGetterUtils {

    public final static String KEYS_SEPARATOR = "=";

    /**
     * This key is looked up in the mapping properties. Its value is the XSD path relative to the
     * jar root.
     */
    private static String SPRING_MODULE_SCHEMA_KEY = "http://www.garletia.org/schema/mule/spring/current/mule-spring.xsd";

    public static String SPRING_MODULE_PROPERTIES_LOCATION = "META-INF/mule.schemas";

    private JarUtils jarUtils;

    public SchemaGetterUtils(JarUtils jarUtils) {
        this.jarUtils = jarUtils;
    }

    /**
     * @param pluginJar The plugin Jar file, where the schema should be inside.
     * @return an Optional {@link File} with the XSD if found, {@code Optional.empty()} otherwise;
     */
    public Optional<File> getSchemaFile(File pluginJar) throws IOException {
        // Every failed step leaves this empty: a missing properties file, a missing key, or a
        // mapped file absent on disk.
        Optional<File> fileOptional = Optional.empty();
        // reading the Jar file
        Optional<File> decompressedFileOptional = jarUtils.decompressJarFile(pluginJar);
        if (decompressedFileOptional.isPresent()) {
            // locating the schemas properties file inside the decompressed Jar
            File propertiesFile = new File(decompressedFileOptional.get().getAbsoluteFile() + File.separator + SPRING_MODULE_PROPERTIES_LOCATION);
            if (propertiesFile.exists()) {
                // reading the mule.schemas file of the namespace file
                Properties schemaPropertiesFile = getPropertiesFromFile(propertiesFile.toPath());
                Optional<Object> schemaPathLocationOptional = Optional.ofNullable(schemaPropertiesFile.get(SPRING_MODULE_SCHEMA_KEY));
                if (schemaPathLocationOptional.isPresent()) {
                    // resolving the XSD file referenced by the properties
                    File schemaFile = new File(decompressedFileOptional.get().getAbsoluteFile() + File.separator + schemaPathLocationOptional.get());
                    fileOptional = schemaFile.exists() ? Optional.of(schemaFile) : Optional.empty();
                }
            }
        }
        // returning the result Schema files or an Empty optional
        return fileOptional;
    }

    /**
     * reads a properties file and returns a Properties object with the values inside.
     *
     * @param filePath The file which contains the properties to read
     * @return {@link Properties} instance with the content of the {@param filePath}
     * @throws IOException If some error occurs reading the {@param filePath} file
     */
    private Properties getPropertiesFromFile(Path filePath) throws IOException {
        Properties properties = new Properties();
        try (InputStream inputStream = Files.newInputStream(filePath)) {
            // Properties.load reads the stream as ISO-8859-1, so non-Latin characters must be
            // escaped in the file.
            properties.load(inputStream);
        }
        return properties;
    }

}
