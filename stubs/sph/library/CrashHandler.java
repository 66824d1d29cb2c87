// Replacement for the sph.library serial-port library, which no reachable registry serves.
package sph.library;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

/** Restarts the app at its launch activity after an uncaught exception. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /** Makes this the default handler of uncaught exceptions. */
    public void init(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), e);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        Process.killProcess(Process.myPid());
    }
}
