// Stand-in for the support library's LocalBroadcastManager (android.support.v4.content; not served by any
// registry): only the per-process instance is used by the app.
package android.support.v4.content;

import android.content.Context;

/**
 * Unlike the support library, there are no register or send methods.
 */
public final class LocalBroadcastManager {

    private static final Object LOCK = new Object();
    private static LocalBroadcastManager s_instance;

    private final Context m_context;

    private LocalBroadcastManager(Context context) {
        m_context = context;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LOCK) {
            if (s_instance == null) {
                s_instance = new LocalBroadcastManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
            return s_instance;
        }
    }
}
