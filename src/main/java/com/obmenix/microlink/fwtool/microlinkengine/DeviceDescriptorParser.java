package com.obmenix.microlink.fwtool.microlinkengine;

import com.meldevo.m11.debug.M11Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Turns a device descriptor, a char array of usage IDs and operators, into usages with offsets
 * into the described data. Parse state lives in fields, so one instance must not run two parses at
 * once.
 */
public class DeviceDescriptorParser
{
    private static final Logger theLogger = Logger.getLogger(DeviceDescriptorParser.class);

    private static final int kMAX_RECURSION_DEPTH = 40;

    private static final int kEndOperator = 255;
    private static final int kCollectionOperator = 254;
    private static final int kCollectionArrayOperator = 253;
    private static final int kSizeOperator = 252;
    private static final int kBitMaskOperator = 251;
    private static final int kMaxMinOperator = 250;
    private static final int kDefaultOperator = 249;
    private static final int kNamespaceOperator = 248;
    private static final int kNopOperator = 247;
    private static final int kEndDescriptorOperator = 246;
    private static final int kSkipOperator = 245;
    private static final int kAtomicOperator = 244;
    private static final int kReservedOperatorEnd = 243;
    private static final int kReservedOperatorStart = 226;
    private static final int kEscapeOperator = 224;
    private static final int kLargestUsageID = kEscapeOperator - 1;

    private static final int RESERVED_BYTE   = 0x01;
    private static final int RESERVED_WORD   = 0x02;
    private static final int RESERVED_STRING = 0x03;

    private static final int kDefaultUsageSize = 2;    // By default usages are 2 bytes (16 bits) long

    private static final int kSupportedDescriptorParsingVersion = 1;

    private static final String kNamepace = "namespace";
    private static final String kCollection = "collection";
    private static final String kUsage = "usage";
    private static final String kFqun = "fqun";
    private static final String kName = "name";
    private static final String kIdHex = "idHex";
    private static final String kPath = "path";
    private static final String kIndex = "index";
    private static final String kUnknown = "Unknown";

    private int theDescriptorOffset = 0;      // Index of current position while parsing down through the descriptor
    /**
     * Running offset in the described data where the next usage starts.
     */
    private int theUsageOffset = 0;
    private Usage theCurrentUsage = null;     // Structure holding the current usage
    /**
     * The usage recorded before theCurrentUsage; implicit stuffing is applied to it once its size
     * is known.
     */
    private Usage thePreviousUsage = null;


    private char[] theDeviceDescriptor;         // Hold the device descriptor as an array of chars
    private int theRowSize = 0;
    private boolean theImplicitStuffingUsed = false;  // Default behaviour: no implicit byte stuffing
    private boolean isAtomic = false;
    /**
     * Usages of the open ATOMIC block, shifted together in closeAtomic.
     */
    private ArrayList<Usage> theAtomicUsages = new ArrayList<Usage>(20);
    /**
     * Value of theUsageOffset when the current ATOMIC began.
     */
    private int theAtomicDescribedStart = 0;

    private boolean theEndDescriptorFlag = false; // Flag to determine end of the descriptor parsing

    private Document theMicroLinkDOM;

    private UsageNameDictionary theUsageNameDictionary;

    public DeviceDescriptorParser()
    {
    }

    public Map<String, Usage> parse(Blob aBlob)
    {
        char[] device_descriptor = aBlob.copyDeviceDescriptorCharArray();
        if (device_descriptor == null)
            return null;

        int usage_offset = aBlob.getDescribedDataOffset();

        // Only version 1 is parsed; any other version returns null without logging.
        if (aBlob.getDescriptorParsingVersion() == kSupportedDescriptorParsingVersion)
        {
            try
            {
                return parseDescriptorBuffer(device_descriptor,
                    12,
                    usage_offset,
                    aBlob.getRowSize(),
                    aBlob.isImplicitStuffingUsed());
            }
            catch (MicroLinkParseException e)
            {
                theLogger.error("Parsing of BLOB failed at offset : "
                    + e.getDescriptorOffset(), e);

                char[] dd = e.getDescriptor();
                if (dd != null)
                    theLogger.error("Device Descriptor : "
                        + MicroLinkTranslator.getPrintableRow(dd));

                return null;

            }
            catch (Exception e1)
            {
                theLogger.error("Unexpected exception while parsing the BLOB, exception: " + e1);
                return null;
            }
        }

        return null;
    }

