package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Thread that writes five string records and one byte record into the named store. Any exception
 * is kept for getError instead of being thrown.
 */
public final class RecordStoreWriter extends Thread {
    private final String storeName;
    private final String url;
    private final String name;
    private final String tag;
    private final String info;
    private final String extra;
    private byte[] payload;
    private Exception error;

    public RecordStoreWriter(String storeName, String url, String name, String tag,
            String info, String extra, byte[] payload) {
        this.storeName = storeName;
        this.url = url;
        this.name = name;
        this.tag = tag;
        this.info = info;
        this.extra = extra;
        this.payload = payload;
    }

    public final void run() {
        RecordStore store = null;

        try {
            // Passing true creates the store if it does not exist yet.
            store = RecordStore.openRecordStore(storeName, true);
            Thread.yield();
            AdCache.writeStringRecord(store, 1, url);
            AdCache.writeStringRecord(store, 2, name);
            AdCache.writeStringRecord(store, 3, tag);
            AdCache.writeStringRecord(store, 4, info);
            AdCache.writeStringRecord(store, 5, extra);
            Thread.yield();
            AdCache.writeBytesRecord(store, 6, payload);
            // Drops the payload reference only after a successful write, so it can be collected.
            payload = null;
        } catch (Exception e) {
            error = e;
        } finally {
            // Runs on success and on failure. store is still null here if opening failed.
            AdHost.closeStore(store);
        }
    }

    public final Exception getError() {
        return error;
    }
}
