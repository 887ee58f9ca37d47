/*
 * Callbacks for reporting an engine run. It ends in a result or an exception, each with an
 * optional output directive, or in an empty-state message, possibly with article links.
 */
package org.mule.tooling.dfl.ui.output;

import com.google.common.base.Optional;

import java.util.List;

import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.ui.engine.PreviewResultProvider;

public interface IDFLEngineCallback
{

    public abstract void clearWarningAndAnnotations();

    public abstract void onResult( Optional<OutputDirective> outputDirectiveOp, Object result );

    public abstract void onException( Optional<OutputDirective> outputDirectiveOp, PreviewResultProvider previewResultProvider );

    public abstract void showEmptyMessage();

    public abstract void showEmptyPreviewLink( List<String> articleLinks );

}
