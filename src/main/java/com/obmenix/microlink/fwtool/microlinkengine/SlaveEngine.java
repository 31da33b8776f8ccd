/*
 * Starts and stops a MicroLink slave state machine (MicroLinkSlaveHSM) on a QF event service
 * driven by a 10 ms tick generator, and forwards set messages and translator requests to it.
 * startSlaveEngine builds the ticker, the QFJManager service and the HSM. It starts the ticker
 * thread only once the HSM reports it was added, and any failure falls through to stopSlaveEngine.
 * stopSlaveEngine detaches the service from the ticker, stops the HSM and interrupts the ticker
 * thread, nulling each so a later start builds fresh ones. While no HSM exists, queued messages
 * are failed at once with a not-monitoring error code.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.codingknights.qf.QEvent;
import com.obmenix.microlink.fwtool.codingknights.qf.QFJManager;
import com.obmenix.microlink.fwtool.codingknights.qf.QFJService;
import com.obmenix.microlink.fwtool.codingknights.qf.TickGenerator;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicroLinkSlaveClient;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;
import com.meldevo.m11.debug.M11Debug;

public class SlaveEngine
{

    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(SlaveEngine.class);
    /**
     * Thread running theTicker; it is null whenever the engine is stopped, which lets startTimer
     * create exactly one thread per start.
     */
    private Thread theHsmTimerThread = null;
    /**
     * Tick length in milliseconds, given both to the TickGenerator and to the HSM so the two work
     * from the same tick.
     */
    private static final int kMillisPerTick = 10;
    private QFJService theQFMicroLinkService = null;
    private TickGenerator theTicker;
    private MicroLinkSlaveHSM theMicroLinkSlaveHSM = null;
    private IMicroLinkSlaveClient theUpdateClient;
    private IPermanentStorage thePermanentStorage;
    private ComponentID theComponentId;

    /** The translator used to process row data */
    private MicroLinkTranslator theMicroLinkTranslator = null;

    // ===========================================================
    // SlaveEngine

    public SlaveEngine(IMicroLinkSlaveClient anUpdateClient, IPermanentStorage aPS, ComponentID aCID)
    {
        theUpdateClient = anUpdateClient;
        thePermanentStorage = aPS;
        theComponentId = aCID;
    }

    // ===========================================================
    // startTimer

    private void startTimer()
    {
        // This guard keeps a second call from starting another thread over the same generator;
        // stopSlaveEngine resets the field to null so a later start can create one again.
        if (theHsmTimerThread == null)
        {
            theHsmTimerThread = new Thread(theTicker);
            theHsmTimerThread.setName("MicroLinkSlave HSM Timer Ticker");
            theHsmTimerThread.start();
        }
    }

    // ===========================================================
    // startSlaveEngine

    public void startSlaveEngine(ICommParameters commParameters, IProtocolResourceLoader aResourceLoader)
    {
        boolean started_ok = false;

        if (M11Debug.Development)
            M11Debug.log("Starting SlaveEngine");

        //
        // Set up state manager HSM
        //
        int aMaxActiveObjects = 120;
        int MICROLINK_HSM_EVENT_POOL_DEPTH = 10;

        theTicker = new TickGenerator(kMillisPerTick);

        theQFMicroLinkService = new QFJManager(theTicker);
        // The service is initialised with the signal count, the active-object limit and its event
        // pool before the HSM below is constructed on it.
        theQFMicroLinkService.init(MicroLinkHSMSignals.MAX_SIG, aMaxActiveObjects);
        theQFMicroLinkService.initPool(QEvent.class, MICROLINK_HSM_EVENT_POOL_DEPTH);

        try
        {
            theMicroLinkSlaveHSM = new MicroLinkSlaveHSM(theQFMicroLinkService, kMillisPerTick, theUpdateClient, commParameters,
                thePermanentStorage, theComponentId, aResourceLoader);
            if (M11Debug.Development)
                M11Debug.log("Created the MicroLinkSlaveHSM, attempting to start...");
            System.out.println("Created the MicroLinkSlaveHSM, attempting to start...");

            // The ticker thread starts only when waitForAdd returns true; a false result leaves
            // started_ok false and takes the cleanup path below, just as an exception does.
            if (theMicroLinkSlaveHSM.waitForAdd())
            {
                startTimer();
                started_ok = true;
            }
        }
        catch (Exception e)
        {
            logger.error(e.toString());
        }

        if (!started_ok)
        {
            // We could get here from either an exception while creating or adding the HSM, or a failure to add
            logger.error("Create Slave HSM failed. ");
            System.out.println("Create Slave HSM failed. ");

            // stopSlaveEngine null-checks every field it touches, so it can tidy up whatever part
            // of the setup was built before the failure.
            stopSlaveEngine();
        }
        else
        {
            if (M11Debug.Development)
                M11Debug.log("MicroLinkSlaveHSM started OK");
        }
    }

    // ===========================================================
    // stopSlaveEngine

    public void stopSlaveEngine()
    {
        //
        //  Unregister QFMicroLinkService from ticker first so tick does not attempt to use it
        //
        if (theTicker != null && theQFMicroLinkService != null)
        {
            theTicker.unRegisterService(theQFMicroLinkService);
        }

        if (theMicroLinkSlaveHSM != null)
        {
            theMicroLinkSlaveHSM.stopAndCleanup();
            // Clearing the reference makes queueMessage reject later messages instead of handing
            // them to a stopped HSM.
            theMicroLinkSlaveHSM = null;
        }
        if (theHsmTimerThread != null)
        {
            theHsmTimerThread.interrupt();
            theHsmTimerThread = null;
        }

    }

    /**
     * This method queues a MicroLink set message to the engine.
     * 
     * @param aMessage
     *            The set message to be queued.
     */
    public void queueMessage(MicroLinkSetMessage aMessage)
    {
        if (theMicroLinkSlaveHSM != null)
        {
            theMicroLinkSlaveHSM.queueMessage(aMessage);
        }
        else
        {
            if (aMessage != null)
            {
                // With no HSM, a non-null message is marked unsuccessful straight away rather than
                // dropped without a result; a null message is simply ignored.
                aMessage.setSuccessful(false, MicroLinkSetMessage.kErrorCodeNotMonitoring);
            }
        }
    }

    // =========================================================
    // getTheMicroLinkTranslator

    public MicroLinkTranslator getTheMicroLinkTranslator()
    {
        if (theMicroLinkSlaveHSM != null)
        {
            // The translator is refreshed from the HSM on each call and cached, so after
            // stopSlaveEngine this returns the last one fetched, or null if none was ever fetched.
            theMicroLinkTranslator = theMicroLinkSlaveHSM.getTheMicroLinkTranslator();
        }

        return theMicroLinkTranslator;
    }

}
