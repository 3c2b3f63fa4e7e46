/*
 * Checks the label-and-set-adrift screen. It starts with the label passed in, and it locks its
 * send button while a post runs. It stays open after a failure against a dead server URL, and
 * finishes after a retry against the test server.
 */
package com.evriza.photoflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.evriza.photoflow.config.AppConstants;
import com.evriza.photoflow.config.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddMessageActivityTest extends ServerTestBase {

    @Test
    public void labelAndSetAdriftFailsThenRetriesAndIsStored() throws Exception {
        AppConstants.SERVER_URL = DEAD;
        Intent intent = new Intent(app, AddMessageActivity.class)
                .putExtra("pic_path", jpeg()).putExtra(Global.LABEL_STR, "海边");
        AddMessageActivity activity = Robolectric.buildActivity(AddMessageActivity.class, intent).setup().get();
        EditText label = activity.findViewById(R.id.edt_message);
        Button send = activity.findViewById(R.id.button_confirm);
        assertEquals("海边", label.getText().toString());

        label.setText("海边日落");
        send.performClick();
        // While the first send is pending, the button reads 发送中..., and a second click only toasts
        // 正在发送中 instead of posting again.
        assertEquals("发送中...", send.getText().toString());
        send.performClick();
        assertEquals("正在发送中", ShadowToast.getTextOfLatestToast());
        until(() -> send.getText().toString().equals("发送"));
        assertFalse(activity.isFinishing());

        // Pointing back at the live server lets the same button post successfully. That finishes
        // the screen and sets has_new_flow in Setting_Pref.
        AppConstants.SERVER_URL = server.getUrl();
        send.performClick();
        until(activity::isFinishing);
        assertEquals("漂流照片发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSharedPreferences("Setting_Pref", 0).getBoolean("has_new_flow", false));
    }
}
