package com.elverel.DataExtract;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

/**
 * This class contains methods for converting between Java string objects and Tableau string objects.
 */
class StringUtils {

    static {
        Native.register("DataExtract");
        ShutdownHook.register();
    }
    
    /** Converts a Tableau string value to a Java string. */
    public static String FromTableauString(Pointer tableauString) {
        // Scan 16-bit units up to and including the terminating zero
        short element = tableauString.getShort(0);
        // For "ab" the loop reads units at bytes 0, 2 and 4 and ends with pos 6, so length is 3
        // including the terminator and the result has 2 chars; an empty string gives length 1 and
        // "".
        long pos = 2;
        while (element != 0) {
            element = tableauString.getShort(pos);
            pos += 2;
        }
        int length = (int)pos / 2;
        short[] shortStr = tableauString.getShortArray(0, length);
        Memory bytes = new Memory(shortStr.length * Native.WCHAR_SIZE);
        FromTableauString(shortStr, bytes);
        return new String(bytes.getCharArray(0, length - 1));
    }
    
    private native static void FromTableauString(short[] tableauString, Pointer output);
    
    /** Converts a Java string to a Tableau string value. */
    public static Pointer ToTableauString(String javaString) {
        // One 16-bit unit per Java char plus a terminator, so "abc" needs 8 bytes; a null string
        // throws NullPointerException here.
        Memory out = new Memory((javaString.length() + 1)* 2);
        ToTableauString(new WString(javaString), out);
        return out;
    }
    
    private native static void ToTableauString(WString javaString, Pointer output);
}
