/*
 * Stand-in for javax.comm.PortInUseException (Java Communications API), which no
 * registry serves: thrown when a port stays owned by another open for the whole wait.
 */
package javax.comm;

public class PortInUseException extends Exception
{
    public String currentOwner;

    public PortInUseException(String aOwner)
    {
        super("Port in use by " + aOwner);
        currentOwner = aOwner;
    }
}
