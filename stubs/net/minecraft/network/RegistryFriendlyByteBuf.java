/* Stand-in for Minecraft's RegistryFriendlyByteBuf: a plain byte buffer of var-ints, length-prefixed UTF-8 and booleans. */
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RegistryFriendlyByteBuf {
    private byte[] bytes = new byte[32];
    private int writerIndex;
    private int readerIndex;

    private void writeByte(int value) {
        if (writerIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writerIndex++] = (byte) value;
    }

    private byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer");
        }
        return bytes[readerIndex++];
    }

    /** Seven bits a byte, low bits first; the top bit says that another byte follows. */
    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too long");
    }

    public void writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too long (" + text.length() + " > " + maxLength + ")");
        }
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf8.length);
        for (byte b : utf8) {
            writeByte(b);
        }
    }

    public String readUtf(int maxLength) {
        // Here the byte count is not compared with maxLength before the array is allocated;
        // Minecraft's buffer rejects more than three bytes per allowed character before reading
        // any of them.
        byte[] utf8 = new byte[readVarInt()];
        for (int i = 0; i < utf8.length; i++) {
            utf8[i] = readByte();
        }
        String text = new String(utf8, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("String too long (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }
}