    /**
     * The dictionary and document stay in fields and are also used by later calls to parse(Blob).
     */
    public Map<String, Usage> parse(Blob aBlob,
                                    UsageNameDictionary aUsageNameDictionary,
                                    Document aMicrolinkDOM)
    {
        theMicroLinkDOM = aMicrolinkDOM;
        theUsageNameDictionary = aUsageNameDictionary;
        return parse(aBlob);
    }

    /**
     * Parse a device descriptor buffer into a map of usages keyed by their fully qualified usage name.
     */
    public Map<String, Usage> parseDescriptorBuffer(char[] device_descriptor,
                                                    int offsetToStartOfDesc,
                                                    int offsetToDescribedData,
                                                    int aRowSize,
                                                    boolean isImplicitStuffingUsed)
        throws MicroLinkParseException
    {
        // Insertion order follows the order in which usages appear in the descriptor.
        Map<String, Usage> dd_map = new LinkedHashMap<String, Usage>(100);  // Hold the parsed
                                                                            // descripter as a map
                                                                            // keyed off the fully
                                                                            // qualified usage name

        /*
         * The FQUN consists of all the information needed to uniquely identify a Usage.
         *
         * It consists of the Namespace id, all collection ids and the usage id.
         *
         * In the routine below this is built while recursing down through the Device Descriptor
         * tree structure.
         * Once this is all decoded and parsed down we have a FQUN for every Usage stored below.
         */
        StringBuffer current_path = new StringBuffer();

        theDeviceDescriptor = device_descriptor;
        theUsageOffset = offsetToDescribedData;
        theRowSize = aRowSize;
        theDescriptorOffset = offsetToStartOfDesc;
        theEndDescriptorFlag = false;
        theCurrentUsage = null;
        theImplicitStuffingUsed = isImplicitStuffingUsed;
        isAtomic = false;
        theAtomicUsages.clear();

        if (theDeviceDescriptor == null)
        {
            throw new MicroLinkParseException("Cannot parse descriptor as there is no descriptor present.\n", offsetToStartOfDesc,
                theDeviceDescriptor);
        }

        long start = System.currentTimeMillis();
        // Recurse through the Device Descriptor
        Element root = null;
        if (theMicroLinkDOM != null)
        {
            // Any existing content of the caller's document is discarded; each parse rebuilds it
            // under a single "root".
            theMicroLinkDOM.clearContent();
            root = theMicroLinkDOM.addElement("root");
        }
        parseDescriptorElements(0, current_path, root, dd_map);
        if (M11Debug.Development)
        {
            M11Debug.log("Parsing the MicroLink Blob descriptor took: "
                + (System.currentTimeMillis() - start) + " ms");
        }

        return dd_map;
    }

    private void throwParseSkipException(String currentOperatorStr) throws MicroLinkParseException
    {
        throw new MicroLinkParseException("SKIP operator must be followed by a usage whereas at offset " + theDescriptorOffset
            + " a " + currentOperatorStr + " operator was found.\n", theDescriptorOffset, theDeviceDescriptor);
    }

    private void throwParseNestedAtomicException() throws MicroLinkParseException
    {
        throw new MicroLinkParseException("Nested Atomic operator found at offset " + theDescriptorOffset
            + ".\n", theDescriptorOffset, theDeviceDescriptor);
    }

