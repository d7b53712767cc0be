/*
 * A FIFO queue of heap ByteBuffer copies. get, put and isEmpty synchronize on the instance;
 * getSize does not.
 */
package com.melteTec.www;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

class ByteBufferList {
    /**
     * Only the initial capacity of the list; the list still grows as needed.
     */
    private final static int MIN_LIST_SIZE = 10;

    private ArrayList<ByteBuffer> mDataList = new ArrayList<ByteBuffer>(MIN_LIST_SIZE);

    synchronized ByteBuffer get() {
        return isEmpty() ? null : mDataList.remove(0);
    }

    /**
     * Copies the remaining bytes into a new buffer with position 0, so the caller may reuse data
     * afterwards. The get call moves data's position to its limit.
     */
    synchronized void put(ByteBuffer data) {
        ByteBuffer tmp = ByteBuffer.allocate(data.remaining());
        ((Buffer) tmp).position(0);
        ((Buffer) tmp).limit(data.remaining());
        data.get(tmp.array(), 0, data.remaining());
        mDataList.add(tmp);
    }

    synchronized boolean isEmpty() {
        return mDataList.size() == 0;
    }

    int getSize() {
        return mDataList.size();
    }
}
