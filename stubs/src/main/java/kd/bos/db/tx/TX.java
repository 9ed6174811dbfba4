// Stand-in for the business platform: transactions over the in-memory store. A transaction keeps the
// store as it was when it opened; marked for rollback, it restores that state when its outermost
// handle closes. required() joins the open transaction of the thread, requiresNew() always opens one.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.host.Store;

public final class TX {
    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle(Store.get().snapshot());
        OPEN.get().push(handle);
        return handle;
    }

    public static TXHandle required() {
        TXHandle open = OPEN.get().peek();
        if (open == null) {
            return requiresNew();
        }
        return open.join();
    }

    static void closed(TXHandle handle) {
        OPEN.get().remove(handle);
    }
}
