package org.mule.common;

/** Stand-in for the Mule 3.6 host API: a version "major.minor.revision[-suffix]"; the suffix is ignored. */
public class MuleVersion {

    private final int major;
    private final int minor;
    private final int revision;

    public MuleVersion(String version) {
        String base = version.trim();
        int dash = base.indexOf('-');
        if (dash >= 0) {
            base = base.substring(0, dash);
        }
        String[] parts = base.split("\\.");
        if (parts.length < 2 || parts.length > 3) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        try {
            major = Integer.parseInt(parts[0]);
            minor = Integer.parseInt(parts[1]);
            revision = parts.length == 3 ? Integer.parseInt(parts[2]) : 0;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid version: " + version, e);
        }
    }

    /** True when this version's major.minor.revision is the same as or later than base's. */
    public boolean atLeastBase(MuleVersion base) {
        if (major != base.major) {
            return major > base.major;
        }
        if (minor != base.minor) {
            return minor > base.minor;
        }
        return revision >= base.revision;
    }
}
