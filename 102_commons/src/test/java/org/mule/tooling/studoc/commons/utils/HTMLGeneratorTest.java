/*
 * Renders two configuration pages through HTMLGenerator with a Velocity context, then checks the
 * HTML. The first configuration is expected to become index.html and any other one its own name
 * plus .html. The flow headings, anchors, Markdown-rendered descriptions and cross links are
 * checked, and copyAssets is expected to write the stylesheet. A second test checks the helpers:
 * Markdown conversion, name parsing and the XML pretty printer. Its cases include null input and
 * malformed XML.
 */
package org.mule.tooling.studoc.commons.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.velocity.VelocityContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mule.tooling.studoc.commons.model.DocConfig;
import org.mule.tooling.studoc.commons.model.DocFlow;

class HTMLGeneratorTest {

    @TempDir
    Path dir;

    /**
     * The same project name, first configuration name and full list go into each page; only the
     * current configuration and its flows change.
     */
    private VelocityContext context(DocConfig current, List<DocConfig> all) {
        VelocityContext context = new VelocityContext();
        context.put(IStudocResourcesConstants.PROJECT_NAME_ID, "orders");
        // The first configuration's name decides which page is written as index.html.
        context.put(IStudocResourcesConstants.FIRST_MFLOW_ID, all.get(0).getName());
        context.put(IStudocResourcesConstants.MFLOWS_ID, all);
        context.put(IStudocResourcesConstants.CURRENT_MFLOW_ID, current);
        context.put(IStudocResourcesConstants.DOC_FLOWS_ID, current.getDocFlows());
        context.put(IStudocResourcesConstants.HTML_BUILDER_ID, MarkdownToHtmlBuilder.getInstance());
        return context;
    }

    private static DocConfig config(String name, DocFlow... flows) {
        DocConfig config = new DocConfig();
        config.setName(name);
        config.setDocFlows(Arrays.asList(flows));
        return config;
    }

    @Test
    void firstConfigurationBecomesIndexAndOthersTakeTheirName() throws Exception {
        // The description's **all** is expected to come out as a strong element.
        DocFlow flow = new DocFlow("get orders", "flow", "Reads **all** orders", null, "<flow/>", 0, 0, 10, 10, false);
        DocConfig main = config("main", flow);
        DocConfig other = config("other flows");
        List<DocConfig> all = Arrays.asList(main, other);

        // "main" is also the first configuration's name, so this page is expected to be written as
        // index.html.
        HTMLGenerator.INSTANCE.createHtmlFile(dir.toString(), "main", context(main, all));
        HTMLGenerator.INSTANCE.createHtmlFile(dir.toString(), "other flows", context(other, all));
        HTMLGenerator.INSTANCE.copyAssets(dir.toString());

        String index = Files.readString(dir.resolve("index.html"));
        assertTrue(index.contains("<h3>get orders</h3>"), index);
        assertTrue(index.contains("<strong>all</strong>"), index);
        // The anchor id comes from the flow name with its space turned into an underscore, as
        // parseName does.
        assertTrue(index.contains("id=\"get_orders\""), index);
        // The link to the other page keeps the configuration name as it is, space included.
        assertTrue(index.contains("href=\"other flows.html\""), index);
        // The other page links back to the first configuration as index.html.
        assertTrue(Files.readString(dir.resolve("other flows.html")).contains("href=\"index.html\""));
        assertTrue(Files.exists(dir.resolve("css").resolve("studoc.css")));
    }

    @Test
    void markdownAndXmlHelpers() {
        // Null Markdown gives an empty string.
        assertEquals("", MarkdownToHtmlBuilder.getInstance().convertMarkDownToHtml(null));
        // Four leading spaces make a Markdown code block, which is rendered as a pre with class
        // prettyprint.
        assertTrue(MarkdownToHtmlBuilder.getInstance().convertMarkDownToHtml("    code").contains("<pre class=\"prettyprint\">"));
        // Both the space and the hyphen become underscores.
        assertEquals("My_flow_1", DocUtils.INSTANCE.parseName("My flow-1"));

        String formatted = XMLPrettyFormatter.INSTANCE.format("<mule><flow name=\"a\"><logger/></flow></mule>");
        // The flow, nested one level inside mule, is indented with two tabs.
        assertTrue(formatted.contains("\t\t<flow name=\"a\">"), formatted);
        // Unclosed tags give an empty string rather than an exception.
        assertEquals("", XMLPrettyFormatter.INSTANCE.format("<mule><flow>"));
        assertFalse(formatted.isEmpty());
    }
}
