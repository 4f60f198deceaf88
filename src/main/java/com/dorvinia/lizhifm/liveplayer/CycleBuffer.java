/*
 * Fixed-size byte ring buffer with separate read and write indices and no locking. Reads and
 * writes are all-or-nothing. A write may never fill the last free byte, so at most capacity − 1
 * bytes are stored and equal indices always mean empty. A size of zero or less leaves the array
 * null, and every read and write then returns 0.
 */
package com.dorvinia.lizhifm.liveplayer;

public class CycleBuffer {
    private int capacity = 0;
    private int readPos = 0;
    private int writePos = 0;
    private byte[] data = null;

    public CycleBuffer(int size) {
        if (size > 0) {
            capacity = size;
            data = new byte[size];
            readPos = 0;
            writePos = 0;
        }
    }

    /**
     * Moves the read index backwards with wrapping, so bytes already read become readable again:
     * capacity 10, readPos 3, skipping 5 gives readPos 8. bytesToSkip must not exceed capacity.
     */
    public void skipBytes(int bytesToSkip) {
        if (readPos - bytesToSkip < 0) {
            readPos = readPos - bytesToSkip + capacity;
        } else {
            readPos -= bytesToSkip;
        }
    }

    /**
     * Empties the buffer by reading everything into a throwaway array, which advances the read
     * index to the write index.
     */
    public void clear() {
        int remaining = getAvailableBytes();
        if (remaining > 0) {
            byte[] discardBuffer = new byte[remaining];
            read(discardBuffer, remaining);
        }
    }

    /**
     * With capacity 10, readPos 7 and writePos 2, the write index is unwrapped to 12, giving 5
     * bytes.
     */
    public int getAvailableBytes() {
        int front;
        if (writePos < readPos)
            front = writePos + capacity;
        else
            front = writePos;

        return front - readPos;
    }

    public int read(byte[] buffer, int length) {
        int front;
        if (writePos < readPos)
            front = writePos + capacity;
        else
            front = writePos;

        int available = front - readPos;

        if (length <= 0 || available < length) {
            return 0;
        }

        if (data == null) {
            return 0;
        }

        // Wrap case: capacity 10, readPos 7, length 5 copies 3 bytes from the tail and 2 from the
        // head, leaving readPos at 2. A length that exactly reaches the end leaves readPos at 0.
        if (readPos + length < capacity) {
            System.arraycopy(data, readPos, buffer, 0, length);
            readPos += length;
        } else {
            System.arraycopy(data, readPos, buffer, 0, capacity - readPos);
            System.arraycopy(data, 0, buffer, capacity - readPos, length - (capacity - readPos));
            readPos += length - capacity;
        }

        return length;
    }

    public int write(byte[] inputData, int dataLength) {
        int front;
        if (writePos < readPos)
            front = writePos + capacity;
        else
            front = writePos;

        int available = front - readPos;

        // With capacity 10 and 6 bytes stored, a 4-byte write is refused because equal indices
        // afterwards would make the buffer look empty.
        if (dataLength <= 0 || available + dataLength >= capacity) {
            return 0;
        }

        if (data == null) {
            return 0;
        }

        if (writePos + dataLength < capacity) {
            System.arraycopy(inputData, 0, data, writePos, dataLength);
            writePos += dataLength;
        } else {
            System.arraycopy(inputData, 0, data, writePos, capacity - writePos);
            System.arraycopy(inputData, capacity - writePos, data, 0, dataLength - (capacity - writePos));
            writePos += dataLength - capacity;
        }

        return dataLength;
    }

}
