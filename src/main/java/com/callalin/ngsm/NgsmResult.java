package com.callalin.ngsm;

/**
 * The outcome Ngsm hands to its init and run listeners: an error code (0 = success) and a
 * message.
 */
public class NgsmResult
{
    private int errorCode;
    private String message;

    /**
     * The fields are set only here and never change afterwards.
     */
    public NgsmResult(int errorCode, String message)
    {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public String getMessage()
    {
        return message;
    }
}
