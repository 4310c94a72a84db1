/*
 * Stand-in for the JCE codec's reader (com.qq.taf.jce, outside code that can't be had): reads what
 * JceOutputStream writes. A field is found by its tag, skipping the fields before it; a field that
 * is not there gives the default, or JceDecodeException when it is required. Lists, maps and
 * structs are read after a sample: a list's first item, a map's first entry, a struct instance
 * (items: longs, strings, structs).
 */
package com.qq.taf.jce;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
    private final ByteBuffer in;

    public JceInputStream(byte[] bytes) {
        in = ByteBuffer.wrap(bytes);
    }

    /** Moves to the field of this tag and returns its type, or -1 when it is not there. */
    private int find(int tag, boolean required) {
        try {
            while (in.hasRemaining()) {
                int mark = in.position();
                int head = in.get() & 0xFF;
                int type = head & 0x0F;
                int fieldTag = head >> 4 == 15 ? in.get() & 0xFF : head >> 4;
                if (type == JceOutputStream.STRUCT_END || fieldTag > tag) {
                    in.position(mark);
                    break;
                }
                if (fieldTag == tag) {
                    return type;
                }
                skip(type);
            }
        } catch (BufferUnderflowException e) {
            throw new JceDecodeException("truncated before tag " + tag);
        }
        if (required) {
            throw new JceDecodeException("no field of tag " + tag);
        }
        return -1;
    }

    private void skip(int type) {
        // Types 4 and 5, which JCE uses for float and double, fall to the default here and throw,
        // so a field of either type can't be skipped in this stub; JCE's own reader skips them.
        switch (type) {
            case JceOutputStream.INT1: in.get(); break;
            case JceOutputStream.INT2: in.getShort(); break;
            case JceOutputStream.INT4: in.getInt(); break;
            case JceOutputStream.INT8: in.getLong(); break;
            case JceOutputStream.STRING1: in.position(in.position() + (in.get() & 0xFF)); break;
            case JceOutputStream.STRING4: in.position(in.position() + in.getInt()); break;
            case JceOutputStream.MAP:
                for (long i = 2 * read(0L, 0, true); i > 0; i--) {
                    skipField();
                }
                break;
            case JceOutputStream.LIST:
                for (long i = read(0L, 0, true); i > 0; i--) {
                    skipField();
                }
                break;
            case JceOutputStream.SIMPLE_LIST:
                in.get();
                in.position(in.position() + (int) read(0L, 0, true));
                break;
            case JceOutputStream.STRUCT_BEGIN: skipToStructEnd(); break;
            case JceOutputStream.ZERO:
            case JceOutputStream.STRUCT_END: break;
            default: throw new JceDecodeException("bad type " + type);
        }
    }

    private void skipField() {
        int head = in.get() & 0xFF;
        if (head >> 4 == 15) {
            in.get();
        }
        skip(head & 0x0F);
    }

    private void skipToStructEnd() {
        while (true) {
            int head = in.get(in.position()) & 0xFF;
            if ((head & 0x0F) == JceOutputStream.STRUCT_END) {
                skipField();
                return;
            }
            skipField();
        }
    }

    public long read(long def, int tag, boolean required) {
        int type = find(tag, required);
        switch (type) {
            case -1: return def;
            case JceOutputStream.ZERO: return 0;
            case JceOutputStream.INT1: return in.get();
            case JceOutputStream.INT2: return in.getShort();
            case JceOutputStream.INT4: return in.getInt();
            case JceOutputStream.INT8: return in.getLong();
            default: throw new JceDecodeException("tag " + tag + " is no number but type " + type);
        }
    }

    public int read(int def, int tag, boolean required) {
        return (int) read((long) def, tag, required);
    }

    public byte read(byte def, int tag, boolean required) {
        return (byte) read((long) def, tag, required);
    }

    public String readString(int tag, boolean required) {
        int type = find(tag, required);
        if (type == -1) {
            return null;
        }
        int length;
        if (type == JceOutputStream.STRING1) {
            length = in.get() & 0xFF;
        } else if (type == JceOutputStream.STRING4) {
            length = in.getInt();
        } else {
            throw new JceDecodeException("tag " + tag + " is no string but type " + type);
        }
        byte[] b = new byte[length];
        in.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public byte[] read(byte[] def, int tag, boolean required) {
        int type = find(tag, required);
        if (type == -1) {
            return def;
        }
        if (type != JceOutputStream.SIMPLE_LIST) {
            throw new JceDecodeException("tag " + tag + " is no byte array but type " + type);
        }
        in.get();
        byte[] b = new byte[(int) read(0L, 0, true)];
        in.get(b);
        return b;
    }

    public <T> ArrayList<T> read(List<T> sample, int tag, boolean required) {
        int type = find(tag, required);
        if (type == -1) {
            return null;
        }
        if (type != JceOutputStream.LIST) {
            throw new JceDecodeException("tag " + tag + " is no list but type " + type);
        }
        int size = (int) read(0L, 0, true);
        ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // An empty sample list throws IndexOutOfBoundsException here once the stored list has
            // an item. JCE's reader instead returns an empty ArrayList for an empty sample,
            // without reading the field.
            list.add(readItem(sample.get(0), 0));
        }
        return list;
    }

    public <K, V> HashMap<K, V> read(Map<K, V> sample, int tag, boolean required) {
        int type = find(tag, required);
        if (type == -1) {
            return null;
        }
        if (type != JceOutputStream.MAP) {
            throw new JceDecodeException("tag " + tag + " is no map but type " + type);
        }
        // An empty sample map makes next() throw NoSuchElementException here. JCE's reader instead
        // returns an empty HashMap for an empty sample.
        Map.Entry<K, V> first = sample.entrySet().iterator().next();
        int size = (int) read(0L, 0, true);
        HashMap<K, V> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            K key = readItem(first.getKey(), 0);
            map.put(key, readItem(first.getValue(), 1));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public <T extends JceStruct> T read(T sample, int tag, boolean required) {
        int type = find(tag, required);
        if (type == -1) {
            return null;
        }
        if (type != JceOutputStream.STRUCT_BEGIN) {
            throw new JceDecodeException("tag " + tag + " is no struct but type " + type);
        }
        try {
            T value = (T) sample.getClass().getDeclaredConstructor().newInstance();
            value.readFrom(this);
            skipToStructEnd();
            return value;
        } catch (ReflectiveOperationException e) {
            throw new JceDecodeException(e.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T readItem(T sample, int tag) {
        Object value;
        if (sample instanceof Long) {
            value = read(0L, tag, true);
        } else if (sample instanceof String) {
            value = readString(tag, true);
        } else if (sample instanceof JceStruct) {
            value = read((JceStruct) sample, tag, true);
        } else {
            throw new JceDecodeException("no JCE type for " + sample);
        }
        return (T) value;
    }
}
