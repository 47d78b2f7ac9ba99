package com.drarivik.kwifi.logic.apscan;

/**
 * Runs for the life of the process; no exit path is shown.
 */
final class ScanThread extends Thread {

    final APScanner owner;

    private ScanThread(APScanner ob) {
        super();
        this.owner = ob;
    }

    /**
     * The byte argument only selects this package-visible constructor.
     */
    ScanThread(APScanner ob, byte unused) {
        this(ob);
    }

    @Override
    public final void run() {
        while (true) {
            if (!owner.scanPending) {
                owner.doScan();
                // One gc call after each full pass.
                System.gc();
            }
            synchronized (owner.lock) {
                try {
                    if (owner.scanPending) {
                        owner.lock.wait();
                    } else {
                        // The 10-second timeout sets the rescan interval; any notify from
                        // APScanner cuts the wait short.
                        owner.lock.wait(10000);
                    }
                } catch (InterruptedException e) {
                    // Interruption is logged and the loop goes on.
                    e.printStackTrace();
                }
            }
        }
    }
}
