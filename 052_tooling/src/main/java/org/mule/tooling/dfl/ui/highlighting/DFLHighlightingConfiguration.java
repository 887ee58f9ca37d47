/*
 * Registers thirteen highlighting styles with Xtext, each under a string id with a display label
 * and a default TextStyle. Every style starts as a copy of the empty default style. Most then take
 * their foreground color from the DFLColorRegistry singleton, looking it up by the id of the
 * matching DFLColors constant, so colors are defined there rather than here. The keyword and task
 * styles are also set to bold, while the default, error and punctuation styles add nothing to the
 * base.
 */
package org.mule.tooling.dfl.ui.highlighting;

import org.eclipse.swt.SWT;
import org.eclipse.xtext.ui.editor.syntaxcoloring.IHighlightingConfiguration;
import org.eclipse.xtext.ui.editor.syntaxcoloring.IHighlightingConfigurationAcceptor;
import org.eclipse.xtext.ui.editor.utils.TextStyle;

/**
 * This class contains custom highlighting configurations.
 *
 */
public class DFLHighlightingConfiguration implements IHighlightingConfiguration {

    /**
     * These ids are the keys handed to the acceptor in configure, so a style is stored and found
     * under these exact strings; renaming one changes the key the style lives under.
     */
    public static final String KEYWORD_ID = "keyword";
    public static final String PUNCTUATION_ID = "punctuation";
    public static final String COMMENT_ID = "comment";
    public static final String STRING_ID = "string";
    public static final String NUMBER_ID = "number";
    public static final String DEFAULT_ID = "default";
    public static final String INVALID_TOKEN_ID = "error";
    public static final String TASK_ID = "task";
    /**
     * VARIABLE through TYPE lack the _ID suffix but play the same role as the constants above.
     */
    public static final String VARIABLE = "variable";
    public static final String KEY = "key";
    public static final String DIRECTIVE = "directive";
    public static final String NAMESPACE = "namespace";
    public static final String TYPE = "type";

    @Override
    public void configure(IHighlightingConfigurationAcceptor acceptor) {
        // Each call pairs one id with a readable name and a freshly built style, since every style
        // helper creates a new TextStyle on each call.
        acceptor.acceptDefaultHighlighting(KEYWORD_ID, "Keyword", keywordTextStyle());
        acceptor.acceptDefaultHighlighting(PUNCTUATION_ID, "Punctuation character", punctuationTextStyle());
        acceptor.acceptDefaultHighlighting(COMMENT_ID, "Comment", commentTextStyle());
        acceptor.acceptDefaultHighlighting(TASK_ID, "Task Tag", taskTextStyle());
        acceptor.acceptDefaultHighlighting(STRING_ID, "String", stringTextStyle());
        acceptor.acceptDefaultHighlighting(NUMBER_ID, "Number", numberTextStyle());
        acceptor.acceptDefaultHighlighting(DEFAULT_ID, "Default", defaultTextStyle());
        acceptor.acceptDefaultHighlighting(INVALID_TOKEN_ID, "Invalid Symbol", errorTextStyle());
        acceptor.acceptDefaultHighlighting(VARIABLE, "Variable", variableTextStyle());
        acceptor.acceptDefaultHighlighting(DIRECTIVE, "Directive", directiveTextStyle());
        acceptor.acceptDefaultHighlighting(KEY, "Key", keyTextStyle());
        acceptor.acceptDefaultHighlighting(NAMESPACE, "Namespace", namespaceTextStyle());
        acceptor.acceptDefaultHighlighting(TYPE, "Type", typeTextStyle());
    }

    /**
     * Nothing is set on the base style, so its color and font come from TextStyle's own defaults;
     * each other style begins from a copy of it.
     */
    public TextStyle defaultTextStyle() {
        TextStyle textStyle = new TextStyle();
        return textStyle;
    }

    public TextStyle errorTextStyle() {
        // The copy is returned unchanged, so invalid symbols look the same as default text.
        TextStyle textStyle = defaultTextStyle().copy();
        return textStyle;
    }

    private TextStyle namespaceTextStyle() {
        TextStyle textStyle = defaultTextStyle().copy();
        // The color is read as an RGB value by symbolic id from the registry singleton; the first
        // such access builds the registry from every DFLColors value.
        textStyle.setColor(DFLColorRegistry.INSTANCE.getRGB(DFLColors.NAMESPACE.getId()));
        return textStyle;
    }

    private TextStyle typeTextStyle() {
        TextStyle textStyle = defaultTextStyle().copy();
        textStyle.setColor(DFLColorRegistry.INSTANCE.getRGB(DFLColors.TYPE.getId()));
        return textStyle;
    }

    private TextStyle directiveTextStyle() {
        TextStyle textStyle = defaultTextStyle().copy();
        textStyle.setColor(DFLColorRegistry.INSTANCE.getRGB(DFLColors.DIRECTIVE.getId()));
        return textStyle;
    }

    private TextStyle keyTextStyle() {
        TextStyle textStyle = defaultTextStyle().copy();
        textStyle.setColor(DFLColorRegistry.INSTANCE.getRGB(DFLColors.KEY.getId()));
        return textStyle;
    }

    public TextStyle numberTextStyle() {
        TextStyle textStyle = defaultTextStyle().copy();
        textStyle.setColor(DFLColorRegistry.INSTANCE.getRGB(DFLColors.NUMBER.getId()));
        return textStyle;
    }

    public TextStyle stringTextStyle() {
        TextStyle textStyle = defaultTextStyle().copy();
        textStyle.setColor(DFLColorRegistry.INSTANCE.getRGB(DFLColors.STRING.getId()));
        return textStyle;
    }

    public TextStyle commentTextStyle() {
        TextStyle textStyle = defaultTextStyle().copy();
        textStyle.setColor(DFLColorRegistry.INSTANCE.getRGB(DFLColors.COMMENT.getId()));
        return textStyle;
    }

    public TextStyle taskTextStyle() {
        TextStyle textStyle = defaultTextStyle().copy();
        textStyle.setColor(DFLColorRegistry.INSTANCE.getRGB(DFLColors.TASK.getId()));
        // Bold is layered on the color, so task tags stand out the same way keywords do.
        textStyle.setStyle(SWT.BOLD);
        return textStyle;
    }

    public TextStyle variableTextStyle() {
        TextStyle textStyle = defaultTextStyle().copy();
        textStyle.setColor(DFLColorRegistry.INSTANCE.getRGB(DFLColors.VARIABLE.getId()));
        return textStyle;
    }

    public TextStyle keywordTextStyle() {
        TextStyle textStyle = defaultTextStyle().copy();
        textStyle.setColor(DFLColorRegistry.INSTANCE.getRGB(DFLColors.KEYWORD.getId()));
        textStyle.setStyle(SWT.BOLD);
        return textStyle;
    }

    public TextStyle punctuationTextStyle() {
        TextStyle textStyle = defaultTextStyle().copy();
        // As with the error style, no color or font is set, so punctuation looks like default
        // text.
        return textStyle;
    }
}
