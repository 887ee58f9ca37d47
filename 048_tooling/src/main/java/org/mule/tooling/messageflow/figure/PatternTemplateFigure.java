/*
 * Draws a pattern template as a scope figure with a green border and title bar, taken from colors
 * registered in the shared registry when the class loads. The title reads patternName:name, and
 * the figure asks for a preferred size of 100 when it is empty.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.mule.tooling.model.messageflow.PatternTemplate;

public class PatternTemplateFigure extends ScopeFigure
{
    static
    {
        colorRegistry.put("pattern.template.borderColor", new RGB(143, 188, 143));
        colorRegistry.put("pattern.template.titleBarColor", new RGB(143, 188, 143));

    }


    public PatternTemplateFigure(PatternTemplate patternTemplate)
    {
        super(patternTemplate, true);
        // Set after the superclass constructor has run, replacing whatever empty size that
        // constructor gave.
        preferredEmptySize = 100;
    }


    @Override
    protected Color getBorderColor()
    {
        return colorRegistry.get("pattern.template.borderColor");
    }


    @Override
    protected Color getTitleColor()
    {
        return colorRegistry.get("pattern.template.titleBarColor");
    }


    @Override
    public void updateLabel()
    {
        // A pattern named bridge with the name b1 shows the title "bridge:b1".
        titleLabel.setText(getPatternTemplate().getPatternName() + ":" + getPatternTemplate().getName());
    }


    protected PatternTemplate getPatternTemplate()
    {
        return (PatternTemplate) this.getEntity();
    }

}
