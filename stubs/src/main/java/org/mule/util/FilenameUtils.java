package org.mule.util;

/** Stand-in for the Mule 3.6 host API: commons-io's FilenameUtils under Mule's name. */
@SuppressWarnings("deprecation")
public class FilenameUtils extends org.apache.commons.io.FilenameUtils {
}
