/*
 * Callbacks a Webservice uses to report each request's outcome, with the action name telling
 * requests apart; cancel reports carry no action.
 */
package de.garvetix.webservice;

import de.garvetix.webservice.Request.ErrorObject;

public interface WebserviceListener
{
    void onRequestComplete(Webservice webservice, String action);
    void onRequestError(Webservice webservice, String action, Throwable t);
    void onRequestError(Webservice webservice, String action, ErrorObject errorObject, int errorCode);
    void onRequestCanceled(Webservice webservice);
}
