/*
 * Guice module that binds IDataSenseProvider to the single instance passed to its constructor, so
 * every injection point receives that same provider.
 */
package org.mule.tooling.dfl.ui.datasense;

import com.google.inject.Binder;
import com.google.inject.Module;

public class MessageTransformerModule implements Module {

    private IDataSenseProvider dataSenseProvider;

    public MessageTransformerModule(IDataSenseProvider dataSenseProvider) {
        this.dataSenseProvider = dataSenseProvider;
    }


    @Override
    public void configure(Binder binder) {
        binder.bind(IDataSenseProvider.class).toInstance(dataSenseProvider);
    }



}
