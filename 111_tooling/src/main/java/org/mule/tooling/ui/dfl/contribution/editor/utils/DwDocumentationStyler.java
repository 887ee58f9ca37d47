/*
 * Wraps a DataWeave documentation HTML fragment in a full HTML page with an embedded stylesheet,
 * choosing one of two palettes from the Studio theme that is current at the time of the call. The
 * fragment goes between the body tags unchanged, so it must already be HTML. Both branches emit
 * the same tags and selectors in the same order. They differ in colours, and the dark branch also
 * sets a text colour on tbody, body, headings and paragraphs, so a style change usually has to be
 * made in both branches.
 */
package org.mule.tooling.ui.dfl.contribution.editor.utils;

import org.mule.tooling.ui.widgets.theme.StudioDarkTheme;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class DwDocumentationStyler {

    //TODO: Improve HTML code and use template from mule.css
    public static String applyToHtml(String dwDocumentation) {

        StringBuilder sb = new StringBuilder();

        // The theme is checked on every call, so the output follows a theme switch at once. Any
        // theme that is not a StudioDarkTheme instance, or a subclass of it, gets the light
        // palette.
        if (ThemeUtils.getCurrentTheme() instanceof StudioDarkTheme) {

            sb.append("<!DOCTYPE html>");
            sb.append("<html>");

            sb.append("<head>");

            // The rules are concatenated with no whitespace between them; CSS accepts this because
            // each block ends at its closing brace.
            sb.append("<style>");

            sb.append("text-decoration:none;");

            sb.append("table {background-color:#222;border-collapse:collapse}");

            sb.append("tr{padding:10px;color:#dfdfdf;border-bottom:3px solid #484848;text-align:left}");

            sb.append("td{padding:10px;color:#dfdfdf;border-bottom:1px solid #484848;text-align:left}");

            sb.append("th{padding:10px;color:#dfdfdf;display:table-cell;vertical-align:middle;border-bottom:1px solid #484848}");

            sb.append("tbody {font-size: 90%; color:#dfdfdf}");

            sb.append("body { font-size: 83%; background: #222; margin-bottom: 1em;font-family: Sans-Serif; color:#dfdfdf }");

            sb.append("h3 { font-size: 110%; margin-top: 20px; margin-bottom: 3px; color:#dfdfdf }");
            sb.append("h4 { font-size: 100%; margin-top: 20px; margin-bottom: 3px; color:#dfdfdf }");

            sb.append("p { margin-top: 10px; margin-bottom: 10px; font-size: 83%; color:#dfdfdf }");

            sb.append("pre { font-size: 93%; margin-left: 6; color: #007fd4; background-color:#2f2f2f;padding:10px;border-radius:5px}");

            // The selector is written with a capital letter, but HTML element selectors match
            // regardless of case in HTML documents, so it still styles code elements.
            sb.append("Code {font-size: 11px;color: #007fd4;font-family: Sans-Serif}");

            sb.append("</style>");

            sb.append("</head>");

            sb.append("<body>");

            // The documentation is inserted without escaping, so its markup is rendered and can
            // use the tables, h3, h4, pre and code styles defined above.
            sb.append(dwDocumentation);

            sb.append("</body>");

            sb.append("</html>");

        } else {

            // Light palette: the same page skeleton and selector list as the dark branch, with
            // light backgrounds and darker text.
            sb.append("<!DOCTYPE html>");
            sb.append("<html>");

            sb.append("<head>");

            sb.append("<style>");

            sb.append("text-decoration:none;");

            sb.append("table {background-color:#fff;border-collapse:collapse}");

            sb.append("tr{padding:10px;color:#58595a;border-bottom:3px solid #e8e9ea;text-align:left}");

            sb.append("td{padding:10px;color:#58595a;border-bottom:1px solid #e8e9ea;text-align:left}");

            sb.append("th{padding:10px;color:#6b6c6d;display:table-cell;vertical-align:middle;border-bottom:1px solid #e8e9ea}");

            sb.append("tbody {font-size: 90%}");

            sb.append("body { font-size: 83%; background: #FFFFFF; margin-bottom: 1em;font-family: Sans-Serif }");

            sb.append("h3 { font-size: 110%; margin-top: 20px; margin-bottom: 3px }");

            sb.append("h4 { font-size: 100%; margin-top: 20px; margin-bottom: 3px }");

            sb.append("p { margin-top: 10px; margin-bottom: 10px; font-size: 83% }");

            sb.append("pre { font-size: 93%; margin-left: 6; color: #4444CC; background-color:#f7f7f7;padding:10px;border-radius:5px}");

            sb.append("Code {font-size: 11px;color: #4444CC;font-family: Sans-Serif}");

            sb.append("</style>");

            sb.append("</head>");

            sb.append("<body>");

            sb.append(dwDocumentation);

            sb.append("</body>");

            sb.append("</html>");

        }

        return sb.toString();
    }

}