    /**
     *
     * @param aDepth the current depth in the descriptor we are parsing - This is used to ensure an
     * infinite loop in the parse does not occur.
     * @param current_path the path of the current namespace or collection item. The current_path
     * forms a full path from the namespace, through each collection to the usage in question.
     * @param aCurrentDomElement the current element in the DOM tree that corresponds
     * to the usage hierarchy at the point in the parse.
     * @param dd_map device descriptor map.
     * @throws MicroLinkParseException to be thrown if the decoding is not succesful.
     */
    public void parseDescriptorElements(int aDepth,
                                        StringBuffer current_path,
                                        Element aCurrentDomElement,
                                        Map<String, Usage> dd_map)
        throws MicroLinkParseException
    {
        boolean skip_flag = false; // Flag immediately after a SKIP operator
        int size = kDefaultUsageSize; // Size of the current usage, reset after each usage

        // Every nested namespace, collection or atomic adds one level, so at most 40 nesting
        // levels are accepted.
        if (aDepth >= kMAX_RECURSION_DEPTH)
        {
            // Parsing has exceeded the max recursion depth
            // Exit the parse and stop the recursion
            throw new MicroLinkParseException("Level of recursion (" + aDepth
                + ") exceeded maximum depth at offset " + theDescriptorOffset
                + "\n", theDescriptorOffset, theDeviceDescriptor);
        }

        // Loop through the Device Descriptor in this level
        try
        {
            // theEndDescriptorFlag is an instance field, so once any level sees END_DESCRIPTOR,
            // every enclosing level's loop stops too.
            while (theDescriptorOffset < theDeviceDescriptor.length
                && !theEndDescriptorFlag)
            {
                char dd_char = theDeviceDescriptor[theDescriptorOffset];
                switch (dd_char)
                {
                    case kEndOperator:

                        if (skip_flag)
                            throwParseSkipException("End");

                        // Returns straight away with the offset on the END char. The
                        // END_DESCRIPTOR check and trailing stuffing below run only when the loop
                        // ends by the flag or by running out of chars.
                        return;

                    case kEndDescriptorOperator:

                        if (skip_flag)
                            throwParseSkipException("EndDescriptor");

                        // END_DESCRIPTOR found, prepare to return.
                        theEndDescriptorFlag = true;
                        break;

                    case kCollectionOperator:

                        if (skip_flag)
                            throwParseSkipException("Collection");

                        handleCollectionOperator(aDepth, current_path, aCurrentDomElement, dd_map);
                        break;

                    case kNamespaceOperator:

                        if (skip_flag)
                            throwParseSkipException("Namespace");

                        handleNamespaceOperator(aDepth, current_path, aCurrentDomElement, dd_map);
                        break;

                    case kCollectionArrayOperator:

                        if (skip_flag)
                            throwParseSkipException("CollectionArray");

                        handleCollectionArrayOperator(aDepth, current_path, aCurrentDomElement, dd_map);
                        break;

                    case kSkipOperator:

                        if (skip_flag)
                            throwParseSkipException("Skip");

                        // SKIP must be followed directly by a usage ID; every operator case above
                        // throws while this flag is set.
                        skip_flag = true;
                        break;

                    case kSizeOperator:

                        if (skip_flag)
                            throwParseSkipException("Size");

                        size = handleSizeOperator();
                        break;

                    case kNopOperator:

                        if (skip_flag)
                            throwParseSkipException("Nop");

                        break;

                    case kBitMaskOperator:

                        if (skip_flag)
                            throwParseSkipException("Bitmask");

                        handleBitmaskOperator(size);
                        break;

                    case kMaxMinOperator:

                        if (skip_flag)
                            throwParseSkipException("Maxmin");

                        handleMaxMinOperator(size);
                        break;

                    case kAtomicOperator:

                        if (skip_flag)
                            throwParseSkipException("Atomic");

                        if (isAtomic)
                            throwParseNestedAtomicException();

                        handleAtomicOperator(aDepth, current_path, aCurrentDomElement, dd_map);
                        break;

                    case kDefaultOperator:

                        if (skip_flag)
                            throwParseSkipException("Default");

                        handleDefaultOperator(size);
                        break;

                    case kEscapeOperator:

                        if (skip_flag)
                            throwParseSkipException("Escape");

                        // There is an escape character within the descriptor.
                        // The allowed usages are 1-223.
                        // The escape character would allow for further usage ids,
                        // but at present the escape character is not supported.
                        throw new MicroLinkParseException("ESC operator not supported at offset "
                            + theDescriptorOffset + "\n", theDescriptorOffset, theDeviceDescriptor);

                    default:
                        // Operators 226 to 243 are skipped without effect, except straight after a
                        // SKIP. Chars 0, 225 and anything above 255 fall to recordUsageDetails and
                        // are rejected there.
                        if (dd_char >= kReservedOperatorStart && dd_char <= kReservedOperatorEnd)
                        {
                            if (skip_flag)
                                throwParseSkipException("0x" + Integer.toHexString(dd_char));
                        }
                        else
                        {
                            // A usage's SIZE operator comes after its ID, so its size is final
                            // only when the next usage arrives; that is why stuffing here is
                            // applied to the previous usage, not the one just recorded.
                            recordUsageDetails(dd_char, dd_map, current_path, aCurrentDomElement,
                                aDepth, theRowSize, skip_flag);

                            // Inside an ATOMIC no per-usage stuffing is done. Offsets stay as
                            // recorded until closeAtomic shifts the whole group.
                            if (isAtomic)
                            {
                                if (theCurrentUsage != null)
                                    theAtomicUsages.add(theCurrentUsage);
                            }
                            else
                            {
                                doImplicitByteStuffing();
                                // The offset is set again after stuffing because stuffing may have
                                // advanced theUsageOffset. With a row size of 8, a 4-byte previous
                                // usage at 6 moves to 8, and this usage moves from 10 to 12.
                                if (theCurrentUsage != null)
                                    theCurrentUsage.setOffset(theUsageOffset);
                            }

                            skip_flag = false;
                            // Every usage first counts as the default 2 bytes; a following SIZE
                            // operator adds the difference.
                            theUsageOffset += kDefaultUsageSize;
                            size = kDefaultUsageSize;
                        }
                        break;

                } // end switch
                // Each handler leaves theDescriptorOffset on the last char it consumed, so this
                // single step moves to the next element. A nested level returns on its END char,
                // and this step then steps over it.
                theDescriptorOffset += 1;

            } // end while
        }
        catch (RuntimeException e)
        {
            // Should never happen, but just in case, wrap any exceptions and throw them as
            // MicroLinkParseExceptions
            throw new MicroLinkParseException(
                "Decoding of the device descriptor failed unexpectedly(" + e.getClass()
                    + ") at offset " + theDescriptorOffset, theDescriptorOffset,
                theDeviceDescriptor);
        }

        // Reached only when the loop ends without an END returning first, for example when the
        // chars run out.
        if (!theEndDescriptorFlag)
            throw new MicroLinkParseException("The device descriptor "
                + "did not contain an END_DESCRIPTOR operator and "
                + "therefore is not a valid descriptor.", theDescriptorOffset,
                theDeviceDescriptor);

        // The last usage has no successor to trigger its stuffing, so it is done here. This runs
        // at each level as the recursion unwinds.
        if (theCurrentUsage != null)
        {
            thePreviousUsage = theCurrentUsage;
            doImplicitByteStuffing();
        }
    }

