/*
 * Renders the help HTML for a node definition with j2html. The head style follows the current
 * theme, dark or default. The body holds the definition's description and then either a "See also"
 * list of links from the descriptor provider or a fallback pointer to the general documentation.
 */
package org.mule.tooling.ui.modules.core.contextualhelp;

import static j2html.TagCreator.*;

import j2html.tags.ContainerTag;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.widgets.theme.StudioDarkTheme;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class HelpHtmlCreator {

    /**
     * j2html's attrs shorthand reads the leading '#' as an id, so the div gets id="description".
     */
    private static final String DESCRIPTION_ID = "#description";
    private static final String MULE_4_DOCUMENTATION = "Mule 4 documentation";
    private static final String READ_MORE_INFO = "Read more about configuring connectors and building flows in the ";
    private static final String SEE_ALSO = "See also:";
    private static final String STYLE = "body {font-family: -apple-system,BlinkMacSystemFont,\"Segoe UI\",Roboto,Oxygen-Sans,Ubuntu,Cantarell,\"Helvetica Neue\",sans-serif;"
            + "font-size: 12}"
            + System.lineSeparator();

    private static final String DARK_STYLE = "body { background-color:#2f2f2f; color:#dfdfdf;" +
            "font-family: -apple-system,BlinkMacSystemFont,\"Segoe UI\",Roboto,Oxygen-Sans,Ubuntu,Cantarell,\"Helvetica Neue\",sans-serif;font-size: 12} "
            + "a:link {color: #007fd4;} "
            + " a:visited {color: #c700c7;}"
            + " a:active {color: #FF0000;}"
            + System.lineSeparator();

    private NodeDefinition definition;
    private IDocumentationDescriptorProvider documentationDescriptorProvider;

    public HelpHtmlCreator(NodeDefinition definition, IDocumentationDescriptorProvider linkProvider) {
        this.definition = definition;
        documentationDescriptorProvider = linkProvider;
    }

    public String getHelpHtml() {
        String description = definition.getDescription();
        // The description is inserted as raw HTML, not escaped. The links are fetched here to
        // choose a section and fetched again inside createLinksSection.
        return html(head(style(rawHtml(ThemeUtils.getCurrentTheme() instanceof StudioDarkTheme ? DARK_STYLE : STYLE))),
                body(
                        div(attrs(DESCRIPTION_ID), rawHtml(description)),
                        getLinks(definition.getId()).isEmpty() ? createNoDocumentationSection() : createLinksSection()))
                .render();
    }

    private ContainerTag createLinksSection() {
        // A link without a title shows its URL as the text. For example, title null and link "u"
        // give the anchor text "u", pointing to "u".
        return div(h3(SEE_ALSO), div(ul(each(getLinks(definition.getId()),
                link -> li(a(link.getTitle() == null ? link.getLink() : link.getTitle()).withHref(link.getLink()))))));
    }

    /**
     * Flattens the links of every descriptor the provider returns for the id into one list,
     * keeping descriptor order.
     */
    private List<LinkDescriptor> getLinks(String nodeDefinitionId) {
        return documentationDescriptorProvider.getAllDocumentDescriptorsFor(nodeDefinitionId)
                .stream()
                .flatMap(documentationDescriptor -> documentationDescriptor.getLinks().stream())
                .collect(Collectors.toList());
    }

    /**
     * Used only when no descriptor gives any link.
     */
    private ContainerTag createNoDocumentationSection() {
        return div(join(text(READ_MORE_INFO),
                a(MULE_4_DOCUMENTATION)
                        .withHref("https://docs.garletia.com/mule-runtime/latest/")));
    }

}
