/*
 * Base for HTTP-backed services: it starts one HttpTask at a time, tracks whether the latest
 * request completed or was cancelled, and forwards completion, error and cancel events to a
 * WebserviceListener, tagged with the current action name. Subclasses set the action before
 * execute so the listener can tell requests apart.
 */
package de.garvetix.webservice;

import android.util.Log;

import de.garvetix.webservice.Request.ErrorObject;
import de.garvetix.webservice.Request.HttpTask;
import de.garvetix.webservice.Request.HttpTaskListener;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

abstract public class Webservice implements HttpTaskListener
{
    private WebserviceListener listener;

    /**
     * Only the latest task is kept; execute replaces it, so cancel reaches only that one.
     */
    private HttpTask task;
    private String action;
    private boolean isCompleted = false, isCanceled = false;

    public Webservice(WebserviceListener listener)
    {
        this.listener = listener;
    }

    protected WebserviceListener getListener()
    {
        return this.listener;
    }

    protected void setAction(String action)
    {
        this.action = action;
    }

    protected String getAction()
    {
        return this.action;
    }

    /**
     * For example {"a"} and {"b","c"} give {"a","b","c"}; a null array throws
     * NullPointerException.
     */
    public String[] concat(String[] a, String[] b)
    {
        int lengthA = a.length;
        int lengthB = b.length;
        String[] c = new String[lengthA + lengthB];

        System.arraycopy(a, 0, c, 0, lengthA);
        System.arraycopy(b, 0, c, lengthA, lengthB);

        return c;
    }

    public boolean isCompleted()
    {
        return this.isCompleted;
    }

    public boolean isCanceled()
    {
        return this.isCanceled;
    }

    protected void execute(HttpTask task)
    {
        Log.d("debug", "executing httptask "+getAction());

        this.isCompleted = false;
        this.isCanceled = false;
        this.task = task;
        this.task.execute();
    }

    /**
     * Both flags are set even when no task has run, but the listener is told only when a task
     * exists.
     */
    public void cancel()
    {
        this.isCompleted = true;
        this.isCanceled = true;
        if(this.task!=null)
        {
            Log.d("debug", "httptask gets cancelled");
            this.task.cancel(true);
            // The listener hears of the cancel right away, after the task's cancel(true) returns.
            this.listener.onRequestCanceled(this);
        }
    }

    /**
     * Every error outcome clears the canceled flag, so isCanceled stays true only until the next
     * result.
     */
    protected void onRequestException(Throwable e)
    {
        this.isCompleted = true;
        this.isCanceled = false;
        this.listener.onRequestError(this, this.action, e);
    }

    @Override
    public void onRequestStart(HttpClient httpClient, HttpRequestBase httpRequest)
    {
        this.isCompleted = false;
        this.isCanceled = false;
    }

    @Override
    public void onRequestComplete()
    {
        this.isCompleted = true;
        this.isCanceled = false;
        this.listener.onRequestComplete(this, this.action);
    }

    @Override
    public void onRequestError(Throwable t)
    {
        this.onRequestException(t);
    }

    @Override
    public void onRequestError(ErrorObject errorObject, int code)
    {
        this.isCompleted = true;
        this.isCanceled = false;
        this.listener.onRequestError(this, this.action, errorObject, code);
    }
}
