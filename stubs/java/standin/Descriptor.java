/*
 * Stand-in for the device descriptor a MicroLink UPS carries in its rows (part of the
 * stand-in UPS, see UpsDevice). Builds the descriptor bytes from fully qualified usage
 * names and lays the usages' values out as DeviceDescriptorParser reads them.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A device descriptor: the tree of namespaces ("2:"), collections ("4."), collection
 * arrays ("10[0].") and usages named by the usages' FQUNs, e.g. 2:4.9.3:10[0].2:4A.
 * Encoding: F8 id .. FF namespace, FE id .. FF collection, FD id n .. FF array (the
 * body once, for n elements), usage id, FC size (when not 2), FB bitmask (size bytes),
 * F6 end.
 */
final class Descriptor
{
    private static final char kNamespace = ':';
    private static final char kCollection = '.';
    private static final char kArray = '[';
    private static final char kUsage = 'u';

    /** One node of the tree; an array node's children are the body of every element. */
    private static final class Node
    {
        final char theKind;
        final int theId;
        int theCount;
        int theSize = 2;
        long theMask = -1;
        final Map<String, Node> theChildren = new LinkedHashMap<String, Node>();

        Node(char aKind, int aId)
        {
            theKind = aKind;
            theId = aId;
        }
    }

    private final Node theRoot = new Node(kCollection, 0);

    /**
     * Adds a usage; an array's element count grows with the indexes named. The first
     * usage of an array body fixes its size and bitmask for every element.
     * @param aMask the bitmask, or -1 for none
     */
    void add(String aFqun, int aSize, long aMask)
    {
        Node node = theRoot;
        int i = 0;
        while (true)
        {
            int start = i;
            while (i < aFqun.length() && Character.digit(aFqun.charAt(i), 16) >= 0)
            {
                i++;
            }
            int id = Integer.parseInt(aFqun.substring(start, i), 16);
            char kind = i < aFqun.length() ? aFqun.charAt(i) : kUsage;
            Node child = node.theChildren.get(kind + ":" + id);
            if (child == null)
            {
                child = new Node(kind, id);
                child.theSize = aSize;
                child.theMask = aMask;
                node.theChildren.put(kind + ":" + id, child);
            }
            if (kind == kUsage)
            {
                return;
            }
            if (kind == kArray)
            {
                int close = aFqun.indexOf(']', i);
                child.theCount = Math.max(child.theCount, Integer.parseInt(aFqun.substring(i + 1, close)) + 1);
                i = close + 1;
            }
            i++;
            node = child;
        }
    }

    /** The descriptor bytes, ending with F6. */
    byte[] encode()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Node child : theRoot.theChildren.values())
        {
            encode(child, out);
        }
        out.write(0xF6);
        return out.toByteArray();
    }

    private static void encode(Node aNode, ByteArrayOutputStream aOut)
    {
        if (aNode.theKind == kUsage)
        {
            aOut.write(aNode.theId);
            if (aNode.theSize != 2)
            {
                aOut.write(0xFC);
                aOut.write(aNode.theSize);
            }
            if (aNode.theMask >= 0)
            {
                aOut.write(0xFB);
                for (int i = aNode.theSize - 1; i >= 0; i--)
                {
                    aOut.write((int) (aNode.theMask >> (8 * i)));
                }
            }
            return;
        }
        aOut.write(aNode.theKind == kNamespace ? 0xF8 : aNode.theKind == kCollection ? 0xFE : 0xFD);
        aOut.write(aNode.theId);
        if (aNode.theKind == kArray)
        {
            aOut.write(aNode.theCount);
        }
        for (Node child : aNode.theChildren.values())
        {
            encode(child, aOut);
        }
        aOut.write(0xFF);
    }

    /**
     * Places every usage (array elements expanded) from aStart on, in descriptor order.
     * With implicit stuffing a usage of at most 8 bytes that would straddle a row
     * boundary moves to the start of the next row, as the parser moves it.
     * @return FQUN (upper case, as the parser names it) to {offset, size}
     */
    Map<String, int[]> layout(int aStart, int aRowSize, boolean aStuffing)
    {
        Map<String, int[]> places = new LinkedHashMap<String, int[]>();
        int[] cursor = { aStart };
        for (Node child : theRoot.theChildren.values())
        {
            place(child, "", aRowSize, aStuffing, cursor, places);
        }
        return places;
    }

    private static void place(Node aNode, String aPath, int aRowSize, boolean aStuffing, int[] aCursor,
        Map<String, int[]> aPlaces)
    {
        String hex = Integer.toHexString(aNode.theId).toUpperCase();
        if (aNode.theKind == kUsage)
        {
            int offset = aCursor[0];
            int left = aRowSize - offset % aRowSize;
            if (aStuffing && aNode.theSize <= 8 && aNode.theSize <= aRowSize && left < aNode.theSize)
            {
                offset += left;
            }
            aCursor[0] = offset + aNode.theSize;
            aPlaces.put(aPath + hex, new int[] { offset, aNode.theSize });
            return;
        }
        List<String> paths = new ArrayList<String>();
        if (aNode.theKind == kArray)
        {
            for (int i = 0; i < aNode.theCount; i++)
            {
                paths.add(aPath + hex + "[" + i + "].");
            }
        }
        else
        {
            paths.add(aPath + hex + aNode.theKind);
        }
        for (String path : paths)
        {
            for (Node child : aNode.theChildren.values())
            {
                place(child, path, aRowSize, aStuffing, aCursor, aPlaces);
            }
        }
    }
}