    /**
     * Handle a namespace operator "found" while parsing a device descriptor.
     * @param aDepth the current recursion depth in the descriptor.
     * @param current_path contains the full path through the DOM tree structure to the
     * namespace.
     * @param aCurrentDomElement the dom element in the DOM tree that corresponds to the
     * namespace level in the descriptor.
     * @param dd_map the usage map.
     * @throws MicroLinkParseException if the decoding is corrupt in any way.
     */
    private void handleNamespaceOperator(int aDepth,
                                         StringBuffer current_path,
                                         Element aCurrentDomElement,
                                         Map<String, Usage> dd_map)
        throws MicroLinkParseException
    {
        assert current_path != null;

        // Copy the current FQUN into a local structure.
        StringBuffer child_path = new StringBuffer(current_path);

        // Parse the IDChar.
        char IDChar = theDeviceDescriptor[++theDescriptorOffset];

        // append this to the current path
        child_path.append(Integer.toHexString(IDChar));
        // Namespace IDs end with ':' in the path, collection IDs with '.', e.g. "1a:" then
        // "1a:2b.".
        child_path.append(':');
        // Leaves the offset on the namespace's first child element for the recursive parse.
        theDescriptorOffset += 1;


        Element new_dom_element = addNewDomElement(aCurrentDomElement,
            kNamepace,
            IDChar,
            child_path.toString().toUpperCase(),
            -1);

        // Increment the recursion depth so that the maximum depth check applies.
        aDepth += 1;

        // Recursively call the parseElements routine again for this namespace
        parseDescriptorElements(aDepth,
            child_path,
            new_dom_element,
            dd_map);
    }

