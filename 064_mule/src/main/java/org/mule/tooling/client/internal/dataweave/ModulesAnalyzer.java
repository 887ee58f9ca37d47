package org.mule.tooling.client.internal.dataweave;

import static java.lang.String.format;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;

import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.mule.runtime.api.el.DataFormat;
import org.mule.runtime.api.el.DataFormatConfigOption;
import org.mule.runtime.api.el.ExpressionLanguageCapabilitiesService;
import org.mule.tooling.client.api.dataweave.DataWeaveModuleOption;

/**
 * Finds the DataWeave module (data format) that handles a content type and describes its options in text form.
 */
public class ModulesAnalyzer {

  private final ExpressionLanguageCapabilitiesService expressionLanguageCapabilitiesService;

  public ModulesAnalyzer(ExpressionLanguageCapabilitiesService expressionLanguageCapabilitiesService) {
    this.expressionLanguageCapabilitiesService = expressionLanguageCapabilitiesService;
  }

  /**
   * The options the getter gives (reader or writer ones) of the first module that supports the content type. A
   * missing default is an empty text; the allowed values are joined with commas.
   */
  public List<DataWeaveModuleOption> getOptions(String contentType, Function<DataFormat, Set<DataFormatConfigOption>> getter) {
    if (expressionLanguageCapabilitiesService.getSupportedDataFormats().stream()
        .noneMatch(dataFormat -> supports(dataFormat, contentType))) {
      throw new IllegalArgumentException(format("Module for %s not found", contentType));
    }
    DataFormat module = expressionLanguageCapabilitiesService.getSupportedDataFormats().stream()
        .filter(dataFormat -> supports(dataFormat, contentType)).findFirst().get();
    return getter.apply(module).stream().map(ModulesAnalyzer::toModuleOption).collect(toList());
  }

  private static DataWeaveModuleOption toModuleOption(DataFormatConfigOption option) {
    DataWeaveModuleOption moduleOption = new DataWeaveModuleOption();
    moduleOption.setName(option.getName());
    moduleOption.setType(option.getType().toString());
    moduleOption.setDescription(option.getDescription());
    moduleOption.setDefaultValue(option.getDefaultValue().map(Object::toString).orElse(""));
    moduleOption.setPossibleValues(option.getPossibleValues().stream().map(Object::toString).collect(joining(",")));
    return moduleOption;
  }

  private static boolean supports(DataFormat dataFormat, String contentType) {
    return dataFormat.getSupportedMimeTypes().contains(contentType);
  }
}
