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
import java.util.TreeMap;
import java.util.Vector;

public class CommPortIdentifier
{
    public static final int PORT_SERIAL = 1;

    private static final Map<String, CommPortIdentifier> theOwned = new HashMap<String, CommPortIdentifier>();

    private final String theName;
    private final String thePath;
    private String theOwner;

    private CommPortIdentifier(String aName, String aPath)
    {
        theName = aName;
        thePath = aPath;
    }

    private static Map<String, String> listPorts()
    {
        Map<String, String> ports = new TreeMap<String, String>();
        try
        {
            for (com.fazecast.jSerialComm.SerialPort p : com.fazecast.jSerialComm.SerialPort.getCommPorts())
            {
                ports.put(p.getSystemPortPath(), p.getSystemPortPath());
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
                ports.put(path.trim(), path.trim());
            }
        }
        return ports;
    }

    public static Enumeration getPortIdentifiers()
    {
        Vector<CommPortIdentifier> ids = new Vector<CommPortIdentifier>();
        for (Map.Entry<String, String> e : listPorts().entrySet())
        {
            ids.add(new CommPortIdentifier(e.getKey(), e.getValue()));
        }
        return ids.elements();
    }

    public static CommPortIdentifier getPortIdentifier(String aName) throws NoSuchPortException
    {
        String path = aName == null ? null : listPorts().get(aName);
        if (path == null)
        {
            throw new NoSuchPortException(aName);
        }
        return new CommPortIdentifier(aName, path);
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
            com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort(thePath);
            if (!port.openPort())
            {
                throw new PortInUseException("the system (" + thePath + " cannot be opened)");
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