    private void handleCollectionArrayOperator(int aDepth,
                                               StringBuffer current_path,
                                               Element aCurrentDomElement,
                                               Map<String, Usage> dd_map)
        throws MicroLinkParseException
    {
        assert current_path != null;

        // Copy the current FQUN into a local structure.
        StringBuffer child_path = new StringBuffer(current_path);

        // Parse the IDChar.
        char IDChar = theDeviceDescriptor[++theDescriptorOffset];

        // Get the number of collections this represents
        int numArrayElements = theDeviceDescriptor[++theDescriptorOffset];

        // Skip past the element count.
        theDescriptorOffset += 1;

        // Each array element restarts from here.
        int startOfContainedChildElements = theDescriptorOffset;

        // append this to the current path
        child_path.append(Integer.toHexString(IDChar).toUpperCase());

        if (numArrayElements > 0)
            aDepth += 1;

        for (int i = 0; i < numArrayElements; i++)
        {
            // Every array element re-parses the same child bytes, so children are described once
            // but yield one set of usages per index. theUsageOffset keeps advancing, so with count
            // 3 and two 2-byte child usages, 12 bytes of described data are laid out.
            theDescriptorOffset = startOfContainedChildElements;

            // Do not pollute child_path for indexed collections
            // as it is used for finding current element and adding
            // it to the next child we might be looking at.

            StringBuffer indexedCollectionPath = new StringBuffer(child_path);
            // For namespace 1a and array id 0x2B this gives "1a:2B[0].", "1a:2B[1]." and so on as
            // the child paths.
            indexedCollectionPath.append('[');
            indexedCollectionPath.append(i);
            indexedCollectionPath.append(']');
            indexedCollectionPath.append('.');

            // The DOM element takes the path without the index, so dictionary lookups ignore it.
            // The index is stored as a separate attribute instead.
            Element new_dom_element = addNewDomElement(aCurrentDomElement,
                kCollection,
                IDChar,
                child_path.toString().toUpperCase(),
                i);

            // Recursively call the parseDescriptorElements routine again for this collection

            parseDescriptorElements(aDepth,
                indexedCollectionPath,
                new_dom_element,
                dd_map);
        }
    }

    private void handleCollectionOperator(int aDepth,
                                          StringBuffer current_path,
                                          Element aCurrentDomElement,
                                          Map<String, Usage> dd_map)
        throws MicroLinkParseException
    {
        assert current_path != null;

        StringBuffer child_path = new StringBuffer(current_path);

        char dd_char = theDeviceDescriptor[++theDescriptorOffset];
        child_path.append(Integer.toHexString(dd_char));
        child_path.append('.');

        // Skip past the collection id.
        theDescriptorOffset += 1;

        // The DOM path omits the trailing '.' that child_path carries, e.g. "1a:2b" against
        // "1a:2b.".
        String path = new StringBuffer(current_path).append(Integer.toHexString(dd_char)).toString();

        Element new_dom_element = addNewDomElement(aCurrentDomElement,
            kCollection,
            dd_char,
            path.toUpperCase(),
            -1);

        // Recursively call the parseDescriptorElements routine again for this collection
        aDepth += 1;

        parseDescriptorElements(aDepth,
            child_path,
            new_dom_element,
            dd_map);
    }

