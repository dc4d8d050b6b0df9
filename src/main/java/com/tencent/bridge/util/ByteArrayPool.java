/*
 * Pools byte arrays for reuse up to a total byte budget, keeping them in two lists: one in return
 * order for eviction and one sorted by length for lookup. getBuffer hands out the smallest pooled
 * array at least as long as requested, or a new one if none fits. returnToPool adds an array back
 * and evicts the oldest arrays until the total fits the budget.
 */
package com.tencent.bridge.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {

    /**
     * This is the shared pool, with a budget of 102400 bytes.
     */
    private static ByteArrayPool instance = new ByteArrayPool(1024 * 100);

    public static ByteArrayPool getInstance() {
        return instance;
    }

    private static long gcLogStep = 512000;
    private volatile long gcCount;
    private volatile long savedBytes;

    private List lruList = new LinkedList();
    private List sizeSortedList;
    private final int sizeLimit;
    private int currentSize = 0;

    public ByteArrayPool(int maxSizeLimit) {
        sizeSortedList = new ArrayList(64);
        sizeLimit = maxSizeLimit;
    }

    private synchronized void trimToSize() {
        while (currentSize > sizeLimit) {
            // Arrays are evicted oldest first; with 102400 bytes held, returning a 4096-byte array
            // drops old arrays until the total is back within the limit.
            byte[] array = (byte[]) lruList.remove(0);
            sizeSortedList.remove(array);
            currentSize -= array.length;
        }
    }

    public synchronized void returnToPool(byte[] buf) {
        if (buf == null) {
            return;
        }
        int length = buf.length;
        // An array larger than the whole budget would be evicted at once, so it is not kept.
        if (length > sizeLimit) {
            return;
        }
        lruList.add(buf);
        int pos = Collections.binarySearch(sizeSortedList, buf, sizeComparator);
        // binarySearch returns -(insertion point)-1 when there is no match; converting it keeps
        // the list sorted.
        if (pos < 0)
            pos = -pos - 1;
        sizeSortedList.add(pos, buf);
        currentSize += length;
        trimToSize();
    }

    public synchronized byte[] getBuffer(int length) {
        for (int i = 0; i < sizeSortedList.size(); ++i) {
            byte[] buf = (byte[]) sizeSortedList.get(i);
            // The list is ascending, so the first fit is the smallest adequate array; the caller
            // may get an array longer than length.
            if (buf.length < length) {
                continue;
            } else {
                savedBytes += length;
                // This logs each time savedBytes passes another multiple of 512000; for example,
                // going from 510000 to 514096 with gcCount at 0 logs and sets gcCount to 1.
                if (savedBytes >= gcLogStep * (gcCount + 1)) {
                    gcCount++;
                    Log.e("ByteArrayPool", "Saved GC !!! Total size + " + savedBytes + " , Saved GC Times " + gcCount);
                }
                Log.d("ByteArrayPool", "Cache Hit ! length : " + length + " , current " + currentSize);
                currentSize -= buf.length;
                sizeSortedList.remove(i);
                lruList.remove(buf);
                return buf;
            }
        }
        Log.w("ByteArrayPool", "Cache Miss ! length : " + length + " , current " + currentSize);
        return new byte[length];
    }

    protected static final Comparator sizeComparator = new ByteArrayComparator();

}
