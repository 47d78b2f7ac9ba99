/*
 * Background loop for APScanner. Whenever scanPending is false it runs doScan, then waits on
 * owner.lock: with no timeout while paused, and up to ten seconds otherwise, so a notify wakes it
 * early. An interrupt is printed and the loop continues.
 */
package com.drarivik.kwifi.logic.apscan;

final class ScanThread extends Thread {

    final APScanner owner;

    ScanThread(APScanner owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        while (true) {
            if (!owner.scanPending) {
                owner.doScan();
                System.gc();
            }
            synchronized (owner.lock) {
                try {
                    if (owner.scanPending) {
                        owner.lock.wait();
                    } else {
                        owner.lock.wait(10000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
