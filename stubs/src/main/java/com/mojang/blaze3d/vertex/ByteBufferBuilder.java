// Stand-in for Minecraft's com.mojang.blaze3d.vertex.ByteBufferBuilder: the store one batch of
// vertices is written into. Here it keeps only how many vertices the open batch holds.
package com.mojang.blaze3d.vertex;

public final class ByteBufferBuilder {
    private int vertices;

    /** The capacity is a starting size in bytes; a count needs no storage. */
    public ByteBufferBuilder(int capacity) {
    }

    /** Takes one vertex into the open batch. */
    public void addVertex() {
        vertices++;
    }

    /** Hands over the open batch's vertex count and empties the buffer. */
    public int build() {
        int count = vertices;
        vertices = 0;
        return count;
    }
}
