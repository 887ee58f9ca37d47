package org.mule.alsp.extensions.modelchange;

/**
 * Implementations come from the class attribute of 'org.mule.alsp.apiModel' contributions.
 */
public interface IAPIModelChangeListener {
    /**
     * Listen to the model changes of a given file
     * @param modelChange the model change event
     */
    public void onModelChange(APIModelChangeEvent modelChange);
}
