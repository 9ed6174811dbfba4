// Stand-in for the business platform: a handle on a transaction (see TX). Closing the last handle
// of a transaction marked for rollback restores the store.
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.host.Store;

public class TXHandle implements AutoCloseable {
    private final Map<String, Map<Long, Map<String, Object>>> snapshot;
    private boolean rollback;
    private int open = 1;

    TXHandle(Map<String, Map<Long, Map<String, Object>>> snapshot) {
        this.snapshot = snapshot;
    }

    TXHandle join() {
        open++;
        return this;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (--open > 0) {
            return;
        }
        if (rollback) {
            Store.get().restore(snapshot);
        }
        TX.closed(this);
    }
}
