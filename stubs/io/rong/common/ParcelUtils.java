// Stand-in for the IM cloud SDK helper io.rong.common.ParcelUtils (vendor SDK served by no registry).
package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Null-safe Parcel read/write helpers: each value is preceded by a presence flag. */
public class ParcelUtils {
    public static final int EXIST_SEPARATOR = 1;
    public static final int NON_SEPARATOR = 0;

    public static void writeToParcel(Parcel out, String s) {
        if (s != null) {
            out.writeInt(EXIST_SEPARATOR);
            out.writeString(s);
        } else {
            out.writeInt(NON_SEPARATOR);
        }
    }

    public static void writeToParcel(Parcel out, Long l) {
        if (l != null) {
            out.writeInt(EXIST_SEPARATOR);
            out.writeLong(l);
        } else {
            out.writeInt(NON_SEPARATOR);
        }
    }

    public static void writeToParcel(Parcel out, Integer i) {
        if (i != null) {
            out.writeInt(EXIST_SEPARATOR);
            out.writeInt(i);
        } else {
            out.writeInt(NON_SEPARATOR);
        }
    }

    public static void writeToParcel(Parcel out, Float f) {
        if (f != null) {
            out.writeInt(EXIST_SEPARATOR);
            out.writeFloat(f);
        } else {
            out.writeInt(NON_SEPARATOR);
        }
    }

    public static void writeToParcel(Parcel out, Double d) {
        if (d != null) {
            out.writeInt(EXIST_SEPARATOR);
            out.writeDouble(d);
        } else {
            out.writeInt(NON_SEPARATOR);
        }
    }

    public static void writeToParcel(Parcel out, Map map) {
        if (map != null) {
            out.writeInt(EXIST_SEPARATOR);
            out.writeMap(map);
        } else {
            out.writeInt(NON_SEPARATOR);
        }
    }

    public static <T extends Parcelable> void writeToParcel(Parcel out, T model) {
        if (model != null) {
            out.writeInt(EXIST_SEPARATOR);
            out.writeParcelable(model, 0);
        } else {
            out.writeInt(NON_SEPARATOR);
        }
    }

    public static <T extends List<?>> void writeToParcel(Parcel out, T list) {
        if (list != null) {
            out.writeInt(EXIST_SEPARATOR);
            out.writeList(list);
        } else {
            out.writeInt(NON_SEPARATOR);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == EXIST_SEPARATOR ? in.readString() : null;
    }

    public static <T> T readFromParcel(Parcel in, Class<T> cls) {
        if (in.readInt() != EXIST_SEPARATOR) {
            return null;
        }
        Object v;
        if (cls == String.class) {
            v = in.readString();
        } else if (cls == Long.class) {
            v = in.readLong();
        } else if (cls == Integer.class) {
            v = in.readInt();
        } else if (cls == Float.class) {
            v = in.readFloat();
        } else if (cls == Double.class) {
            v = in.readDouble();
        } else if (Map.class.isAssignableFrom(cls)) {
            v = in.readHashMap(cls.getClassLoader());
        } else {
            v = in.readParcelable(cls.getClassLoader());
        }
        return cls.cast(v);
    }

    public static <T> List<T> readListFromParcel(Parcel in, Class<T> cls) {
        if (in.readInt() != EXIST_SEPARATOR) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        in.readList(list, cls.getClassLoader());
        return list;
    }
}
