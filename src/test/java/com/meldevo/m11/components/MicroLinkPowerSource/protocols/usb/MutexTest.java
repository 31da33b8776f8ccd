/*
 * Checks that Mutex.lock ignores an interrupt: a thread blocked in lock while the test holds the
 * mutex must still be waiting after it is interrupted, and must own the mutex once the test
 * unlocks it.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/** The lock USBDeviceTranslator takes around each call into the USB library. */
public class MutexTest {

    @Test
    public void interruptedWaiterGetsTheLockOnlyWhenTheOwnerLetsGo() throws Exception {
        Mutex mutex = new Mutex();
        mutex.lock();
        AtomicBoolean owned = new AtomicBoolean();
        Thread waiter = new Thread(() -> {
            mutex.lock();
            owned.set(mutex.checkCurrentOwner(Thread.currentThread()));
            mutex.unlock();
        });
        waiter.start();
        Thread.sleep(200);
        waiter.interrupt();
        waiter.join(500);
        // Half a second after the interrupt, the waiter must still be blocked in lock.
        assertTrue("lock() returned while another thread held the lock", waiter.isAlive());
        mutex.unlock();
        waiter.join(2000);
        assertTrue(owned.get());
    }
}
