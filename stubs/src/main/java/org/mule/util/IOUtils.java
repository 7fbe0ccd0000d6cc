package org.mule.util;

import java.io.IOException;
import java.io.InputStream;

import org.mule.api.MuleRuntimeException;

/** Stand-in for the Mule 3.6 host API: hands on to commons-io. */
@SuppressWarnings("deprecation")
public class IOUtils extends org.apache.commons.io.IOUtils {

    /** Reads the stream to its end; an IOException is thrown as a MuleRuntimeException. */
    public static byte[] toByteArray(InputStream input) {
        try {
            return org.apache.commons.io.IOUtils.toByteArray(input);
        } catch (IOException e) {
            throw new MuleRuntimeException(e);
        }
    }
}