    private void handleAtomicOperator(int aDepth,
                                      StringBuffer current_path,
                                      Element aCurrentDomElement,
                                      Map<String, Usage> dd_map)
        throws MicroLinkParseException
    {
        assert current_path != null;

        // No path element is added for an ATOMIC; it only groups usages for row alignment and
        // counts one recursion level.
        isAtomic = true;
        theAtomicDescribedStart = theUsageOffset;

        // Skip past the ATOMIC operator.
        theDescriptorOffset += 1;

        aDepth += 1;

        // Call this parse routine again, the line straddling and implicit offset handling
        // is changed depending on the "isAtomic" status
        parseDescriptorElements(aDepth, current_path,
            aCurrentDomElement, dd_map);

        // Runs after the inner level returns on its END, when theUsageOffset marks the end of the
        // atomic.
        closeAtomic();
    }

    /**
     * Applies to the usage recorded just before it. The returned size also governs the BITMASK,
     * DEFAULT and MAXMIN operands that follow, until the next usage resets it.
     */
    private int handleSizeOperator()
    {
        // Extract and record the current usage size
        char size = theDeviceDescriptor[++theDescriptorOffset];

        if (theCurrentUsage != null)
            theCurrentUsage.setSize(size);

        // For example, a usage at offset 10 followed by SIZE 4 puts the next usage at 10 + 2 + (4
        // - 2) = 14. A size below 2 moves the offset back, so SIZE 1 nets 1 byte.
        theUsageOffset += size - kDefaultUsageSize;
        return size;
    }

    /**
     * Consumes exactly size chars after the operator.
     */
    private void handleBitmaskOperator(int size)
    {
        assert size > 0;

        // Extract and record the current Bitmask usage size
        char mask[] = new char[size];
        for (int j = 0; j < mask.length; j++)
        {
            mask[j] = theDeviceDescriptor[++theDescriptorOffset];
        }

        if (theCurrentUsage != null)
            theCurrentUsage.setBitMask(mask);
    }

    private void handleDefaultOperator(int size)
    {
        assert size > 0;

        // Extract the current default usage value
        char default_value[] = new char[size];
        for (int j = 0; j < default_value.length; j++)
        {
            default_value[j] = theDeviceDescriptor[++theDescriptorOffset];
        }

        if (theCurrentUsage != null)
            theCurrentUsage.setDefaultValue(default_value);
    }

    private void recordUsageDetails(char dd_char,
                                    Map<String, Usage> dd_map,
                                    StringBuffer current_path,
                                    Element aCurrentDomElement,
                                    int aDepth,
                                    int rowSize,
                                    boolean skip_flag)
        throws MicroLinkParseException
    {
        // Usage IDs must lie in 1..223; 224 and above are operators.
        if (! (dd_char > 0 && dd_char <= kLargestUsageID))
            throw new MicroLinkParseException("usage ID (" + Integer.toHexString(dd_char)
                + ") is out of range of 1 to 0x" + Integer.toHexString(kLargestUsageID)
                + " at blob offset " + theDescriptorOffset,
                theDescriptorOffset, theDeviceDescriptor);

        thePreviousUsage = theCurrentUsage;
        theCurrentUsage = new Usage(current_path, dd_char, theUsageOffset, rowSize);

        switch (dd_char)
        {
            // Reserved IDs 1 to 3 never enter the map or the DOM, but they still occupy described
            // data and move theUsageOffset.
            case RESERVED_BYTE:
            case RESERVED_WORD:
            case RESERVED_STRING:
                break;
            default:
                // After a SKIP the usage still takes up space in the described data but gets no
                // map entry and no DOM element.
                if (!skip_flag)
                {
                    // Add the new FQUN to the Device Descriptor map
                    dd_map.put(theCurrentUsage.getFQUN(), theCurrentUsage);

                    // Add the usage to the DOM tree
                    String path = current_path.toString() + Integer.toHexString(theCurrentUsage.getID());
                    addNewDomElement(aCurrentDomElement,
                        kUsage, theCurrentUsage.getID(),
                        path.toUpperCase(),
                        -1);
                }
                break;
        }
    }


