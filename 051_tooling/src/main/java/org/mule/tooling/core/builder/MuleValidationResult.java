/*
 * Holds the outcome of one validator run, splitting its errors into XML errors for the editor and
 * flow-level configuration errors, and turns them into editor messages or problem markers.
 * Instances come only from the withErrors factories or the shared EMPTY_RESULT.
 */
package org.mule.tooling.core.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.errors.IMuleError;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.core.generator.errors.messageflow.XMLMuleError;

public class MuleValidationResult {

    /**
     * Shared instance with two empty lists; its getters hand out those same lists.
     */
    public final static MuleValidationResult EMPTY_RESULT = new MuleValidationResult();  

    private List<XMLMuleError> xmlErrors;
    private List<MessageFlowEntityError> configurationErrors;//errors at the mule flow level
    
    private MuleValidationResult(){
        xmlErrors = new ArrayList<>();
        configurationErrors = new ArrayList<>();
    }
    
    /**
     * Sorts each error by type: an XMLMuleError goes only to xmlErrors because of the continue, a
     * MessageFlowEntityError goes to configurationErrors, and an error of neither type is dropped.
     * Both lists are sized to the input length, the most either can hold.
     */
    private MuleValidationResult(List<IMuleError> errors){
        xmlErrors = new ArrayList<>(errors.size());
        configurationErrors = new ArrayList<>(errors.size());
        for(IMuleError error :errors){
            if(error instanceof XMLMuleError){
                xmlErrors.add((XMLMuleError) error);
                continue;
            }
            if(error instanceof MessageFlowEntityError){
                configurationErrors.add((MessageFlowEntityError) error);
            }
        }
        
    }
    
    public static MuleValidationResult withErrors(List<IMuleError> errors){
        return new MuleValidationResult(errors);
    }
    
    /**
     * The elements are copied into new lists by the constructor, so the result does not keep the
     * caller's array.
     */
    public static MuleValidationResult withErrors(IMuleError[] errors){
        return new MuleValidationResult(Arrays.asList(errors));
    }
    
    /**
     * Only XML errors go to the reporter; configuration errors reach the user through
     * reportInProblemsPane alone.
     */
    public void reportInEditor(IReporter reporter,IValidator validator) throws CoreException{
        for (XMLMuleError muleError : xmlErrors) {
            reporter.addMessage(validator, muleError.getIMessage());
        }
    }
    
    /**
     * Each marker failure is logged and the loop continues, so one bad error does not block the
     * rest.
     */
    public void reportInProblemsPane(){
        //we add the configuration errors first, then the visible xml errors
        for (IMuleError muleError : configurationErrors) {
            try {
                muleError.createMarker();
            } catch (CoreException e) {
                MuleCorePlugin.logError("There was a problem while creating and error marker...", e);
            }
        }
        for (XMLMuleError xmlError : xmlErrors) {
            // XML errors not flagged as visible are reported only in the editor.
            if(xmlError.isVisibleInProblemsPane()){
                try {
                    xmlError.createMarker();
                } catch (CoreException e) {
                    MuleCorePlugin.logError("There was a problem while creating and error marker...", e);
                }
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up in this result.
     */
    public List<MessageFlowEntityError> getMuleConfigurationErrors() {
        return configurationErrors;
    }

    public List<XMLMuleError> getXmlErrors() {
        return xmlErrors;
    }

    @Override
    public String toString() {
        return "MuleValidationResult [xmlErrors=" + xmlErrors + ", configurationErrors=" + configurationErrors + "]";
    }

}
