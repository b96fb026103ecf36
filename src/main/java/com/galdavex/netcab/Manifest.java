package com.galdavex.netcab;

public final class Manifest {
    /**
     * Permission names start with the application id, not this class's Java package.
     */
    public static final class permission {
        /** Permission required to use Google Maps Android API services.
        */
        public static final String MAPS_RECEIVE = "com.galdavex.zandra.permission.MAPS_RECEIVE";
        /** Permission required to register and receive Google Cloud Messaging (GCM)
          messages.
        */
        public static final String C2D_MESSAGE = "com.galdavex.zandra.permission.C2D_MESSAGE";
    }
}
