package com.ky.syntask.protocol.data;

/**
 * The server's reply envelope; subclasses add their own {@code data} field.
 */
public class BaseResponse {

    /** 1 means success. */
    public int code;

    public String msg;
}
