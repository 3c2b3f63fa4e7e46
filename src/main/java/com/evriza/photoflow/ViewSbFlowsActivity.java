package com.evriza.photoflow;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A sender's page: the name and number handed in, and whether the user follows them.
 */
public class ViewSbFlowsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sb_flows);
        // Extras come from MainActivity's openSbFlows; a missing name or number shows as "null".
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_name)).setText(extras.getString("name") + " (" + extras.getString("number") + ")");
        ((TextView) findViewById(R.id.tv_followed)).setText("1".equals(extras.getString("followed")) ? "已关注" : "未关注");
    }
}
