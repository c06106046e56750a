package de.garvetix.webservice.Request;

/**
 * Error details of a failed request: the code and the message, either taken from the response
 * body or set by the client itself.
 */
public class ErrorObject {
    private String code;
    private String message;

    public ErrorObject() {
    }

    public ErrorObject(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
