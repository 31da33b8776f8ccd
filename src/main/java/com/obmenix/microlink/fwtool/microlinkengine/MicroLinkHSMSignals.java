package com.obmenix.microlink.fwtool.microlinkengine;

/**
 * Title: MicroLinkHSMSignals
 * Description: This class contains the definition of the events (signals) that can occur during
 * communications with a MicroLink device
 */
public class MicroLinkHSMSignals
{
    /**
     * Values 0-3 belong to the framework signals named at the head of theSignalNameList; each
     * constant must equal its name's index there.
     */
    public static final int RCV_TO_SIG           = 4;
    public static final int RCV_ROW_SIG          = 5;
    public static final int EXIT_HSM_SIG         = 6;
    public static final int UPDATE_SIG           = 7;
    public static final int RCV_ROW0_SIG         = 8;
    public static final int RCV_BADROW_SIG       = 9;
    public static final int SEND_MESSAGE_SIG     = 10;
    public static final int COMM_RESET_SIG       = 11;
    public static final int DATA_LOCKED_SIG      = 12;
    public static final int DATA_UNLOCKED_SIG    = 13;
    public static final int MESSAGE_TO_SEND_SIG  = 14;
    public static final int MESSAGE_SENT_SIG     = 15;

    //The names of the signals in order so that the signal number can be used to look up the
    // signal name
    private static final String [] theSignalNameList =
        {
            "Q_EMPTY_SIG",
            "Q_INIT_SIG",
            "Q_ENTRY_SIG",
            "Q_EXIT_SIG",
            "RCV_TO_SIG",
            "RCV_ROW_SIG",
            "EXIT_HSM_SIG",
            "UPDATE_SIG",
            "RCV_ROW0_SIG",
            "RCV_BADROW_SIG",
            "SEND_MESSAGE_SIG",
            "COMM_RESET_SIG",
            "DATA_LOCKED_SIG",
            "DATA_UNLOCKED_SIG",
            "MESSAGE_TO_SEND_SIG",
            "MESSAGE_SENT_SIG"
        };

    /**
     * With 16 names this is 17, so MAX_SIG alone would admit index 16; decodeSignal also checks
     * the list length.
     */
    public static final int MAX_SIG = theSignalNameList.length + 1; //upper bound used by
                                                                    //the framework for
                                                                    //bounds checking

    private MicroLinkHSMSignals()
    {
        //not instantiable
    }

    public static String decodeSignal(int aSig)
    {
        String return_string = "Unknown signal";
        // The list-length check is what keeps 16 from reading past the end.
        if (aSig>=0 && aSig < MAX_SIG && aSig < theSignalNameList.length)
        {
            return_string = theSignalNameList[aSig];
        }
        return return_string;
    }
}
