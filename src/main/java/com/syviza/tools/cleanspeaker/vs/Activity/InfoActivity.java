/*
 * Shows a static information layout whose back control plays the push animation on the tapped view
 * and then goes back. The back control and the system back both end in BackScreen. BackScreen
 * turns on the shared app-open ad flag, finishes the screen, and passes 0, 0 so that no exit
 * transition plays.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.syviza.tools.cleanspeaker.vs.EUGeneralHelper;
import com.syviza.tools.cleanspeaker.vs.R;

/**
 * Tells what each of the app's tools does.
 */
public class InfoActivity extends AppCompatActivity {
    RelativeLayout rl_back;
    Animation push_animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.viewpush);
        rl_back = findViewById(R.id.rl_back);

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        // The flag is set before finishing, so it is already on by the time the screen is gone.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
