// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: a map of typed named values with a binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag {
    // Type bytes of the binary form.
    private static final byte END = 0, BYTE = 1, INT = 3, FLOAT = 5, DOUBLE = 6, INT_ARRAY = 11;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putBoolean(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }
    public void putInt(String key, int value) { values.put(key, value); }
    public void putFloat(String key, float value) { values.put(key, value); }
    public void putDouble(String key, double value) { values.put(key, value); }
    public void putIntArray(String key, int[] value) { values.put(key, value.clone()); }

    // Numeric readers convert between number types; a missing key or another type gives the default.
    public boolean getBooleanOr(String key, boolean fallback) {
        return values.get(key) instanceof Number n ? n.byteValue() != 0 : fallback;
    }

    public int getIntOr(String key, int fallback) {
        return values.get(key) instanceof Number n ? n.intValue() : fallback;
    }

    public float getFloatOr(String key, float fallback) {
        return values.get(key) instanceof Number n ? n.floatValue() : fallback;
    }

    public double getDoubleOr(String key, double fallback) {
        return values.get(key) instanceof Number n ? n.doubleValue() : fallback;
    }

    public Optional<int[]> getIntArray(String key) {
        return values.get(key) instanceof int[] a ? Optional.of(a.clone()) : Optional.empty();
    }

    /** Writes each entry as type byte, name, payload, then an end byte. */
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            byte type = v instanceof Byte ? BYTE : v instanceof Integer ? INT : v instanceof Float ? FLOAT
                    : v instanceof Double ? DOUBLE : INT_ARRAY;
            out.writeByte(type);
            out.writeUTF(e.getKey());
            switch (type) {
                case BYTE -> out.writeByte((Byte) v);
                case INT -> out.writeInt((Integer) v);
                case FLOAT -> out.writeFloat((Float) v);
                case DOUBLE -> out.writeDouble((Double) v);
                default -> {
                    int[] a = (int[]) v;
                    out.writeInt(a.length);
                    for (int i : a) out.writeInt(i);
                }
            }
        }
        out.writeByte(END);
    }

    /**
     * No size or depth limit is counted here, while Minecraft's reader checks the bytes read
     * against a quota.
     */
    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte type = in.readByte(); type != END; type = in.readByte()) {
            String key = in.readUTF();
            tag.values.put(key, switch (type) {
                case BYTE -> in.readByte();
                case INT -> in.readInt();
                case FLOAT -> in.readFloat();
                case DOUBLE -> in.readDouble();
                case INT_ARRAY -> {
                    int[] a = new int[in.readInt()];
                    for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                    yield a;
                }
                // Other tag types, such as strings or longs, fail here, while Minecraft's reader
                // accepts every tag type.
                default -> throw new IOException("Unknown tag type " + type);
            });
        }
        return tag;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
