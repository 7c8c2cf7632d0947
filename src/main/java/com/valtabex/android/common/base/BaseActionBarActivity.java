package com.valtabex.android.common.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valtabex.qq.youmiqiancheng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

/**
 * A screen under a title bar: back button, title, and an optional button (text or icon) on the
 * right. Also cancels its coroutine jobs on destroy and holds the screen's RxPermissions.
 */
public class BaseActionBarActivity extends BaseActivity {

    protected RxPermissions mRxPermissions;

    private final List<Job> jobs = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRxPermissions = new RxPermissions(this);
    }

    public RxPermissions getMRxPermissions() {
        return mRxPermissions;
    }

    /** Shows the layout under the title bar. */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        View root = getLayoutInflater().inflate(R.layout.common_action_bar, null);
        ViewGroup content = root.findViewById(R.id.common_bar_content);
        getLayoutInflater().inflate(layoutResID, content, true);
        super.setContentView(root);
        findViewById(R.id.common_bar_back).setOnClickListener(v -> finish());
    }

    public void setActionBarTitle(@Nullable String title) {
        ((TextView) findViewById(R.id.common_bar_title)).setText(title);
    }

    /** A text button on the right of the bar. */
    public void setConfirmButtonOnClickListener(String text, @ColorRes int color, Runnable onClick) {
        TextView confirm = findViewById(R.id.common_bar_confirm);
        confirm.setText(text);
        confirm.setTextColor(ContextCompat.getColor(this, color));
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(v -> onClick.run());
    }

    /** An icon button on the right of the bar. */
    public void setConfirmButtonOnClickListener(@DrawableRes int icon, Runnable onClick) {
        ImageView confirm = findViewById(R.id.common_bar_confirm_icon);
        confirm.setImageResource(icon);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(v -> onClick.run());
    }

    /** Keeps the job so that it is cancelled when the screen is destroyed. */
    public void addJob(Job job) {
        jobs.add(job);
    }

    @Override
    protected void onDestroy() {
        for (Job job : jobs) {
            job.cancel((CancellationException) null);
        }
        jobs.clear();
        super.onDestroy();
    }
}
