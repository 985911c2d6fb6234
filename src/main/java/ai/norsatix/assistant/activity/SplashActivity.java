package ai.norsatix.assistant.activity;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.voicetools.TaskRunnable;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import app.support.ApiEndpoints;

import base.BaseActivity;

public class SplashActivity extends BaseActivity {
    public static final int INITIAL_ICON = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        ImageView imageView = findViewById(R.id.loadimg);
        SharedPreferences prefs = getSharedPreferences(ApiEndpoints.prefsName, android.content.Context.MODE_PRIVATE);
        // The splash image depends on "selected_icon". Value 1 shows loading_m, and any other
        // value, including the default 0, shows loading.
        int iconType = prefs.getInt("selected_icon", INITIAL_ICON);
        Log.e("SplashActivity","iconType="+iconType);
        switch (iconType) {
            case 1:
                imageView.setImageResource(R.mipmap.loading_m);
                break;
            default:
                imageView.setImageResource(R.mipmap.loading);
        }

        Handler handler = new Handler(Looper.getMainLooper());
        TaskRunnable taskRunnable = new TaskRunnable(16,this);
        // The splash stays up for 1500 ms. TaskRunnable then runs on the main looper.
        handler.postDelayed(taskRunnable, 1500);

    }

}
