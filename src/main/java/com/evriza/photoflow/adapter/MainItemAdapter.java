/*
 * Backs a photo feed list in which each row is a map of string fields, and builds one of three row
 * kinds: an empty placeholder, a photo row or an end marker. A photo row loads its picture with
 * Picasso and wires its taps. A short tap and a sender tap go to the activity callback. A long
 * press opens the bottom action sheet and records the row in currentIndex. The praise button
 * starts a PraisePhoto thread that answers through the shared handler, which branches on ActionID.
 * The comment button opens the reply toolbar, and that send uses its own handler.
 */
package com.evriza.photoflow.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evriza.photoflow.MainActivity;
import com.evriza.photoflow.R;
import com.evriza.photoflow.config.AppConstants;
import com.evriza.photoflow.config.Logger;
import com.evriza.photoflow.config.UIToast;
import com.evriza.photoflow.db.FlowPhotobase;
import com.evriza.photoflow.http.AddFlowCommend;
import com.evriza.photoflow.http.PraisePhoto;
import com.evriza.photoflow.http.api.GetResponse;
import com.evriza.photoflow.tools.FormatterTime;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class MainItemAdapter extends BaseAdapter {
	// 加载更多 
	private int count = 10;
	private int maxCount = 0; // 加载更多最大值
	// 数据源
	private ArrayList<HashMap<String, Object>> flist = new ArrayList<>(); 
	private Context mContext;
	private LayoutInflater inflater;
	//底部选择工具条
	private LinearLayout actionSheetView;
	/**
	 * Set by a long press or a praise tap and reset to -1 by deleteItem. The activity reads it
	 * through getSelectedIndex to act on the row chosen in the action sheet.
	 */
	private int currentIndex; // 当前选定的
	private HashMap<String, Object> praisedItem; // 点赞的条目
	private String machineId;
	private String myNumber;
	private LinearLayout toolbar;
	private EditText reply_box;
	private Button btn_reply;
	//当前执行的网络操作类型,决定回调中的处理方式
	private int ActionID = 0;
	private FlowPhotobase flowPhotobase;
	/**
	 * Remembers which picture the reply box was last opened for, so reopening on the same photo
	 * keeps the typed draft.
	 */
	private String lastReplyUrl;
	/**
	 * Sender number whose follow state handler cases 2 and 3 write to the database.
	 */
	private String selectNumber;
	private Typeface iconfontFace;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the adapter, so the
	 * adapter must be built on the UI thread for these updates to touch views safely. Each message
	 * carries a GetResponse under AppConstants.SOAP_RESPONSE.
	 */
	private Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			GetResponse response = (GetResponse) b.get(AppConstants.SOAP_RESPONSE);
			// The branch is chosen from ActionID when the message arrives, not when the request
			// was started.
			switch (ActionID) {
			case 0: 
				// 表示添加回复的消息
				if (!response.success) {
					UIToast.showToast(mContext, "发送失败", Gravity.CENTER, Toast.LENGTH_LONG);
				}
				break;
			case 1: 
				// 执行点赞的操作
				if (response.success) {
					// praisedItem is the row's own map, kept at the tap, so a later long press or
					// deleteItem in between does not change which row is updated.
					// collect_num is stored as a String and must parse as an integer, otherwise
					// Integer.valueOf throws; the new count is written back as a String to keep
					// the map's type.
					int p_num = Integer.valueOf((String) praisedItem.get("collect_num"));
					// For example, "12" becomes 13 and is stored back as "13".
					p_num++;
					praisedItem.put("collect_num", p_num + "");
					praisedItem.put("praised", "1");
					String pic_id = praisedItem.get("pic_id").toString();
					// Also saved in the database, so a later reload from FlowPhotobase keeps the
					// new count.
					flowPhotobase.UpdatePraiseNumber(pic_id, p_num);
					notifyDataSetChanged();
				}
				break;
			case 2: 
				// 执行关注消息
				if(response.success){
					flowPhotobase.UpdateFollowState(selectNumber, true);
					// Replaces flist with a fresh list from the database, so the list given to
					// setData is no longer the one shown.
					flist = flowPhotobase.GetAllImageItem();
					notifyDataSetChanged();
				}				
				break;
			case 3: 
				// 执行取消关注消息
				if(response.success){
					flowPhotobase.UpdateFollowState(selectNumber, false);
					flist = flowPhotobase.GetAllImageItem();
					notifyDataSetChanged();
				}				
				break;
			default:
				break;
			}
		}
	};
	private MainActivity.Callback callback;

	/**
	 * The action sheet, reply toolbar, reply box and send button belong to the activity. The
	 * adapter only toggles their visibility and sets their listeners. The icon font is loaded once
	 * here and shared by every row.
	 */
	public MainItemAdapter(LinearLayout view, Context context, String androidId,
			String myNumber, LinearLayout tool_view, EditText reply_box,
			Button btn_reply,MainActivity.Callback callback) {
		actionSheetView = view;
		mContext = context;
		inflater = LayoutInflater.from(context);
		machineId = androidId;
		this.myNumber = myNumber;
		this.toolbar = tool_view;
		this.reply_box = reply_box;
		this.btn_reply = btn_reply;
		this.flowPhotobase = new FlowPhotobase(mContext);
		//初始化字体图标
		iconfontFace = Typeface.createFromAsset(context.getAssets(), "iconfont/iconfont.ttf");
		this.callback = callback;
	}

	/**
	 * Keeps the caller's list object itself, so the caller's later edits show on the next redraw.
	 * It does not call notifyDataSetChanged.
	 */
	public void setData(ArrayList<HashMap<String, Object>> flist) {
		this.flist = flist;
		maxCount = flist.size();
	}

	@Override
	public int getCount() {
		count = flist.size();
		return count;
	}
	/**
	 * Adds ten to count and asks the list to redraw, which calls getCount again.
	 */
	public void setMaxCount(){
		count = count + 10;
		this.notifyDataSetChanged();
	}

	/**
	 * The first map decides for the whole list. If it has "isEmpty", every position is type 0.
	 * Otherwise a row with "isEnd" is type 2 and any other row is type 1. flist must hold at least
	 * one item, because get(0) throws on an empty list.
	 */
	@Override
	public int getItemViewType(int position) {
		int type;
		if (flist.get(0).containsKey("isEmpty")) {
			type = 0;
		} else if (flist.get(position).containsKey("isEnd")) {
			type = 2;
		} else {
			type = 1;
		}
		Logger.e("TYPE:", type+"");
		return type;
	}

	public int getFlowItemNumber(){
		return flist.size();
	}
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, 0 through 2, so the list keeps a
		// separate recycle pool for each kind.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return flist.get(position);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	/**
	 * Later rows shift down by one. currentIndex is cleared so the selection cannot point at the
	 * row that moved into this slot. An index out of range throws.
	 */
	public void deleteItem(int index){
		flist.remove(index);
		notifyDataSetChanged();	
		currentIndex = -1;
	}
	@SuppressWarnings("static-access")
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		FlowViewHolder flowViewHolder = null;
		EmptyViewHolder emptyViewHolder;
		if (convertView == null) {
			switch (type) {
			case 0:
				emptyViewHolder = new EmptyViewHolder();
				convertView = inflater.inflate(R.layout.main_empty_layout, null);
				convertView.setTag(emptyViewHolder);
				break;
			case 1:
				flowViewHolder = new FlowViewHolder();
				convertView = inflater.inflate(R.layout.main_item_layout, null);
				flowViewHolder.tv_time = (TextView) convertView.findViewById(R.id.send_time);
				flowViewHolder.imageView = (ImageView) convertView.findViewById(R.id.gridImageView);
				flowViewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
				flowViewHolder.tv_commend = (TextView) convertView.findViewById(R.id.message_display);
				flowViewHolder.tv_sender = (TextView) convertView.findViewById(R.id.from_sb);
				flowViewHolder.btn_follow = (Button) convertView.findViewById(R.id.btn_follow);
				flowViewHolder.btn_commend = (Button) convertView.findViewById(R.id.btn_commend);
				flowViewHolder.btn_praise = (Button) convertView.findViewById(R.id.btn_praise);
				flowViewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				flowViewHolder.btn_money = (Button)convertView.findViewById(R.id.btn_money);
				convertView.setTag(flowViewHolder);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.main_end_layout, null);
				break;
			}
		} else {
			switch (type) {
			case 0:
				emptyViewHolder = (EmptyViewHolder) convertView.getTag();
				break;
			case 1:
				flowViewHolder = (FlowViewHolder) convertView.getTag();
				break;
			}
		}
		// Only photo rows are bound to data. The other two kinds show their layout as inflated.
		if (type == 1) {
			HashMap<String, Object> item = flist.get(position);
			final String pic_id = (String)item.get("pic_id");
			final String pic_url = (String) item.get("pic_url");
			String str_time = (String) item.get("take_time");
			String str_message = (String) item.get("message");
			String sender = (String) item.get("sender");
			String user_name;
			// sender must not be null. An empty name falls back to a placeholder name.
			if (sender.equals("")) {
				user_name = "佚名";
			} else {
				user_name = sender;
			}
			final String sender_number = (String) item.get("sender_number");
			final String praised = (String) item.get("praised");
			final String collect_num = (String) item.get("collect_num");
			final String followed = (String)item.get("followed");			
	
			// 设置时间
			if(str_time.contains(",")){
				flowViewHolder.tv_time.setText(str_time);
			}else{
				flowViewHolder.tv_time.setText(new FormatterTime().GetDistance(str_time));
			}			
			// 加载网络图片
			flowViewHolder.imageView.setTag(pic_url);
			// The anonymous Picasso callback can capture only a final local, and flowViewHolder is
			// assigned inside the switch, so a final copy is made.
			final FlowViewHolder finalFlowViewHolder = flowViewHolder;
			// The image is fetched, scaled to 400×300 and center-cropped. Calling into again on a
			// recycled ImageView replaces that view's earlier request.
			Picasso.with(mContext)
			  .load(pic_url)
			  .resize(400, 300)
			  .centerCrop()
			  .placeholder(R.color.grid_back)
			  .error(R.drawable.fail_loading)
			  .into(flowViewHolder.imageView,new com.squareup.picasso.Callback()
			  {
				@Override
				public void onSuccess() {
					//此处代码执行在UI线程中
					finalFlowViewHolder.progressBar.setVisibility(View.GONE);
					
				}
				@Override
				public void onError() {
					//此处代码执行在UI线程中
					finalFlowViewHolder.progressBar.setVisibility(View.GONE);
				}
			 });
			// Returning true consumes the long press, so the short-click listener does not also
			// fire.
			flowViewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					Logger.e("long", "click");
					showActionSheet(position);
					return true;
				}
			});
			// Listeners are set again on every bind, so a recycled row always acts on its current
			// position.
			flowViewHolder.imageView.setOnClickListener(new View.OnClickListener(){
				 public void onClick(View v) {
					 Logger.e("short", "click");
					 viewWebPicture(position);
				 }
			});
			if (str_message != null && !"".equals(str_message)) {
				flowViewHolder.tv_commend.setVisibility(View.VISIBLE);
				flowViewHolder.tv_commend.setText(str_message);
			} else {
				flowViewHolder.tv_commend.setVisibility(View.GONE);
			}
			flowViewHolder.tv_sender.setText(FormatterTime.StringFormatter(user_name));		
			// A final copy of the display name so the click listener can capture it.
			final String userNameForClick = user_name;
			flowViewHolder.tv_sender.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {				
					callback.openSbFlows(sender_number, userNameForClick, followed);
				}
			});
			final String money = (String)item.get("money");
			flowViewHolder.btn_money.setText(money + "元");
			// For example, "5" shows "5元" with both views visible. "0" makes both INVISIBLE, which
			// keeps their space in the layout.
			if(!"0".equals(money)){
				flowViewHolder.btn_money.setVisibility(View.VISIBLE);
				flowViewHolder.tv_money.setVisibility(View.VISIBLE);
			}else {
				flowViewHolder.btn_money.setVisibility(View.INVISIBLE);
				flowViewHolder.tv_money.setVisibility(View.INVISIBLE);
			}
			Logger.d("praise" + position, praised);
			// praised must not be null. "0" draws the icon grey and any other value draws it
			// orange.
			if (praised.equals("0")) {
				flowViewHolder.btn_praise.setTextColor(mContext.getResources().getColor(R.color.no_state));
			}else {
				flowViewHolder.btn_praise.setTextColor(mContext.getResources().getColor(R.color.orange));
			}
			
			// The count follows the icon glyph. The icon font is applied so the glyph renders.
			flowViewHolder.btn_praise.setText(mContext.getString(R.string.icon_praise) + " " + collect_num);
			flowViewHolder.btn_praise.setTypeface(iconfontFace);
			// The follow button is hidden on every photo row in this adapter.
			flowViewHolder.btn_follow.setVisibility(View.GONE);
			finalFlowViewHolder.btn_commend.setText(mContext.getString(R.string.icon_command) + " 悄悄话");
			finalFlowViewHolder.btn_commend.setTypeface(iconfontFace);
			flowViewHolder.btn_praise.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// ActionID and praisedItem must be set before the thread starts so the shared
					// handler updates the right row.
					ActionID = 1;
					currentIndex = position;
					praisedItem = flist.get(position);
					Logger.e("praise_id", pic_id);
					// The thread answers later through the shared handler. Until then, the row
					// shows its old count.
					PraisePhoto praisePhoto = new PraisePhoto(pic_id, myNumber,
							myhandler);
					praisePhoto.start();
				}
			});
			
			flowViewHolder.btn_commend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showKeyBoard(position);
				}
	
			});
			
			flowViewHolder.btn_money.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					UIToast.showToastLongTime(mContext, "联系[示例相册]微信公众号领取奖金！");
				}
			});
			flowViewHolder.tv_money.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					UIToast.showToastLongTime(mContext, "联系[示例相册]微信公众号领取奖金！");
				}
			});
		}	
		return convertView;
	}
	static class FlowViewHolder {
		TextView tv_time; // 消息时间
		ImageView imageView; // 图片
		ProgressBar progressBar;
		TextView tv_commend; 
		TextView tv_sender;
		Button btn_follow;
		Button btn_commend;
		Button btn_praise;
		TextView tv_money;
		Button btn_money;
	}
	static class EmptyViewHolder {
		LinearLayout empty_view;
	}
	/**
	 * The parameter hides the field of the same name, so opening the reply box does not change the
	 * selected index.
	 */
	private void showKeyBoard(int currentIndex) {
		// 根据条目类型设置不同的输入提示
		int type = getItemViewType(currentIndex);
		final HashMap<String, Object> item = flist.get(currentIndex);
		String thu_path = (String) item.get("pic_url");
		String sender = (String) item.get("sender");
		String userName;
		if (sender.equals("")) {
			userName = "佚名";
		} else {
			userName = sender;
		}
		
		toolbar.setVisibility(View.VISIBLE);
		reply_box.requestFocus();
		// lastReplyUrl starts as null, so the first open always clears the box. For example,
		// opening photo A, typing, then reopening A keeps the text, while opening photo B clears
		// it.
		if (!thu_path.equals(lastReplyUrl)) {
			reply_box.setText("");
			lastReplyUrl = thu_path;
		}
		if (type == 1) {
			// 来自用户发出的消息
			reply_box.setHint("给" + userName + "的悄悄话:");
		} else {
			reply_box.setHint("给" + FormatterTime.StringFormatter(userName) + "的悄悄话:");
		}
		//自动打开输入法
		InputMethodManager  inputManager =  
				(InputMethodManager)reply_box.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		inputManager.showSoftInput( reply_box , 0);  
		// The listener is replaced on each open, so a send always targets the row the box was last
		// opened for.
		btn_reply.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				String message = reply_box.getText().toString();
				// Empty input shows a toast and leaves the toolbar open.
				if (message.length() > 0) {
					// A separate handler per send, so the reply result does not depend on
					// ActionID. It is created inside onClick on the UI thread, and it clears the
					// draft only on success.
					Handler myhandler = new Handler() {
						public void handleMessage(Message msg) {
							Bundle b = msg.getData();
							GetResponse response = (GetResponse) b.get(AppConstants.SOAP_RESPONSE);
							//表示添加回复是否成功
							if (response.success) {
								reply_box.setText("");
								UIToast.showToast(mContext, "发送成功", Gravity.CENTER, Toast.LENGTH_LONG);
							} else {
								UIToast.showToast(mContext, "发送失败", Gravity.CENTER, Toast.LENGTH_LONG);
							}
						}
					};
					String picID = (String)item.get("pic_id"); 
					AddFlowCommend addFlowCommend = new AddFlowCommend(myNumber,
							picID, message, myhandler);
					addFlowCommend.start();
					// The toolbar and keyboard close right away, before the server answers.
					toolbar.setVisibility(View.GONE);
					reply_box.clearFocus();
					// 强制关闭输入法
		            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(
		                    Context.INPUT_METHOD_SERVICE);
		            inputManager.hideSoftInputFromWindow(reply_box.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					UIToast.showToast(mContext, "输入不能为空", Gravity.CENTER, Toast.LENGTH_LONG);
				}

			}
		});
	}
	// 显示底部的ActionSheet的视图
	private void showActionSheet(int currentIndex) {
		// isShown is also false when a parent view is hidden. The slide-in plays only when the
		// sheet is not already on screen, but the index is recorded either way.
		if (!actionSheetView.isShown()) {
			actionSheetView.setAnimation(AnimationUtils.loadAnimation(
					mContext, R.anim.slide_in_from_bottom));
			actionSheetView.setVisibility(View.VISIBLE);
		}
		this.currentIndex = currentIndex;
	}
	/**
	 * Returns 0 before any selection, -1 after deleteItem, or else the last position that was
	 * long-pressed or praised.
	 */
	public int getSelectedIndex() {
		return currentIndex;
	}
	// 打开网页查看图片
	private void viewWebPicture(int currentIndex){
		// Sends the picture url, display name, sender number and picture id to the activity, which
		// opens the web view.
		HashMap<String, Object> item = flist.get(currentIndex);
		String pic_id = (String)item.get("pic_id");
		String thu_path = (String) item.get("pic_url");
		String userNumber = (String) item.get("sender_number");
		String sender = (String) item.get("sender");
		String userName;
		if (sender.equals("")) {
			userName = "佚名";
		} else {
			userName = sender;
		}
		callback.viewWebPic(thu_path, userName, userNumber, pic_id);
	}
	
}