    private void doImplicitByteStuffing()
    {
        /* Implicit byte stuffing:
         * If the previous usage (not a reserved one, size at most 8 and no larger than a row)
         * would straddle a row boundary, it is moved to the start of the next row and the
         * running usage offset is advanced by the same number of stuffed bytes.
        */
        if (theImplicitStuffingUsed)
        {
            if (thePreviousUsage != null)
            {
                switch (thePreviousUsage.getID())
                {
                    // Reserved filler usages are never shifted.
                    case RESERVED_BYTE:
                    case RESERVED_WORD:
                    case RESERVED_STRING:
                        return;
                    default:
                        break;
                }
                // Stuffing is only applied to previous usages with a size of at most 8
                if (thePreviousUsage.getSize() <= 8)
                {
                    // For example, with a row size of 8, a usage at offset 14 has 8 - (14 % 8) = 2
                    // bytes left; a 4-byte usage there moves to 16. theRowSize must be non-zero
                    // here, or the modulo throws.
                    int spaceLeftInRow = theRowSize - (thePreviousUsage.getOffset() % theRowSize);
                    if (thePreviousUsage.getSize() <= theRowSize && spaceLeftInRow < thePreviousUsage.getSize())
                    {
                        theUsageOffset += spaceLeftInRow;
                        int stuffedOffset = thePreviousUsage.getOffset() + spaceLeftInRow;
                        thePreviousUsage.setOffset(stuffedOffset);
                    }
                }
            }
        }
    }

    /*
         * When an atomic would straddle a row boundary, the whole atomic is shifted
         * to the next row: every usage of the atomic is moved by the space left in the row
         * at the start of the atomic, and the current usage offset is advanced by the same amount.
         * Implicit stuffing is not applied inside atomics.
    */
    private void closeAtomic()
    {
        if (thePreviousUsage != null)
        {
            // For example, with a row size of 16, an atomic starting at 12 has 4 bytes left; if it
            // is 6 bytes long, every usage in it moves by 4 and theUsageOffset also grows by 4.
            int spaceLeftInRow = theRowSize - (theAtomicDescribedStart % theRowSize);
            int myAtomicLength = theUsageOffset - theAtomicDescribedStart;

            // Only logged; the shift below still runs for an oversized atomic.
            if (myAtomicLength > theRowSize)
            {
                theLogger.error("DeviceDescriptorParser.closeAtomic()"
                    + " Atomic collection size " + myAtomicLength
                    + " is greater than row size " + theRowSize
                    + " at offset " + theDescriptorOffset);
            }

            if (spaceLeftInRow < myAtomicLength)
            {
                for (Usage myUsage : theAtomicUsages)
                {
                    myUsage.setOffset(myUsage.getOffset() + spaceLeftInRow);
                }
                theUsageOffset += spaceLeftInRow;
            }
        }

        // Resetting isAtomic is what lets a later, non-nested ATOMIC pass the nesting check.
        isAtomic = false;
        theAtomicDescribedStart = 0;
        theAtomicUsages.clear();
    }

    /**
     * Reads size chars of maximum, then size chars of minimum, consuming 2 * size chars.
     */
    private void handleMaxMinOperator(int size)
    {
        assert size > 0;

        // Extract the maximum and minimum values
        char mm_max[] = new char[size];
        char mm_min[] = new char[size];

        for (int j = 0; j < mm_max.length; j++)
        {
            mm_max[j] = theDeviceDescriptor[++theDescriptorOffset];
        }

        for (int j = 0; j < mm_min.length; j++)
        {
            mm_min[j] = theDeviceDescriptor[++theDescriptorOffset];
        }

        if (theCurrentUsage != null)
        {
            theCurrentUsage.setMaxValue(mm_max);
            theCurrentUsage.setMinValue(mm_min);
        }
    }


