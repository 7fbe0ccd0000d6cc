package com.elverel.DataExtract;

import com.sun.jna.Native;

class ShutdownHook extends Thread {
    
    static {
        Native.register("DataExtract");
    }
    
    /** Call TabShutdown to free any global resources before unloading. */
    private static native void TabShutdown();
    
    /** Called when the program is shutting down to free global resources. */
    public void run() {
        TabShutdown();
    }

    /** Since we only want to register one shutdown hook, we make this a singleton. */
    private static final ShutdownHook INSTANCE = new ShutdownHook();
    
    private static boolean registered = false;
    
    public static void register() {
        if (!registered) {
            // Runtime.addShutdownHook throws IllegalArgumentException when the same hook is added
            // twice, and every wrapper class calls register(), so the flag allows only the first
            // call through.
            synchronized (INSTANCE) {
                if (!registered) {
                    Runtime.getRuntime().addShutdownHook(INSTANCE);
                    registered = true;
                }
            }
        }
    }
}
