/*
 * Stand-in for javax.comm.NoSuchPortException (Java Communications API), which no
 * registry serves: thrown when a port name is neither listed by jSerialComm nor named
 * in the javax.comm.ports system property.
 */
package javax.comm;

public class NoSuchPortException extends Exception
{
    public NoSuchPortException(String aPortName)
    {
        // This stub adds a prefix to the message, where javax.comm uses aPortName as the detail
        // message.
        super("No such port: " + aPortName);
    }
}
