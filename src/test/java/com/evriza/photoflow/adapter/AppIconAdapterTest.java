/*
 * Checks which share targets AppIconAdapter offers and whether each shows an enabled or a disabled
 * icon, depending on the packages installed in Robolectric's package manager. Each cell is read
 * back as its name and icon resource name.
 */
package com.evriza.photoflow.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.evriza.photoflow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppIconAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Registers a package with Robolectric's package manager so the adapter finds it installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Builds a new adapter on each call so it checks installed packages again; the byMyself flag
     * switches from three targets to five.
     */
    private List<String> targets(boolean byMyself) {
        AppIconAdapter adapter = new AppIconAdapter(context, byMyself);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, null);
            // Robolectric recovers the resource id the icon drawable was created from, which tells
            // an enabled icon from its _disable variant.
            int icon = shadowOf(((android.widget.ImageView) cell.findViewById(R.id.app_imgView)).getDrawable())
                    .getCreatedFromResId();
            out.add(((TextView) cell.findViewById(R.id.app_name)).getText() + ":"
                    + context.getResources().getResourceEntryName(icon));
        }
        return out;
    }

    @Test
    public void threeTargetsFollowWeChatAndWeibo() {
        assertEquals(Arrays.asList("微信好友:share_wechat_disable", "朋友圈:share_moments_disable", "微博:share_weibo_disable"),
                targets(false));
        // After this one install the first two targets switch to enabled icons, while the third
        // stays disabled.
        install("com.tencent.mm");
        assertEquals(Arrays.asList("微信好友:share_wechat", "朋友圈:share_moments", "微博:share_weibo_disable"),
                targets(false));
    }

    @Test
    public void fiveTargetsWithPositionFourAlwaysDisabled() {
        // With five targets, this install enables the fourth; the first is enabled with no install
        // at all, and the fifth stays disabled.
        install("com.sina.weibo");
        assertEquals(Arrays.asList("好友:share_friend", "微信好友:share_wechat_disable", "朋友圈:share_moments_disable",
                "微博:share_weibo", "QQ:share_qq_disable"), targets(true));
    }
}
