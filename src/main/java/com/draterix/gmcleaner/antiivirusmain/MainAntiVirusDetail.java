/*
 * Shows the result of a scan on a full-screen page. It reads the scanned-item count and the
 * found-problem count from the launching Intent as strings and shows them as two headers. It lists
 * the entries of the shared Constant.virusInfectedFolders list through MainAntiVirusDetailAdapter.
 * The rescan button pulses with a scale animation and returns to MainAntiVirus, and the back
 * button acts like the system back key.
 */
package com.draterix.gmcleaner.antiivirusmain;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draterix.gmcleaner.R;
import com.draterix.gmcleaner.antiivirusmain.adapters.MainAntiVirusDetailAdapter;
import com.draterix.gmcleaner.config.Constant;

public class MainAntiVirusDetail extends AppCompatActivity {
    TextView txt_found_virus_no, txt_virus_total_scanned;
    ImageView img_back, img_rescan;
    RecyclerView recyclerview;
    private MainAntiVirusDetailAdapter mainAntiVirusDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws, so these
        // two steps cannot swap places.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lay_virus_detail);
        // init has to come before the animation and the listeners below, because they use the
        // views it looks up.
        init();
        zoomanim_in_out(img_rescan);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both counts arrive as strings. If the sender left one out, getStringExtra gives null and
        // the header shows "null" after the label.
        String total_items_scanned = getIntent().getStringExtra(Constant.total_items_scanned);
        String found_virus = getIntent().getStringExtra(Constant.found_virus);
        txt_found_virus_no.setText("Found Problems : " + found_virus);
        txt_virus_total_scanned.setText(" Scanned Items : " + total_items_scanned);

        // The adapter keeps this very list, not a copy, so rows it removes on resolve or ignore
        // also disappear from Constant.virusInfectedFolders.
        mainAntiVirusDetail = new MainAntiVirusDetailAdapter(MainAntiVirusDetail.this, Constant.virusInfectedFolders,
                total_items_scanned, found_virus);
        recyclerview.setAdapter(mainAntiVirusDetail);

        img_rescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent backIntent = new Intent(MainAntiVirusDetail.this, MainAntiVirus.class);
                // These flags make an existing MainAntiVirus come back in place of a new one being
                // stacked on top. finish() then closes this page so that back does not return to
                // it.
                backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(backIntent);
                finish();
            }
        });
    }

    private void init() {
        txt_found_virus_no = findViewById(R.id.txt_found_virus_no);
        txt_virus_total_scanned = findViewById(R.id.txt_virus_total_scanned);
        img_back = findViewById(R.id.img_back);
        img_rescan = findViewById(R.id.img_rescan);

        recyclerview = findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(linearLayoutManager);
    }

    /**
     * Each animator scales from the view's current size to 0.9 over 1000 ms, with 10 repeats in
     * REVERSE mode, which makes 11 passes and about 11 s in all. Because the last pass is odd, it
     * runs forward, so the view ends at 0.9 scale. Both axes are played together so the view keeps
     * its shape.
     */
    public void zoomanim_in_out(View view) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f);
        animatorX.setRepeatMode(ValueAnimator.REVERSE);
        animatorX.setRepeatCount(10);
        animatorX.setDuration(1000);

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f);
        animatorY.setRepeatMode(ValueAnimator.REVERSE);
        animatorY.setRepeatCount(10);
        animatorY.setDuration(1000);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.start();
    }
}
