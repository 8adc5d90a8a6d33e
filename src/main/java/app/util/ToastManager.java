package app.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import tv.perception.android.App;

/**
 * Shows one toast at a time: a new toast replaces the one still on screen. Callable from any
 * thread; the toast is shown on the main thread.
 */
public class ToastManager {

    private static final ToastManager instance = new ToastManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Toast current;

    public static ToastManager getInstance() {
        return instance;
    }

    public static ToastManager get() {
        return instance;
    }

    public void show(int resId, int duration) {
        show(App.getAppContext().getString(resId), duration);
    }

    public void show(String message, int duration) {
        main.post(() -> {
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(App.getAppContext(), message, duration);
            current.show();
        });
    }

    public void showToast(int resId, int duration) {
        show(resId, duration);
    }

    public void showResource(int resId, int duration) {
        show(resId, duration);
    }

    public void showText(String message, int duration) {
        show(message, duration);
    }
}
