package com.ky.syntask.exception;

/**
 * A failed request: the server's error code and message, or a network failure (code 0).
 */
public class KyException extends Exception {

    private final int code;

    public KyException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
