// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A netty ByteBuf (all its calls go to the wrapped buffer) plus the packet helpers the mod uses. */
public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf buf) {
        super(buf);
    }

    /** Writes 7 bits per byte, low bits first, the top bit marking that more bytes follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** A string as its UTF-8 byte count (VarInt) then the bytes; at most maxLength characters. */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String m_130136_(int maxLength) {
        int n = m_130242_();
        if (n < 0 || n > maxLength * 3 || n > readableBytes()) {
            throw new IllegalStateException("Bad string length " + n + " (max " + maxLength + " characters)");
        }
        String text = toString(readerIndex(), n, StandardCharsets.UTF_8);
        skipBytes(n);
        if (text.length() > maxLength) {
            throw new IllegalStateException("String too long (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }
}
