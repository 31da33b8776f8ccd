package com.meldevo.m11.arch;

/**
 * Thrown when an {@link ObjectId} is not supported by the data object asked for it.
 */
public class InvalidObjectIdException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InvalidObjectIdException()
    {
        super();
    }

    /**
     * @param anErrorCode one of the <code>ds.SetValueErrorCodes</code>
     */
    public InvalidObjectIdException(int anErrorCode)
    {
        super("error code " + anErrorCode);
    }

    public InvalidObjectIdException(Throwable aCause)
    {
        super(aCause);
    }
}
