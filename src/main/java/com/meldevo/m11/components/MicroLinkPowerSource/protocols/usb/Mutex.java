package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

/**
 * This class implements a simple mutex lock.
 */
public class Mutex {

    /** Thread owning the lock */
    private Thread theOwner = null;

    /** Reentrant lock count */
    private int theCount = 0;

    /**
     * Constructor
     */
    public Mutex() {
        super();
    }

    /**
     * Aquires the lock. If the lock has already been 
     * aquired by this thread, a reference
     * count is incremented, otherwise waits until 
     * the lock become free and aquires it.
     */
    public synchronized void lock() {

        boolean lock_interrupted = false;
        if (theOwner == null) {
                        
            theOwner = Thread.currentThread();
            theCount = 1;
        
        } else if (theOwner.equals(Thread.currentThread())) {
            
            theCount++;
        } else {
            
            
            // Loops because notifyAll wakes every waiter but only one can claim the lock, so the
            // others wait again.
            while (theOwner != null) {
            
                try {
                
                    wait();
                } catch (InterruptedException e) {

                    // The interrupt is remembered rather than thrown, so lock() always returns
                    // holding the lock.
                    lock_interrupted = true;
                }
            }
        }
                    
        // Only the waiting branch reaches here with no owner, because the first two branches
        // already hold the lock.
        if (theOwner == null) {
            
            theOwner = Thread.currentThread();
            theCount = 1;
        }
            
        if (lock_interrupted) {
            
            // Restores the interrupt flag that wait() cleared when it threw.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Releases the lock.
     * Decrements the reference count and releases the 
     * lock when it has reached 0.
     * @see Mutex#lock
     */
    public synchronized void unlock() {

        // A call from a thread that does not own the lock does nothing.
        if (Thread.currentThread() == theOwner ) {
            
            if (theCount > 0) {

                theCount--;
            }

            if (theCount == 0) {
                
                theOwner = null;
                notifyAll();
            }
        }
    }


    /**
     * Checks if the given Thread is Owner 
     * of this lock.
     * @param aThread Thread
     * @return true if the Thread is the Owner, false otherwise.
     */
    public boolean checkCurrentOwner(Thread aThread){
        
        boolean ret_val = false;
        
        if( aThread != null && aThread.equals(theOwner)) {
        
            ret_val = true;
        }
        return ret_val;
    }
}
