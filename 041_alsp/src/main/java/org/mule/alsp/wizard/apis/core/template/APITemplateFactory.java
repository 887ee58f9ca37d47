package org.mule.alsp.wizard.apis.core.template;

import org.mule.alsp.wizard.apis.core.model.APIFragment;
import org.mule.alsp.wizard.apis.core.model.APISpecification;

/**
 * A factory which takes ALSP objects that represent API Specifications or API
 * fragments and transforms them in the equivalent RAML or OpenAPI specification
 * or fragment. <br>
 * Implementors of this interface should provide sensible default implementation
 * (usually, a sample, template file) for those {@link APISpecification} and
 * {@link APIFragment} they want to support.
 */
public interface APITemplateFactory {

    /**
     * Creates an {@link APITemplate} for the given {@link APISpecification}.
     * Each particular implementation may provide different templates for
     * different specifications of the API.
     * 
     * @param apiSpecification
     *            an apiSpecification object. Must not be {@code null}
     * @return a new instance of {@link APITemplate}
     */
    APITemplate create(APISpecification apiSpecification);

    /**
     * Creates an {@link APITemplate} for the given {@link APIFragment}. Each
     * particular implementation may provide different templates for different
     * fragment types of the API.
     * 
     * @param apiFragment
     *            an apiFragment object. Must not be {@code null}
     * @return a new instance of {@link APITemplate}
     */
    APITemplate create(APIFragment apiFragment);
}