    /**
     * Add a namespace, collection or usage element to the DOM tree.
     *
     * @param aParentDomElement. The parent element this new element is to be added to.
     * The parent will usually be part of another namespace or collection.
     * @param anElementType. The type of element to be added either "namespace", "collection" or
     * "usage".
     * @param aUsageID. The usage id of the new element.
     * @param aPath. The path of the usage, namespace or collection.
     * @param aCollectionArrayIndex. The index within a collection array, or -1.
     * @return Element. The dom element that represents this item, or null if none was added.
     */
    private Element addNewDomElement(Element aParentDomElement,
                                     String anElementType,
                                     char aUsageID,
                                     String aPath,
                                     int aCollectionArrayIndex)
    {
        // Stays null unless both a DOM and a usage name dictionary were supplied. A null parent
        // then propagates, so no descendants are added either.
        Element result = null;
        if (aParentDomElement != null && anElementType != null)
        {
            String id = Integer.toHexString(aUsageID).toUpperCase();
            String name = kUnknown;
            String coll_array_index = Integer.toString(aCollectionArrayIndex);
            //------------------------------------------------------------------
            // Get the name from the usage name dictionary.
            //------------------------------------------------------------------
            if (theUsageNameDictionary != null)
            {
                if (anElementType.equals(kNamepace) && id != null)
                {
                    name = theUsageNameDictionary.getNamespaceName(id);
                }
                else if (anElementType.equals(kUsage) && aPath != null)
                {
                    name = theUsageNameDictionary.getUsageName(aPath);
                }
                else if (anElementType.equals(kCollection) && aPath != null)
                {
                    name = theUsageNameDictionary.getCollectionName(aPath);
                }

                // Matching is by the dictionary name, not the ID, so two IDs with the same name
                // share one element. A collection is reused if it has no index attribute or the
                // same index.
                if (anElementType.equals(kNamepace) || anElementType.equals(kCollection))
                {
                    // Reuse a namespace or collection of the same name that already exists
                    // at this level instead of adding a duplicate
                    Iterator iter = aParentDomElement.nodeIterator();
                    while (iter.hasNext())
                    {
                        Object o = iter.next();

                        if (o instanceof Element)
                        {
                            Element node = (Element) o;

                            String node_name = node.attributeValue(kName);
                            if (node_name != null)
                            {
                                if (node_name.equals(name))
                                {
                                    String node_type = node.getName();
                                    if (node_type != null)
                                    {
                                        if (node_type.equals(kNamepace))
                                        {
                                            result = node;
                                            if (M11Debug.Development)
                                            {
                                                M11Debug.log(String.format("\tnamespace (%s) already exists at this level", name));
                                            }
                                            break;
                                        }
                                        else if (node_type.equals(kCollection))
                                        {
                                            String collection_array_index = node.attributeValue(kIndex);
                                            if (collection_array_index == null)
                                            {
                                                result = node;
                                                if (M11Debug.Development)
                                                {
                                                    M11Debug.log(String.format("\tcollection (%s) already exists at this level", name));
                                                }
                                                break;
                                            }
                                            else if (collection_array_index.equals(coll_array_index))
                                            {
                                                result = node;
                                                if (M11Debug.Development)
                                                {
                                                    M11Debug.log(String.format("\tcollection array (%s[%s]) already exists at this level", name,
                                                        coll_array_index));
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (result == null)
                {
                    result = aParentDomElement.addElement(anElementType)
                        .addAttribute(kName, name)
                        .addAttribute(kIdHex, id);
                    if (anElementType.equals(kUsage) || anElementType.equals(kCollection))
                    {
                        // Namespaces get no fqun child; only usages and collections carry their
                        // path.
                        result.addElement(kFqun).addText(aPath);
                    }
                    if (aCollectionArrayIndex > -1)
                    {
                        result.addAttribute(kIndex, Integer.toString(aCollectionArrayIndex));
                    }
                }
            }

        }

        return result;
    }

    /**
     * Pads to two hex digits: 0x0A gives "0A", 0xAB gives "AB", 0x1FF gives "1FF".
     */
    public static String getPrintableChar(char aChar)
    {
        String ret_string = "";
        {
            if (aChar <= 0xF)
                ret_string = "0";
            ret_string = ret_string.concat(Integer.toHexString((int) aChar).toUpperCase());
        }

        return ret_string;
    }
}
