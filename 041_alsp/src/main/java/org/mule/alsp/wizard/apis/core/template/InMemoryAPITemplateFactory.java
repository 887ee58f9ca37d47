/*
 * Maps API specifications and fragments to fixed starter text, held in two static HashMaps that
 * are filled once when the class loads. Each create call looks its argument up by value, relying
 * on the equals and hashCode of APISpecification and APIFragment, so a freshly built model object
 * finds the entry made here. A miss yields an EmptyAPITemplate, which writes empty text, rather
 * than an error. Angle-bracket placeholders such as <YOUR_TITLE> are left in the text for the user
 * to replace.
 */
package org.mule.alsp.wizard.apis.core.template;

import java.util.HashMap;
import java.util.Map;

import org.mule.alsp.wizard.apis.core.model.APIFragment;
import org.mule.alsp.wizard.apis.core.model.APIFragmentType;
import org.mule.alsp.wizard.apis.core.model.APISpecFormat;
import org.mule.alsp.wizard.apis.core.model.APISpecType;
import org.mule.alsp.wizard.apis.core.model.APISpecVersion;
import org.mule.alsp.wizard.apis.core.model.APISpecification;

/**
 * A {@link APITemplateFactory} that creates {@link APITemplate} from templates
 * loaded in memory. <br>
 * It supports OpenAPI 2.0 and 3.0 (YAML and JSON) and RAML 0.8 and 1.0
 * {@link APISpecification}s. For fragments, it only supports the following
 * RAML 1.0 {@link APIFragment}:
 * 
 * <ul>
 * <li>{@link APIFragmentType#ANNOTATION_TYPE_DECLARATION}</li>
 * <li>{@link APIFragmentType#DATA_TYPE}</li>
 * <li>{@link APIFragmentType#DOCUMENTATION_ITEM}</li>
 * <li>{@link APIFragmentType#EXTENSION}</li>
 * <li>{@link APIFragmentType#LIBRARY}</li>
 * <li>{@link APIFragmentType#NAMED_EXAMPLE}</li>
 * <li>{@link APIFragmentType#OVERLAY}</li>
 * <li>{@link APIFragmentType#RESOURCE_TYPE}</li>
 * <li>{@link APIFragmentType#SECURITY_SCHEME}</li>
 * <li>{@link APIFragmentType#TRAIT}</li>
 * </ul>
 * Anything else yields an {@link EmptyAPITemplate}.
 */
public class InMemoryAPITemplateFactory implements APITemplateFactory {

    //region Specification templates
    private static final String SWAGGER_2_0_YAML_TEMPLATE = "" + //
            "swagger: \"2.0\"\n" + //
            "info:\n" + //
            "  title: <YOUR_TITLE>\n" + //
            "  version: v1\n" + //
            "paths: {}\n";

    /**
     * The JSON texts end at the closing brace with no trailing newline, unlike the YAML ones.
     */
    private static final String SWAGGER_2_0_JSON_TEMPLATE = "" + //
            "{\n" + //
            "  \"swagger\": \"2.0\",\n" + //
            "  \"info\": {\n" + //
            "    \"title\": \"<YOUR_TITLE>\",\n" + //
            "    \"version\": \"v1\"\n" + //
            "  },\n" + //
            "  \"paths\": {}\n" + //
            "}";

    private static final String OPENAPI_3_0_YAML_TEMPLATE = "" + //
            "openapi: \"3.0.0\"\n" + //
            "info:\n" + //
            "  title: <YOUR_TITLE>\n" + //
            "  version: v1\n" + //
            "paths: {}\n";

    private static final String OPENAPI_3_0_JSON_TEMPLATE = "" + //
            "{\n" + //
            "  \"openapi\": \"3.0.0\",\n" + //
            "  \"info\": {\n" + //
            "    \"title\": \"<YOUR_TITLE>\",\n" + //
            "    \"version\": \"v1\"\n" + //
            "  },\n" + //
            "  \"paths\": {}\n" + //
            "}";

    /**
     * The RAML texts also end without a trailing newline after the version line.
     */
    private static final String RAML_0_8_TEMPLATE = "" + //
            "#%RAML 0.8\n" + //
            "title: <YOUR_TITLE>\n" + //
            "version: v1";

    private static final String RAML_1_0_TEMPLATE = "" + //
            "#%RAML 1.0\n" + //
            "title: <YOUR_TITLE>\n" + //
            "version: v1";
    //endregion

