package com.pridalio.android.logncrash;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * On a device, Process.killProcess(myPid()) does not return: the process ends there. Robolectric's
 * own shadow returns, and the code after it (System.exit) would end the test JVM. This one ends the
 * calling code at that point instead, with a ProcessKilled error, and records the pid.
 */
@Implements(android.os.Process.class)
public class ProcessKillShadow extends ShadowProcess {

    static volatile Integer killedPid;

    /** Thrown where the process would have ended. */
    static final class ProcessKilled extends Error {
        ProcessKilled(int pid) {
            super("process " + pid + " killed");
        }
    }

    @Implementation
    protected static void killProcess(int pid) {
        killedPid = pid;
        throw new ProcessKilled(pid);
    }
}
