/*
 * Orders byte arrays by length only, so arrays of equal length compare as equal.
 */
package com.tencent.bridge.util;

import java.util.Comparator;

class ByteArrayComparator implements Comparator {

    public int compareBySize(byte[] lhs, byte[] rhs) {
        return lhs.length - rhs.length;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareBySize((byte[]) o1, (byte[]) o2);
    }

}
