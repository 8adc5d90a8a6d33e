package app.selectprofile;

import android.text.TextUtils;

import app.settings.UserSession;
import asynctask.AsyncTask;
import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.net.ApiClient;

/**
 * Checks the account password that creating, managing or deleting a profile asks for against the
 * one kept since the login, or on the server when the login kept none (phone code, SSO). A match
 * gives onResult(true), an empty password onResult(false), a wrong one onError with the message to
 * show.
 */
public class ProfileCreateTask extends AsyncTask<Void, Boolean> {

    public interface TaskListener {
        void onResult(boolean success);

        void onError(String errorMessage);
    }

    private final String password;
    private final TaskListener listener;

    public ProfileCreateTask(String password, TaskListener listener) {
        this.password = password;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        if (TextUtils.isEmpty(password)) {
            return null;
        }
        if (UserSession.getAccountPassword() == null) {
            return ApiClient.checkPassword(password).getErrorType() == 0;
        }
        return password.equals(UserSession.getAccountPassword());
    }

    @Override
    public void onPostExecute(Boolean matches) {
        if (matches == null) {
            listener.onResult(false);
        } else if (matches) {
            listener.onResult(true);
        } else {
            listener.onError(App.getAppContext().getString(R.string.IncorrectPasswordMessage));
        }
    }
}
