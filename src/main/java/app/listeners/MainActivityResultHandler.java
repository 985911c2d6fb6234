package app.listeners;

import ai.norsatix.assistant.activity.MainActivity;
import ai.norsatix.assistant.voicetools.TaskRunnable;

import android.app.Activity;
import android.util.Log;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.dispatch.DispatchHandler;

import com.google.android.material.navigation.NavigationBarView;

/*
 MainActivity结果回调逻辑
 */
public final class MainActivityResultHandler implements ActivityResultCallback, NavigationBarView.OnItemSelectedListener {

    public final MainActivity activity;

    public MainActivityResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        // Only an OK result that carries isLogin=true starts the user-info fetch, which runs on
        // a new thread.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData().getBooleanExtra("isLogin", false)) {
            Log.d("MainActivity", "getUserInfo");
            new Thread(new TaskRunnable(15, activity)).start();
        }
    }

    /**
     * Bottom navigation: DispatchHandler holds the tab switching for MainActivity.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return new DispatchHandler(19, activity).onNavigationItemSelected(item);
    }
}
