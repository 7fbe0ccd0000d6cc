package org.mule.tooling.server.application;

import org.mule.api.MuleException;
import org.mule.module.launcher.MuleContainer;

/**
 * Starts a Mule container with the given command-line arguments.
 */
public class ApplicationDeployer
{

    /**
     * Entry point; arguments are passed to the container without being parsed here.
     */
    public static void main(String[] args) throws MuleException
    {
        MuleContainer muleContainer = new MuleContainer(args);
        muleContainer.start(false);
    }
}
