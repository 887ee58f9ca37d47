/*
 * Covers schema helpers of the Mule bundle. It collects the local JSON schema files reached by
 * $ref, transitively. It maps a flat-file construct annotation to structure or segment. It builds
 * a parameter group's name. Files are written into a fresh temporary directory per test. Types are
 * minimal anonymous implementations that carry only the given annotations.
 */
package org.mule.tooling.mule.json.schemas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.flatfile.SchemaConstructAnnotation;
import org.mule.metadata.flatfile.SchemaConstructAnnotation.SchemaConstruct;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;
import org.mule.tooling.mule.json.schemas.FlatFileSchemaUtils.FlatFileIdent;
import org.mule.tooling.mule.parameters.ParametersUtils;

class SchemaUtilsTest {

    @TempDir
    Path dir;

    @Test
    void jsonDependenciesAreTheLocalFilesReachedByRef() throws Exception {
        Files.createDirectories(dir.resolve("defs"));
        // Three references: a relative file with a fragment, a fragment within the same document,
        // and an absolute remote URL inside an items array.
        Path main = Files.writeString(dir.resolve("main.json"), "{\"properties\":{"
                + "\"a\":{\"$ref\":\"defs/address.json#/definitions/street\"},"
                + "\"b\":{\"$ref\":\"#/definitions/local\"},"
                + "\"c\":{\"items\":[{\"$ref\":\"https://schemas.invalid/remote.json\"}]}}}");
        // The second file refers to a sibling by a relative name, resolved against defs, not
        // against the main file's folder.
        Files.writeString(dir.resolve("defs/address.json"), "{\"definitions\":{\"street\":{\"$ref\":\"city.json\"}}}");
        Files.writeString(dir.resolve("defs/city.json"), "{\"type\":\"string\"}");

        Set<File> dependencies = JsonSchemaUtils.getDependencies(main.toFile());

        // The result is the two local files, the second reached through the first. It excludes the
        // main file, the same-document fragment and the remote URL.
        assertEquals(Set.of(dir.resolve("defs/address.json").toFile(), dir.resolve("defs/city.json").toFile()),
                dependencies);
    }

    @Test
    void unreadableJsonSchemaHasNoDependencies() throws Exception {
        // Truncated JSON yields an empty set rather than an exception.
        Path broken = Files.writeString(dir.resolve("broken.json"), "{\"$ref\":");
        assertTrue(JsonSchemaUtils.getDependencies(broken.toFile()).isEmpty());
    }

    @Test
    void flatFileConstructMapsToStructureOrSegment() {
        assertEquals(Optional.of(FlatFileIdent.STRUCTURE),
                FlatFileSchemaUtils.getStructureComponent(typeWith(new SchemaConstructAnnotation(SchemaConstruct.STRUCTURE))));
        assertEquals(Optional.of(FlatFileIdent.SEGMENT),
                FlatFileSchemaUtils.getStructureComponent(typeWith(new SchemaConstructAnnotation(SchemaConstruct.SEGMENT))));
        // A type with no construct annotation gives an empty Optional.
        assertEquals(Optional.empty(), FlatFileSchemaUtils.getStructureComponent(typeWith()));
    }

    @Test
    void groupNameIsLowerCaseWithHyphens() {
        // General Settings becomes general-settings/, lower-cased, with the space turned into a
        // hyphen and a slash appended.
        assertEquals("general-settings/", ParametersUtils.buildGroupName(new ParameterGroupModel("General Settings")));
    }

    /**
     * Only getAnnotations is meaningful. The format is null, which is enough for the construct
     * lookup under test.
     */
    private static MetadataType typeWith(TypeAnnotation... annotations) {
        return new MetadataType() {
            @Override
            public MetadataFormat getMetadataFormat() {
                return null;
            }

            @Override
            public Set<TypeAnnotation> getAnnotations() {
                return Set.of(annotations);
            }
        };
    }
}
