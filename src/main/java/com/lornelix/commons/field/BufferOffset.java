/*
 * Mutable cursor that Field.parseField advances past each byte it consumes.
 */
package com.lornelix.commons.field;

public class BufferOffset {
    public int offset = 0;

    public BufferOffset() {
    }

    public BufferOffset(int offset) {
        this.offset = offset;
    }
}
