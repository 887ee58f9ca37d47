package org.mule.tooling.dfl.ui.outline;

import org.eclipse.xtext.ui.editor.outline.impl.DefaultOutlineTreeProvider;

/**
 * Customization of the default outline tree provider
 * 
 */
public class DFLOutlineTreeProvider extends DefaultOutlineTreeProvider {

}
