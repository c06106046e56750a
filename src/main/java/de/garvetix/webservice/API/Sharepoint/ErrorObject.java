/*
 * Fills the shared error type from an OData error body, reading from a JsonReader positioned at
 * the start of the error object and leaving it just past its closing brace.
 */
package de.garvetix.webservice.API.Sharepoint;

import android.util.JsonReader;

import java.io.IOException;

/**
 * Reads an OData error body of the form {"code": ..., "message": {"lang": ..., "value": ...}}.
 * Only the message value is kept; lang and any other member are skipped.
 */
public class ErrorObject extends de.garvetix.webservice.Request.ErrorObject
{
    public ErrorObject(JsonReader reader)
    {
        // An IOException is only printed, so a malformed body leaves the code or message unset
        // instead of failing the caller.
        try
        {
            reader.beginObject();
            while(reader.hasNext())
            {
                switch(reader.nextName())
                {
                    case "code":
                        // nextString also accepts a numeric code and returns its text.
                        this.setCode(reader.nextString());
                        break;
                    case "message":
                        // The message must be a nested object; beginObject rejects any other token
                        // here.
                        reader.beginObject();
                        while(reader.hasNext())
                        {
                            switch(reader.nextName())
                            {
                                case "value":
                                    this.setMessage(reader.nextString());
                                    break;
                                case "lang":
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }
                        reader.endObject();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            // Consuming the closing brace lets the caller's reader continue with the next member
            // of the enclosing object.
            reader.endObject();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }
}
