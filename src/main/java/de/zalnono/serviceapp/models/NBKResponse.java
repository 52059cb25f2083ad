package de.zalnono.serviceapp.models;

/**
 * Envelope of every backend answer: the result, or the error flag with the server's message.
 */
public class NBKResponse<T> {
    private boolean error;
    private String message;
    private T result;

    public T getResult() {
        return result;
    }

    public boolean hasError() {
        return error;
    }

    public String getErrorMessage() {
        return message;
    }
}
