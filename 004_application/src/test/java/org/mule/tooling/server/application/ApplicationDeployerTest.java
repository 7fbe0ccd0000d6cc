package org.mule.tooling.server.application;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ApplicationDeployerTest {

    @Test
    public void startsTheContainerWithTheArguments() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        // Captures what main prints. System.out is restored in finally so that a failing main does
        // not leave later output in the buffer.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            ApplicationDeployer.main(new String[] {"-app", "demo", "-debug"});
        } finally {
            System.setOut(original);
        }
        String printed = out.toString("UTF-8");
        assertTrue(printed, printed.contains("Mule container started with arguments: [-app, demo, -debug]"));
    }
}
