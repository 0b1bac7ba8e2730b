package it.weblink.pulsar123;

/**
 * Contains definitions for all secure permissions.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "it.weblink.pulsar123.permission.C2D_MESSAGE";
	} // permission
}
