/*
 * Supplies a grid of share-target icons with names, picking the normal or greyed icon for each
 * cell by asking the WeChat and Weibo SDKs whether their apps are installed. The constructor fixes
 * which entries of the Global icon and name arrays are shown. getView maps each position to an
 * installation check that depends on that same choice, so the two must change together.
 */
package com.evriza.photoflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evriza.photoflow.R;
import com.evriza.photoflow.config.Global;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

public class AppIconAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;

	public int[] AppIcons;
	public int[] AppIconsDisable;
	public String[] AppName;
	private IWeiboShareAPI mWeiboShareAPI;
	private IWXAPI wxApi;
	/**
	 * Chooses the item set: true shows the whole Global list, false shows only Global entries 1 to
	 * 3.
	 */
	private boolean byMyself;

	public AppIconAdapter(Context context,boolean byMyself) {
		this.context = context;
		this.byMyself=byMyself;
		this.inflater = LayoutInflater.from(context);
		this.wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		this.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,"YOUR_WEIBO_APP_KEY");

		// Without byMyself, cell i shows Global entry i+1, so positions 0 and 1 are the WeChat
		// entries and position 2 is the Weibo entry.
		if (!this.byMyself) {
			AppIcons = new int[3];
			AppIcons[0] = Global.AppIcons[1];
			AppIcons[1] = Global.AppIcons[2];
			AppIcons[2] = Global.AppIcons[3];
			AppIconsDisable = new int[3];
			AppIconsDisable[0] = Global.AppIconsDisable[1];
			AppIconsDisable[1] = Global.AppIconsDisable[2];
			AppIconsDisable[2] = Global.AppIconsDisable[3];
			AppName = new String[3];
			AppName[0] = Global.AppName[1];
			AppName[1] = Global.AppName[2];
			AppName[2] = Global.AppName[3];
		} else {
			// These refer to the same arrays as Global, so a change made through either is seen by
			// both.
			AppIcons = Global.AppIcons;
			AppIconsDisable = Global.AppIconsDisable;
			AppName = Global.AppName;
		}
	}

	@Override
	public int getCount() {
		return AppIcons.length;
	}
	

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		CircleImageView imageView;
		TextView textView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_square, null);
			holder.imageView = (CircleImageView) convertView
					.findViewById(R.id.app_imgView);
			holder.textView = (TextView) convertView
					.findViewById(R.id.app_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions without a check keep the enabled icon. The check runs on every bind, so an app
		// installed while the grid is open shows as enabled on the next redraw.
		boolean is_installed = true;
		if (!byMyself) {
			if (position == 0 || position == 1) {
				is_installed = this.wxApi.isWXAppInstalled();
			} 

			if (position == 2) {
				is_installed = this.mWeiboShareAPI.isWeiboAppInstalled();
			} 
		} else {
			// With the full list every entry moves up by one: positions 1 and 2 check WeChat, and
			// position 3 checks Weibo.
			if (position ==1 ||position == 2) {
				is_installed = this.wxApi.isWXAppInstalled();
			}
			
			if (position == 3) {
				is_installed = this.mWeiboShareAPI.isWeiboAppInstalled();
			}
		}
		
		// Position 4 gets the disabled icon in both modes.
		if (position == 4) {
			is_installed = false;
		}
		
		holder.imageView.setImageResource(is_installed ? AppIcons[position]
				: AppIconsDisable[position]);
		holder.textView.setText(AppName[position]);
		return convertView;
	}

}
