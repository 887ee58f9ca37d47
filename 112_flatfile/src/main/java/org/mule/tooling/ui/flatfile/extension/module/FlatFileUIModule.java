/*
 * Adapts the DataWeave flat-file data format for the tooling UI, covering fixed-width, flat-file
 * and copybook metadata. Three string options, schemaPath, segmentIdent and structureIdent, run
 * through the class. getReaderProperties and getWriterProperties add them when the parent supplies
 * none. getValuesForOptions fills their values from type annotations or from options already set,
 * and isValidOption decides per format whether each one applies. Output previews use the plain
 * DataWeave text viewer.
 */
package org.mule.tooling.ui.flatfile.extension.module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.MetadataFormats;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.flatfile.FlatfileTypeLoader;
import org.mule.metadata.flatfile.SchemaConstructAnnotation;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.Options;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.module.DataWeaveTextOutputViewer;
import org.mule.tooling.dfl.ui.module.IOutputViewer;
import org.mule.tooling.dfl.ui.module.WeaveUIModule;
import org.mule.tooling.dfl.ui.viewers.DefaultViewerFactory;
import org.mule.tooling.metadata.annotations.ElementAnnotation;
import org.mule.tooling.metadata.annotations.PathAnnotation;
import org.mule.tooling.mule.json.schemas.FlatFileSchemaUtils;
import org.mule.tooling.weave.engine.ModuleOption;
import org.mule.weave.v2.module.flatfile.FlatFileDataFormat;

public class FlatFileUIModule extends WeaveUIModule {

    private static final String SCHEMA_PATH_OPTION = "schemaPath";
    private static final String SEGMENT_IDENT_OPTION = "segmentIdent";
    private static final String STRUCTURE_IDENT_OPTION = "structureIdent";

    public FlatFileUIModule() {
        super(new DefaultViewerFactory(), new FlatFileDataFormat());
    }

    @Override
    public List<MetadataFormat> getMetadataFormat() {
        return Arrays.asList(MetadataFormats.FIXED_WIDTH, MetadataFormats.FLAT_FILE, MetadataFormats.COPYBOOK);
    }

    @Override
    public Map<String, Object> getValuesForOptions(MetadataType metadataType, Options options, IMuleProject project) {
        // Insertion order is kept, so schemaPath, when present, comes before the single ident
        // entry.
        Map<String, Object> newOptions = new LinkedHashMap<>();
        Optional<PathAnnotation> maybePathAnnotation = metadataType.getAnnotation(PathAnnotation.class);
        Optional<SchemaConstructAnnotation> maybeSchemaConstructAnnotation = metadataType.getAnnotation(SchemaConstructAnnotation.class);
        Optional<ElementAnnotation> maybeElementAnnotation = metadataType.getAnnotation(ElementAnnotation.class);

        // A path annotation on the type wins; otherwise a schemaPath already in options is carried
        // over, and if neither exists the key is left out.
        if (maybePathAnnotation.isPresent()) {
            newOptions.put(SCHEMA_PATH_OPTION, maybePathAnnotation.get().getPath());
        } else {
            Optional<Object> maybeExistingValue = getExistingValueForOption(options, SCHEMA_PATH_OPTION);

            if (maybeExistingValue.isPresent()) {
                newOptions.put(SCHEMA_PATH_OPTION, maybeExistingValue.get());
            }
        }

        // Both annotations are needed: the construct kind picks the key (STRUCTURE gives
        // structureIdent, any other value segmentIdent) and the element annotation supplies the
        // value.
        if (maybeSchemaConstructAnnotation.isPresent() && maybeElementAnnotation.isPresent()) {
            SchemaConstructAnnotation annotation = maybeSchemaConstructAnnotation.get();
            newOptions.put(SchemaConstructAnnotation.SchemaConstruct.STRUCTURE.equals(annotation.getValue())
                            ? STRUCTURE_IDENT_OPTION
                            : SEGMENT_IDENT_OPTION,
                    maybeElementAnnotation.get().getElement());
        } else {
            Optional<Object> maybeExistingValueForStructureIdent = getExistingValueForOption(options, STRUCTURE_IDENT_OPTION);
            Optional<Object> maybeExistingValueForSegmentIdent = getExistingValueForOption(options, SEGMENT_IDENT_OPTION);

            // At most one ident is kept; if options carry both, structureIdent wins and
            // segmentIdent is dropped.
            if (maybeExistingValueForStructureIdent.isPresent()) {
                newOptions.put(STRUCTURE_IDENT_OPTION, maybeExistingValueForStructureIdent.get());
            } else if (maybeExistingValueForSegmentIdent.isPresent()) {
                newOptions.put(SEGMENT_IDENT_OPTION, maybeExistingValueForSegmentIdent.get());
            }
        }

        return newOptions;
    }

