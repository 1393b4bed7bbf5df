/*
 * A thread that saves one set of values into a named RMS record store, creating the store if it is
 * absent. Five strings go to records 1 to 5 and the byte payload to record 6. Any exception stops
 * the writing and is kept for getError, and the store is closed in every case.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class RecordStoreWriter extends Thread {
    private final String storeName;
    private final String userId;
    private final String transactionIds;
    private final String placement;
    private final String reportCount;
    private final String expiryDate;
    private byte[] payload;
    private Exception error;

    public RecordStoreWriter(String storeName, String userId, String transactionIds,
            String placement, String reportCount, String expiryDate, byte[] payload) {
        this.storeName = storeName;
        this.userId = userId;
        this.transactionIds = transactionIds;
        this.placement = placement;
        this.reportCount = reportCount;
        this.expiryDate = expiryDate;
        this.payload = payload;
    }

    public final void run() {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(storeName, true);
            // Yields between groups of writes so other threads can run during slow store access.
            Thread.yield();
            AdCache.writeStringRecord(store, 1, userId);
            AdCache.writeStringRecord(store, 2, transactionIds);
            AdCache.writeStringRecord(store, 3, placement);
            AdCache.writeStringRecord(store, 4, reportCount);
            AdCache.writeStringRecord(store, 5, expiryDate);
            Thread.yield();
            AdCache.writeBytesRecord(store, 6, payload);
            // Drops the payload reference once it is written, so its bytes can be collected.
            payload = null;
        } catch (Exception e) {
            error = e;
        } finally {
            // Runs even when opening failed, in which case store is still null.
            AdHost.closeStore(store);
        }
    }

    /**
     * Null until a failure; the value is meaningful only after run has returned.
     */
    public final Exception getError() {
        return error;
    }
}
