/*
 * Shows one picture from its "url" extra, captioned with the "sender" extra.
 */
package com.evriza.photoflow;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * One picture from its url, with its sender's name.
 */
public class ViewWebPictureActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_picture);
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_sender)).setText(extras.getString("sender"));
        // Picasso shows the grid colour while loading and the fail_loading drawable if the load
        // fails.
        Picasso.with(this).load(extras.getString("url")).placeholder(R.color.grid_back)
                .error(R.drawable.fail_loading).into((ImageView) findViewById(R.id.img_picture));
    }
}
