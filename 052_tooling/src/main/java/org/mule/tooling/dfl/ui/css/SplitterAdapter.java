/*
 * Wraps a Splitter as a CompositeElement so the e4 CSS engine styles it like any other composite.
 */
package org.mule.tooling.dfl.ui.css;

import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.CompositeElement;
import org.mule.tooling.ui.splitter.Splitter;

@SuppressWarnings("restriction")
public class SplitterAdapter extends CompositeElement
{

    public SplitterAdapter(Splitter composite, CSSEngine engine)
    {
        super(composite, engine);
    }

}
