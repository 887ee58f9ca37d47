/*
 * Loads a fixed set of attribute icons from the plugin "org.mule.tooling.ui.modules.core" and
 * keeps them in static fields for other widget code to use. Every field is set in the class's
 * static initialization, so all eight images are created together the first time the class is
 * touched. Each one resolves an image descriptor by plugin id and icon path and then calls
 * createImage on it. The class has no methods, and nothing here disposes the images.
 */
package org.mule.tooling.ui.modules.core.widgets.expressions;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ExpressionLanguageReader {
	protected static Image booleanAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_boolean_obj.gif").createImage();

	/**
	 * The only one of these images that is public and final; the rest are protected and not final.
	 */
	public static final Image stringAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_string_obj.gif").createImage();

	protected static Image stringReqAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_req_obj.gif").createImage();

	protected static Image idAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_id_obj.gif").createImage();

	protected static Image fileAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_file_obj.gif").createImage();

	protected static Image classAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_class_obj.gif").createImage();

	protected static Image implAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_impl_obj.gif").createImage();

	protected static Image uriAtr = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
			"icons/attrs/att_uri_obj.gif").createImage();
}