    @Override
    protected boolean isValidOption(ModuleOption moduleOption, MetadataType metadataType) {
        boolean isSchemaPath = moduleOption.getName().equals(SCHEMA_PATH_OPTION);
        boolean isSegmentIdent = moduleOption.getName().equals(SEGMENT_IDENT_OPTION);
        boolean isStructureIdent = moduleOption.getName().equals(STRUCTURE_IDENT_OPTION);

        // Options other than these three are always valid.
        if (!isSchemaPath && !isSegmentIdent && !isStructureIdent) {
            return true;
        }

        MetadataFormat metadataFormat = metadataType.getMetadataFormat();

        boolean isFixedWidth = FlatfileTypeLoader.FIXED_WIDTH.equals(metadataFormat);
        boolean isCopybook = FlatfileTypeLoader.COPYBOOK.equals(metadataFormat);
        boolean isFlatFile = FlatfileTypeLoader.FLAT_FILE.equals(metadataFormat);

        // When no structure component is found, orElse(false) rejects all three options, whatever
        // the format.
        Optional<FlatFileSchemaUtils.FlatFileIdent> maybeFlatFileIdent = FlatFileSchemaUtils.getStructureComponent(metadataType);

        // The ternary wraps the whole OR, so a matching case yields false and everything else
        // defers to the parent. Fixed width rejects both idents. Copybook and flat file reject an
        // ident unless it matches the ident kind: with SEGMENT, segmentIdent defers to the parent
        // while structureIdent is false. schemaPath is never rejected here.
        return maybeFlatFileIdent
                .map(ident -> (isFixedWidth && !isSchemaPath) ||
                        (isCopybook && !isSchemaPath
                                && (!FlatFileSchemaUtils.FlatFileIdent.SEGMENT.equals(ident) || !isSegmentIdent)
                                && (!FlatFileSchemaUtils.FlatFileIdent.STRUCTURE.equals(ident) || !isStructureIdent)
                        ) ||
                        (isFlatFile && !isSchemaPath
                                && (!FlatFileSchemaUtils.FlatFileIdent.SEGMENT.equals(ident) || !isSegmentIdent)
                                && (!FlatFileSchemaUtils.FlatFileIdent.STRUCTURE.equals(ident) || !isStructureIdent)
                        ) ? false : super.isValidOption(moduleOption, metadataType))
                .orElse(false);

    }

    @Override
    public Map<String, ModuleOption> getReaderProperties(MetadataType metadataType) {
        Map<String, ModuleOption> properties = super.getReaderProperties(metadataType);

        // The three options are added only when the parent returns an empty map, which must
        // therefore accept puts; a non-empty map is returned unchanged.
        if (properties.isEmpty()) {
            putCommonProperties(properties);
        }

        return properties;
    }

    @Override
    public Map<String, ModuleOption> getWriterProperties(MetadataType metadataType) {
        Map<String, ModuleOption> properties = super.getWriterProperties(metadataType);

        // Same fallback as for reader properties.
        if (properties.isEmpty()) {
            putCommonProperties(properties);
        }

        return properties;
    }

    @Override
    public IOutputViewer getOutputPreviewViewer() {
        return new DataWeaveTextOutputViewer(this);
    }

    /**
     * Each option is declared with the DataWeave string type name and its own new empty list, and
     * any entry already under the same key is overwritten.
     */
    private void putCommonProperties(Map<String, ModuleOption> properties) {
        properties.put(SCHEMA_PATH_OPTION, new ModuleOption(SCHEMA_PATH_OPTION, DFLTypeFactory.STRING.getName(), "\"", "", new ArrayList<>()));
        properties.put(SEGMENT_IDENT_OPTION, new ModuleOption(SEGMENT_IDENT_OPTION, DFLTypeFactory.STRING.getName(), "\"", "", new ArrayList<>()));
        properties.put(STRUCTURE_IDENT_OPTION, new ModuleOption(STRUCTURE_IDENT_OPTION, DFLTypeFactory.STRING.getName(), "\"", "", new ArrayList<>()));
    }
}
