/*
 * Stand-in for javax.comm.CommPort (Java Communications API), which no registry serves:
 * the type CommPortIdentifier.open returns; the program casts it to SerialPort.
 */
package javax.comm;

/**
 * Unlike javax.comm's CommPort, this stub declares only close(), with no streams, name or
 * timeouts.
 */
public abstract class CommPort
{
    public abstract void close();
}
