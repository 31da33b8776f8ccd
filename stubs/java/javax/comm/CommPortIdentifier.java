/*
 * Stand-in for javax.comm.CommPortIdentifier (Java Communications API), which no
 * registry serves. Only the members this program calls. The ports are those that
 * jSerialComm finds plus the device paths listed, comma separated, in the system
 * property "javax.comm.ports" (e.g. the pty of a socat pair). Ownership is kept
 * in this JVM, as javax.comm keeps it.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public class CommPortIdentifier
{
    public static final int PORT_SERIAL = 1;

    private static final Map<String, CommPortIdentifier> theOwned = new HashMap<String, CommPortIdentifier>();

    /** The port's device path, which is also its name. */
    private final String theName;
    private String theOwner;

    private CommPortIdentifier(String aName)
    {
        theName = aName;
    }

    private static SortedSet<String> listPorts()
    {
        SortedSet<String> ports = new TreeSet<String>();
        try
        {
            for (com.fazecast.jSerialComm.SerialPort p : com.fazecast.jSerialComm.SerialPort.getCommPorts())
            {
                ports.add(p.getSystemPortPath());
            }
        }
        catch (Throwable t)
        {
            // no native serial support on this machine: only the named ports
        }
        String extra = System.getProperty("javax.comm.ports", "");
        for (String path : extra.split(","))
        {
            if (path.trim().length() > 0)
            {
                ports.add(path.trim());
            }
        }
        return ports;
    }

    public static Enumeration getPortIdentifiers()
    {
        Vector<CommPortIdentifier> ids = new Vector<CommPortIdentifier>();
        for (String name : listPorts())
        {
            ids.add(new CommPortIdentifier(name));
        }
        return ids.elements();
    }

    public static CommPortIdentifier getPortIdentifier(String aName) throws NoSuchPortException
    {
        if (aName == null || !listPorts().contains(aName))
        {
            throw new NoSuchPortException(aName);
        }
        return new CommPortIdentifier(aName);
    }

    public String getName()
    {
        return theName;
    }

    public int getPortType()
    {
        return PORT_SERIAL;
    }

    public boolean isCurrentlyOwned()
    {
        synchronized (theOwned)
        {
            return theOwned.containsKey(theName);
        }
    }

    public String getCurrentOwner()
    {
        synchronized (theOwned)
        {
            CommPortIdentifier owner = theOwned.get(theName);
            return owner == null ? null : owner.theOwner;
        }
    }

    /**
     * Opens the port for aAppName, waiting up to aTimeout ms for another owner to close it.
     */
    public CommPort open(String aAppName, int aTimeout) throws PortInUseException
    {
        long end = System.currentTimeMillis() + aTimeout;
        synchronized (theOwned)
        {
            while (theOwned.containsKey(theName))
            {
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                {
                    throw new PortInUseException(getCurrentOwner());
                }
                try
                {
                    theOwned.wait(left);
                }
                catch (InterruptedException e)
                {
                    throw new PortInUseException(getCurrentOwner());
                }
            }
            com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort(theName);
            if (!port.openPort())
            {
                throw new PortInUseException("the system (" + theName + " cannot be opened)");
            }
            theOwner = aAppName;
            theOwned.put(theName, this);
            return new SerialPort(this, port);
        }
    }

    void release()
    {
        synchronized (theOwned)
        {
            if (theOwned.get(theName) == this)
            {
                theOwned.remove(theName);
            }
            theOwned.notifyAll();
        }
    }
}
