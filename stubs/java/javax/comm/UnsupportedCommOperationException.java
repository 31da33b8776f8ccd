/*
 * Stand-in for javax.comm.UnsupportedCommOperationException (Java Communications API),
 * which no registry serves: thrown when jSerialComm refuses a setting.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception
{
    public UnsupportedCommOperationException(String aMessage)
    {
        super(aMessage);
    }
}
