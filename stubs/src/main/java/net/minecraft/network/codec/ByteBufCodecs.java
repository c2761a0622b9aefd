// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: a var-int codec (7 bits a
// byte, low bits first, high bit set while more follow) and a CompoundTag codec through the
// tag's binary form.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<RegistryFriendlyByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(RegistryFriendlyByteBuf buf) {
            int value = 0;
            // No length cap here, while Minecraft's var-int reader throws once a value runs past
            // five bytes.
            for (int shift = 0; ; shift += 7) {
                byte b = buf.source().readByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buf.source().writeByte((v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buf.source().writeByte(v);
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, CompoundTag> COMPOUND_TAG = new StreamCodec<>() {
        @Override
        public CompoundTag decode(RegistryFriendlyByteBuf buf) {
            try {
                // Reads the entries alone, while Minecraft's codec first reads a tag-type byte and
                // limits the size.
                return CompoundTag.read(new ByteBufInputStream(buf.source()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, CompoundTag tag) {
            try {
                tag.write(new ByteBufOutputStream(buf.source()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    };

    private ByteBufCodecs() {}
}
