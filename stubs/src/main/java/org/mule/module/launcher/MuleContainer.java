package org.mule.module.launcher;

import java.util.Arrays;

import org.mule.api.MuleException;

/** Stand-in for the Mule 3.6 host: the container, which only reports that it started and with which arguments. */
public class MuleContainer {

    private final String[] args;

    public MuleContainer(String[] args) {
        this.args = args == null ? new String[0] : args.clone();
    }

    public void start(boolean registerShutdownHook) throws MuleException {
        System.out.println("Mule container started with arguments: " + Arrays.toString(args));
        if (registerShutdownHook) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("Mule container stopped")));
        }
    }
}
