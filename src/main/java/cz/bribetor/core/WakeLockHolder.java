package cz.bribetor.core;

import android.os.PowerManager;

//A static holder for a shared WakeLock
class WakeLockHolder {
    /**
     * This field is mutable static state shared across the process, and nothing here guards
     * concurrent access.
     */
    static PowerManager.WakeLock wakeLock;
}