    private static final Map<APISpecification, String> specificationTemplates;
    static {
        // A separate copy is built here and in the fragment block; the two copies are equal by
        // value, so either one works as part of a key.
        APISpecification raml10 = new APISpecification(APISpecType.RAML, APISpecVersion.V_1_0_0, APISpecFormat.RAML);
        specificationTemplates = new HashMap<>();
        // Only these six exact type, version and format combinations get text. Pairing OpenAPI 2.0
        // with the RAML format, for example, finds no entry and gives an empty template.
        specificationTemplates.put(new APISpecification(APISpecType.OPENAPI, APISpecVersion.V_2_0_0, APISpecFormat.YAML), SWAGGER_2_0_YAML_TEMPLATE);
        specificationTemplates.put(new APISpecification(APISpecType.OPENAPI, APISpecVersion.V_2_0_0, APISpecFormat.JSON), SWAGGER_2_0_JSON_TEMPLATE);
        specificationTemplates.put(new APISpecification(APISpecType.OPENAPI, APISpecVersion.V_3_0_0, APISpecFormat.YAML), OPENAPI_3_0_YAML_TEMPLATE);
        specificationTemplates.put(new APISpecification(APISpecType.OPENAPI, APISpecVersion.V_3_0_0, APISpecFormat.JSON), OPENAPI_3_0_JSON_TEMPLATE);
        specificationTemplates.put(new APISpecification(APISpecType.RAML, APISpecVersion.V_0_8_0, APISpecFormat.RAML), RAML_0_8_TEMPLATE);
        specificationTemplates.put(raml10, RAML_1_0_TEMPLATE);
    }

    /**
     * Every fragment key pairs one of the ten fragment types with RAML 1.0, so asking for a
     * fragment under RAML 0.8 or OpenAPI always misses and returns an empty template.
     */
    private static final Map<APIFragment, String> fragmentTemplates;
    static {
        APISpecification raml10 = new APISpecification(APISpecType.RAML, APISpecVersion.V_1_0_0, APISpecFormat.RAML);
        fragmentTemplates = new HashMap<>();
        // Each text begins with the RAML 1.0 header that names the fragment kind; a few also add
        // required fields filled with placeholders.
        fragmentTemplates.put(new APIFragment(raml10, APIFragmentType.ANNOTATION_TYPE_DECLARATION),
                "#%RAML 1.0 AnnotationTypeDeclaration");
        fragmentTemplates.put(new APIFragment(raml10, APIFragmentType.DATA_TYPE), "#%RAML 1.0 DataType");
        fragmentTemplates.put(new APIFragment(raml10, APIFragmentType.DOCUMENTATION_ITEM),
                "#%RAML 1.0 DocumentationItem\ntitle: <YOUR_TITLE>\ncontent: <YOUR_DOCUMENTATION>");
        fragmentTemplates.put(new APIFragment(raml10, APIFragmentType.EXTENSION),
                "#%RAML 1.0 Extension\nextends: <PATH_TO_RAML>");
        fragmentTemplates.put(new APIFragment(raml10, APIFragmentType.LIBRARY), "#%RAML 1.0 Library");
        fragmentTemplates.put(new APIFragment(raml10, APIFragmentType.NAMED_EXAMPLE), "#%RAML 1.0 NamedExample");
        fragmentTemplates.put(new APIFragment(raml10, APIFragmentType.OVERLAY),
                "#%RAML 1.0 Overlay\nextends: <PATH_TO_RAML>");
        fragmentTemplates.put(new APIFragment(raml10, APIFragmentType.RESOURCE_TYPE), "#%RAML 1.0 ResourceType");
        fragmentTemplates.put(new APIFragment(raml10, APIFragmentType.SECURITY_SCHEME),
                "#%RAML 1.0 SecurityScheme\ntype: <SELECT_A_SECURITY_TYPE>");
        fragmentTemplates.put(new APIFragment(raml10, APIFragmentType.TRAIT), "#%RAML 1.0 Trait");
    }

    @Override
    public APITemplate create(APISpecification apiSpecification) {
        // HashMap.get returns null both for an unknown key and for a null argument, so a null
        // specification also ends up with an EmptyAPITemplate instead of throwing.
        String templateText = specificationTemplates.get(apiSpecification);
        // A new APITemplate wraps the shared text on every call; the map is never changed after
        // class loading.
        return templateText == null ? new EmptyAPITemplate() : new APITemplate(templateText);
    }

    @Override
    public APITemplate create(APIFragment apiFragment) {
        String fragmentText = fragmentTemplates.get(apiFragment);
        // Same fallback as for specifications: an unknown or null fragment gives an
        // EmptyAPITemplate.
        return fragmentText == null ? new EmptyAPITemplate() : new APITemplate(fragmentText);
    }

}
