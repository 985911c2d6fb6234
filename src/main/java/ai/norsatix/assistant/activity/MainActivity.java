package ai.norsatix.assistant.activity;

import ai.norsatix.assistant.R;

import android.os.Bundle;

import base.BaseActivity;

/**
 * The main screen: the fragment container above the bottom navigation.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }
}
