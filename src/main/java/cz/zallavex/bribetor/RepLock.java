/*
 * Holds one static wake lock reachable from anywhere in the process.
 */
package cz.zallavex.bribetor;

import android.os.PowerManager;

public class RepLock {

    static PowerManager.WakeLock lock;

}
