package org.mule.tooling.dfl.ui;

import org.eclipse.xtext.Constants;
import org.eclipse.xtext.LanguageInfo;

import com.google.inject.Inject;
import com.google.inject.name.Named;

/**
 * The DataWeave language's name (org.mule.tooling.dfl.DFL) and short name, as the Xtext UI bindings read them.
 */
public class DFLLanguageInfo extends LanguageInfo {

    @Inject
    public DFLLanguageInfo(@Named(Constants.LANGUAGE_NAME) String languageName) {
        super(languageName);
    }
}
