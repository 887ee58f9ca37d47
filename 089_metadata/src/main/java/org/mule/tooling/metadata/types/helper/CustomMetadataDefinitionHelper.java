package org.mule.tooling.metadata.types.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.metadata.MetadataTypeFormat;
import org.mule.tooling.client.metadata.MetadataTypeOrigin;
import org.mule.tooling.client.metadata.enricher.MetadataEnricher;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.annotations.FormatAnnotation;
import org.mule.tooling.metadata.annotations.OriginAnnotation;
import org.mule.tooling.metadata.types.converters.IMetadataTypeConverter;
import org.mule.tooling.metadata.types.converters.MetadataTypeConverters;
import org.mule.tooling.metadata.types.model.MetadataTypeDefinition;
import org.mule.tooling.metadata.types.persistence.XMLCustomMetadataPersister;
import org.mule.tooling.model.messageflow.ComponentId;

/**
 * A project's custom type definitions (its default catalog, by type name) and the enrichments that assign them to
 * components, as kept in the project's custom types file. They are read on first use and on reload, and written on
 * persist.
 */
public class CustomMetadataDefinitionHelper {

    public static final String CUSTOM_TYPES_FILE = "src/main/resources/application-types.xml";

    private final IMuleProject project;
    private final XMLCustomMetadataPersister persister = new XMLCustomMetadataPersister();
    private Map<String, MetadataTypeDefinition> catalog;
    private Map<ComponentId, MetadataEnricher> enrichers;

    public CustomMetadataDefinitionHelper(IMuleProject project) {
        this.project = project;
    }

    /**
     * Reads the file again; a missing or unreadable file gives an empty catalog.
     */
    public void reload() {
        catalog = new LinkedHashMap<>();
        enrichers = new LinkedHashMap<>();
        IFile file = project.getFile(CUSTOM_TYPES_FILE);
        if (file.exists()) {
            try (InputStream in = file.getContents(true)) {
                XMLCustomMetadataPersister.CustomMetadata read = persister.read(in);
                catalog.putAll(read.getTypes());
                enrichers.putAll(read.getEnrichers());
            } catch (Exception e) {
                MuleCorePlugin.logError("Cannot read the custom types of project " + project.getName(), e);
            }
        }
    }

    public Map<String, MetadataTypeDefinition> getDefaultCatalog() {
        loadIfRequired();
        return catalog;
    }

    /**
     * Records the type's definition under the key's id, as the converter of its format and origin annotations
     * writes it. A type without a converter is not recorded (and logged).
     */
    public void addType(MetadataKey key, MetadataType type) {
        loadIfRequired();
        MetadataTypeFormat format = type.getAnnotation(FormatAnnotation.class).map(FormatAnnotation::getFormat).orElse(null);
        MetadataTypeOrigin origin = type.getAnnotation(OriginAnnotation.class).map(OriginAnnotation::getOrigin).orElse(null);
        Optional<IMetadataTypeConverter> converter = MetadataTypeConverters.getConverter(format, origin);
        if (!converter.isPresent()) {
            MuleCorePlugin.logError("No converter for custom type " + key.getId() + " (" + format + ", " + origin + ")",
                                    new IllegalArgumentException(key.getId()));
            return;
        }
        MetadataTypeDefinition definition = converter.get().toMetadataTypeDefinition(type);
        definition.setName(key.getId());
        catalog.put(key.getId(), definition);
    }

    public void removeType(MetadataKey key) {
        removeType(key.getId());
    }

    public void removeType(String name) {
        loadIfRequired();
        catalog.remove(name);
    }

    public void enrich(MetadataEnricher enricher) {
        loadIfRequired();
        enrichers.put(enricher.getId(), enricher);
    }

    public void removeEnricher(ComponentId componentId) {
        loadIfRequired();
        enrichers.remove(componentId);
    }

    public Optional<MetadataEnricher> getEnricher(ComponentId componentId) {
        loadIfRequired();
        return Optional.ofNullable(enrichers.get(componentId));
    }

    /**
     * Drops every definition and enrichment (written on the next persist).
     */
    public void clear() {
        loadIfRequired();
        catalog.clear();
        enrichers.clear();
    }

    /**
     * Writes the catalog and the enrichments to the project's custom types file.
     */
    public void persist() {
        loadIfRequired();
        IFile file = project.getFile(CUSTOM_TYPES_FILE);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            persister.write(catalog, enrichers.values(), out);
            ByteArrayInputStream contents = new ByteArrayInputStream(out.toByteArray());
            if (file.exists()) {
                file.setContents(contents, IResource.FORCE, null);
            } else {
                file.create(contents, IResource.FORCE, null);
            }
        } catch (Exception e) {
            MuleCorePlugin.logError("Cannot write the custom types of project " + project.getName(), e);
        }
    }

    /**
     * The custom types are written with the enrichments in one file: the same as persist.
     */
    public void persistCustomTypes() {
        persist();
    }

    private void loadIfRequired() {
        if (catalog == null) {
            reload();
        }
    }
}
