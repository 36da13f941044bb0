/*
 * Builds a centred vertical layout in code with a title and the text from the "reason" extra; a
 * missing extra leaves that line empty.
 */
package com.galrorix.coin;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 锁屏页：绑定检查没过时显示原因。 */
public class LockActivity extends Activity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // Padding is in pixels; text sizes are in sp.
        box.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText("已锁定");
        title.setTextSize(26);
        title.setGravity(Gravity.CENTER);
        box.addView(title);
        TextView why = new TextView(this);
        why.setText(getIntent().getStringExtra("reason"));
        why.setTextSize(14);
        why.setGravity(Gravity.CENTER);
        box.addView(why);
        setContentView(box);
    }
}
