/*
 * Stand-in for the JCE codec's writer (com.qq.taf.jce, outside code that can't be had). Each field
 * is a head, (tag << 4 | type) or for tags of 15 and more (0xF0 | type) and a tag byte, then its
 * value: numbers in the fewest big-endian bytes (ZERO for 0), strings with a 1- or 4-byte length,
 * lists and maps as a size then their items (a map's keys under tag 0, values under tag 1), byte
 * arrays as a SIMPLE_LIST, structs between STRUCT_BEGIN and STRUCT_END. A null field is left out.
 */
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
    static final int INT1 = 0, INT2 = 1, INT4 = 2, INT8 = 3, STRING1 = 6, STRING4 = 7, MAP = 8, LIST = 9,
            STRUCT_BEGIN = 10, STRUCT_END = 11, ZERO = 12, SIMPLE_LIST = 13;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    private void head(int type, int tag) throws IOException {
        if (tag < 15) {
            out.writeByte(tag << 4 | type);
        } else {
            out.writeByte(0xF0 | type);
            out.writeByte(tag);
        }
    }

    public void write(long value, int tag) {
        try {
            if (value == 0) {
                head(ZERO, tag);
            } else if (value == (byte) value) {
                head(INT1, tag);
                out.writeByte((int) value);
            } else if (value == (short) value) {
                head(INT2, tag);
                out.writeShort((int) value);
            } else if (value == (int) value) {
                head(INT4, tag);
                out.writeInt((int) value);
            } else {
                head(INT8, tag);
                out.writeLong(value);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(String value, int tag) {
        if (value == null) {
            return;
        }
        try {
            byte[] b = value.getBytes(StandardCharsets.UTF_8);
            if (b.length <= 255) {
                head(STRING1, tag);
                out.writeByte(b.length);
            } else {
                head(STRING4, tag);
                out.writeInt(b.length);
            }
            out.write(b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(byte[] value, int tag) {
        if (value == null) {
            return;
        }
        try {
            head(SIMPLE_LIST, tag);
            head(INT1, 0);
            write(value.length, 0);
            out.write(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(Collection<?> value, int tag) {
        if (value == null) {
            return;
        }
        try {
            head(LIST, tag);
            write(value.size(), 0);
            for (Object item : value) {
                write(item, 0);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(Map<?, ?> value, int tag) {
        if (value == null) {
            return;
        }
        try {
            head(MAP, tag);
            write(value.size(), 0);
            for (Map.Entry<?, ?> entry : value.entrySet()) {
                write(entry.getKey(), 0);
                write(entry.getValue(), 1);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void write(JceStruct value, int tag) {
        if (value == null) {
            return;
        }
        try {
            head(STRUCT_BEGIN, tag);
            value.writeTo(this);
            head(STRUCT_END, 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A list's or map's item, by its class. */
    public void write(Object value, int tag) {
        // Every Number goes through longValue, so a Float or Double item loses its fraction and is
        // written as an integer type, and a Boolean throws. JCE's writer has float and double
        // types and writes a boolean as a byte.
        if (value instanceof Number) {
            write(((Number) value).longValue(), tag);
        } else if (value instanceof String) {
            write((String) value, tag);
        } else if (value instanceof JceStruct) {
            write((JceStruct) value, tag);
        } else if (value != null) {
            throw new IllegalArgumentException("no JCE type for " + value.getClass());
        }
    }
}
