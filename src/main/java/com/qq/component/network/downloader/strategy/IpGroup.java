/*
 * Holds one key's IP list and a cursor into it. An index of -1 means none has been chosen, and the
 * first getCurrentIndex call picks a random start. setIndex can move the index past the end, so
 * callers reduce it modulo the list size.
 */
package com.qq.component.network.downloader.strategy;

import android.text.TextUtils;

import com.qq.component.network.downloader.common.IPInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class IpGroup {
    public ArrayList ipList;
    private int index;

    public IpGroup() {
        this.index = -1;
        this.ipList = new ArrayList();
    }

    public int getIndex() {
        return this.index;
    }

    public void randomizeIndex() {
        if (this.ipList != null && this.ipList.size() > 0) {
            // Seeded with the current time; does nothing for an empty list, leaving the index at
            // -1.
            this.index = Math.abs(new Random(System.currentTimeMillis()).nextInt()) % this.ipList.size();
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Sets the index to the first entry whose host ends ip. The index is left unchanged when ip is
     * empty or no entry matches.
     */
    public void selectIndexBySuffix(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            int i = -1;
            final Iterator iterator = this.ipList.iterator();
            while (iterator.hasNext()) {
                final IPInfo info = (IPInfo) iterator.next();
                i++;
                if (ip.endsWith(info.host)) {
                    this.index = i;
                    break;
                }
            }
        }
    }

    public int getCurrentIndex() {
        if (this.index < 0) {
            this.randomizeIndex();
        }
        return this.index;
    }
}
