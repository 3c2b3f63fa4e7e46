/*
 * Shows a local image file in a masked, full-size inner dialog that closes on an outside touch.
 * Tapping the image opens the given url with ACTION_VIEW unless the url is empty. Callers drive it
 * through showDialog and hideDialog, and the BannerDialog itself is never shown.
 */
package com.evriza.photoflow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class BannerDialog extends Dialog {

    /**
     * The content is shown in this separate inner Dialog, not in the BannerDialog itself;
     * showDialog and hideDialog act only on it.
     */
    private Dialog dialog;
    private Context context;
    private TextView textView;

    /**
     * All content is built here. path is a local file loaded by Picasso, with a colour placeholder
     * shown until it loads, and url is kept final for the click listener.
     */
    public BannerDialog(Context cont, String path, final String url) {
        super(cont);
        context = cont;
        dialog = new Dialog(context, R.style.mask_dialog);
        LinearLayout popView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.banner_dialog_layout, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(popView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);

        ImageView imageView = (ImageView) popView.findViewById(R.id.imageview);
        Picasso.with(context).load(new File(path)).placeholder(R.color.grid_back).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty url makes the tap do nothing; otherwise the url is parsed and handed to
                // whatever activity handles ACTION_VIEW.
                if (!"".equals(url)) {
                    Uri uri = Uri.parse(url);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(it);

                }
            }
        });
    }

    public void showDialog() {
        dialog.show();
    }


    public void hideDialog() {
        dialog.dismiss();
    }
}
