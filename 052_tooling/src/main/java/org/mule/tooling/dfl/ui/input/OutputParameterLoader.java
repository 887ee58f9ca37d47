/*
 * Copies reader settings from a metadata type into a configuration map. forType picks
 * FlatFileLoader for copybook, fixed-width and flat-file formats and GenericPropertiesLoader for
 * all other formats; callers then call load with the map to be filled. Both loaders only add
 * entries and leave existing unrelated keys alone.
 */
package org.mule.tooling.dfl.ui.input;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.flatfile.FlatfileTypeLoader;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.module.IWeaveUIModule;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.metadata.annotations.ElementAnnotation;
import org.mule.tooling.metadata.annotations.PathAnnotation;
import org.mule.tooling.metadata.annotations.PropertiesAnnotation;
import org.mule.tooling.mule.json.schemas.FlatFileSchemaUtils;
import org.mule.tooling.weave.engine.ModuleOption;
import org.mule.tooling.weave.engine.WeaveEngineHelperManager;

public interface OutputParameterLoader {

  List<MetadataFormat> FLAT_FILE_FORMATS=  Arrays.asList(FlatfileTypeLoader.COPYBOOK,FlatfileTypeLoader.FIXED_WIDTH,FlatfileTypeLoader.FLAT_FILE);

  /**
   * Format membership is checked by equality against the three flat-file formats in
   * FLAT_FILE_FORMATS.
   */
  static OutputParameterLoader forType(MetadataType type) {
    MetadataFormat metadataFormat = type.getMetadataFormat();
    if (FLAT_FILE_FORMATS.contains(metadataFormat)) {
      return new FlatFileLoader(type);
    } else {
      return new GenericPropertiesLoader(type);
    }
  }
 
  void load(IMuleProject muleProject, Map<String, Object> configuration);
  
  class GenericPropertiesLoader implements OutputParameterLoader {
    
    private final MetadataType type;
    
    public GenericPropertiesLoader(MetadataType type) {
      super();
      this.type = type;
    }
  
    @Override
    public void load(IMuleProject muleProject, Map<String, Object> configuration) {
      // Takes the first PropertiesAnnotation found; without one nothing is written.
      type.getAnnotations().stream()
        .filter(PropertiesAnnotation.class::isInstance)
        .map(PropertiesAnnotation.class::cast)
        .findAny()
        .map(PropertiesAnnotation::getProperties)
        .ifPresent(properties -> {
          IWeaveUIModule module = WeaveUIModuleManager.getModuleByMetaDataModel(type);
          // Reader options come from the module's first mime type.
          List<ModuleOption> readerOptions = WeaveEngineHelperManager.getReaderOptions(module.getMimeTypes().get(0));
          // Collectors.toMap throws IllegalStateException if two options share a name.
          Map<String, ModuleOption> optionsMap = readerOptions.stream().collect(Collectors.toMap(ModuleOption::getName, Function.identity()));
          for (java.util.Map.Entry<String,String> property : properties.entrySet()) {
            String propertyValue = property.getValue();
            ModuleOption moduleOption = optionsMap.get(property.getKey());
            // Properties with no matching reader option are skipped.
            if (moduleOption != null) {
              Object value;
              // Strings are converted by option kind, for example "10" becomes 10L for a number
              // option and "true" becomes Boolean.TRUE for a boolean; Long.valueOf throws
              // NumberFormatException on text such as "abc".
              if (moduleOption.isNumber()) {
                value = Long.valueOf(propertyValue);
              } else
              if (moduleOption.isBoolean()) {
                value = Boolean.valueOf(propertyValue);
              } else {
                value = propertyValue;
              }
              configuration.put(property.getKey(), value);
            }
          }
        });
    }
  }
  
  class  FlatFileLoader implements OutputParameterLoader {
    private final MetadataType type;
    
    public FlatFileLoader(MetadataType type) {
      super();
      this.type = type;
    }

    public void load(IMuleProject muleProject, final Map<String, Object> configuration) {
      // The schema path goes under the fixed key "schemaPath" when the type has a PathAnnotation.
      type.getAnnotation(PathAnnotation.class).ifPresent(path -> configuration.put("schemaPath", path.getPath()));
      type.getAnnotation(ElementAnnotation.class).ifPresent(element -> {
        // The element value is stored only when both an ElementAnnotation and a structure
        // component exist; a component named "segment" gives the key "segmentIdent".
        Optional<FlatFileSchemaUtils.FlatFileIdent> identType =  FlatFileSchemaUtils.getStructureComponent(type);
        identType.ifPresent(ident -> {
          configuration.put(ident.getName() + "Ident", element.getElement());
        });
      });
    }
  }
}
