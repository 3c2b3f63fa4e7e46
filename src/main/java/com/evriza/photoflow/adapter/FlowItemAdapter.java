/*
 * Lists a week's most popular photos between a heading row and a two-row rules section, each photo
 * row showing sender, message, praise count and prize amount. Photo data comes from setData as
 * maps of string values. Taps open the picture or the sender's page, or go back to the host
 * through the toolbar callback. Praise, follow and unfollow run as request threads that post their
 * result to myhandler, which reads the shared ActionID to tell which action replied, then updates
 * the local databases and redraws. Because ActionID, selectNumber and praisedItem are single
 * fields, each reply is applied using the values of the most recently started action.
 */
package com.evriza.photoflow.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evriza.photoflow.R;
import com.evriza.photoflow.RewardActivity;
import com.evriza.photoflow.ViewSbFlowsActivity;
import com.evriza.photoflow.ViewWebPictureActivity;
import com.evriza.photoflow.config.AppConstants;
import com.evriza.photoflow.config.Logger;
import com.evriza.photoflow.config.UIToast;
import com.evriza.photoflow.db.FlowHottestPhotobase;
import com.evriza.photoflow.db.FlowPhotobase;
import com.evriza.photoflow.http.CancelFollowUser;
import com.evriza.photoflow.http.FollowUser;
import com.evriza.photoflow.http.PraisePhoto;
import com.evriza.photoflow.http.api.GetResponse;
import com.evriza.photoflow.tools.FormatterTime;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class FlowItemAdapter extends BaseAdapter {
	private Context mContext;
	private String machineId;
	private String myNumber;
	/**
	 * Adapter position of the last photo row tapped; the list index is one less. The host reads it
	 * through getSelectedIndex.
	 */
	private int currentIndex;
	/**
	 * Map of the photo whose praise request is in flight, updated in place when the reply
	 * succeeds.
	 */
	private HashMap<String,Object> praisedItem;
	private LayoutInflater inflater;
	/**
	 * Icon font applied so the icon glyph strings from resources render on the praise and message
	 * buttons.
	 */
	private Typeface iconfontFace;
	private LinearLayout actionSheetView;
	/**
	 * Starts empty, so before setData the list shows only the three fixed rows.
	 */
	private ArrayList<HashMap<String,Object>> weekBestList=new ArrayList<HashMap<String,Object>>();
	private FlowHottestPhotobase flowHottestPhotobase;
	/**
	 * Which request myhandler is waiting on: 1 praise, 2 follow, 3 unfollow.
	 */
	private int ActionID=0;
	/**
	 * Sender number of the pending follow or unfollow, used by the handler to update both
	 * databases.
	 */
	private String selectNumber;
	private RewardActivity.ToolbarCallback callback;

	public FlowItemAdapter(Context context, String androidId,String myNumber,RewardActivity.ToolbarCallback callback) {
		this.mContext = context;
		this.inflater=LayoutInflater.from(context);
		this.machineId = androidId;
		this.myNumber=myNumber;
		this.callback=callback;
		
		flowHottestPhotobase=new FlowHottestPhotobase(context);
		
		iconfontFace=Typeface.createFromAsset(context.getAssets(), "iconfont/iconfont.ttf");
	}
	
	/**
	 * Replaces the list reference without notifying, so the caller must call notifyDataSetChanged
	 * for the rows to refresh.
	 */
	public void setData(ArrayList<HashMap<String,Object>> flist){
		weekBestList=flist;
	}
	  
	  static class TitleViewHolder {
		  TextView textView;
	  }
	  
	  static class FlowViewHolder {
		  TextView tv_info;
		  TextView tv_sender; 
		  TextView tv_commend;
		  TextView tv_time; 
		  TextView tv_money;
		  ImageView imageView;
	      ProgressBar progressBar;
	      Button btn_follow;
	      Button btn_reward;
	      Button btn_commend;
	      Button btn_praise;
		  Button btn_money;
	  }
	  
	  static class RuleViewHolder {
		  TextView tv_Url;
	  }
	  
	// 0: list title, 2: photo rows, 1: rules title, 3: rules footer
	@Override
	public int getItemViewType(int position) {
		 // With n photos the rows are: 0 heading, 1 to n photos, n+1 rules heading, n+2 rules
		 // footer. For example, n = 2 gives photo rows 1 and 2, rules heading 3 and footer 4.
		 int type = 3;
	     if (position == 0){
	            type = 0;
	     }else if(position <= weekBestList.size()){
	            type = 2;
	     }else if(position == weekBestList.size()+1){
	            type = 1;
	     }
	     
	     Logger.e("TYPE:",""+type);
	     return type;
	}

	@Override
	public int getViewTypeCount() {
	    return 4;
	}

	@Override
	public int getCount() {
		// Adds three fixed rows around the photos: the heading, the rules heading and the footer.
		return weekBestList.size()+3;
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		// Valid only for photo rows, since position 1 maps to list index 0; other positions fall
		// before or past the list.
		return weekBestList.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
        // Holders for the row being bound; only the one matching its type is filled.
        FlowViewHolder flowViewHolder=null;
        RuleViewHolder ruleViewHolder=null;
	    // ListView reuses views only among rows of the same type, so a reused title view already
	    // carries its text and colour and needs no tag or rebind.
	    int type = getItemViewType(position);
	    if (convertView == null) {
	         switch (type) {
	         case  0:{   
	        	 TitleViewHolder titleViewHolder=new TitleViewHolder();
	        	 convertView =inflater.inflate(R.layout.flow_menu_layout,null);
	        	 titleViewHolder.textView=(TextView)convertView.findViewById(R.id.textView);
        		 titleViewHolder.textView.setText("热门漂流照");
        		 break;
	         }
	         case 1:{   
	        	 TitleViewHolder titleViewHolder=new TitleViewHolder();
	        	 convertView =inflater.inflate(R.layout.flow_menu_layout,null);
	        	 titleViewHolder.textView=(TextView)convertView.findViewById(R.id.textView);
	        	 titleViewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.orange));
	        	 titleViewHolder.textView.setText("奖赏规则");
	        	 break;
	         }
	         case 2:{
	        	 flowViewHolder=new FlowViewHolder();
	        	 convertView = this.inflater.inflate(R.layout.main_item_layout, null);
      		 	
	        	 flowViewHolder.tv_time=(TextView)convertView.findViewById(R.id.send_time);
	        	 flowViewHolder.imageView = (ImageView) convertView.findViewById(R.id.gridImageView);
	        	 
	        	 flowViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
	        	 flowViewHolder.tv_commend=(TextView)convertView.findViewById(R.id.message_display);
	        	 flowViewHolder.tv_sender=(TextView)convertView.findViewById(R.id.from_sb);
	        	 flowViewHolder.btn_follow = (Button)convertView.findViewById(R.id.btn_follow); 
	        	 flowViewHolder.btn_commend = (Button)convertView.findViewById(R.id.btn_commend); 
	        	 flowViewHolder.btn_praise = (Button)convertView.findViewById(R.id.btn_praise); 
        		 // The follow button is hidden once at inflation and never shown again, so
        		 // recycled photo views keep it hidden.
        		 flowViewHolder.btn_follow.setVisibility(View.GONE);
        		 flowViewHolder.tv_money=(TextView)convertView.findViewById(R.id.tv_money);
	        	 flowViewHolder.btn_money = (Button)convertView.findViewById(R.id.btn_money); 
      		 
	        	 convertView.setTag(flowViewHolder);
	        	 
	        	 break;
	         }
	         case 3:   
            	 ruleViewHolder=new RuleViewHolder();
            	 convertView =inflater.inflate(R.layout.reward_rules_item,null);
            	 ruleViewHolder.tv_Url=(TextView)convertView.findViewById(R.id.gotoHomepage);
            	 convertView.setTag(ruleViewHolder);
	        	 break;
	         }
		} 
	    else {
	    	// Title rows carry no holder, so only types 2 and 3 read a tag.
	    	if(type==2)
	    		flowViewHolder = (FlowViewHolder)convertView.getTag();
	    	else if(type==3)
	    		ruleViewHolder=(RuleViewHolder)convertView.getTag();
		}
	    
	    if(type==2){
	    	// Each key read here must be present with a non-null value, or toString throws.
	    	HashMap<String,Object> item=weekBestList.get(position-1);
	    	final String pic_id=item.get("pic_id").toString();
	    	final String picUrl=item.get("pic_url").toString();
	    	String str_time=item.get("take_time").toString();
	    	String str_message=item.get("message").toString();
	    	final String sender=item.get("sender").toString();
	    	final String sender_number=item.get("sender_number").toString();
	    	String collect_num=item.get("collect_num").toString();
	    	String praised=item.get("praised").toString();
	    	final String followed=item.get("followed").toString();
	    	

	    	flowViewHolder.tv_time.setText(str_time);
	    	
	    	final FlowViewHolder finalFlowViewHolder = flowViewHolder;
	    	boolean is_followed=false;
	    	if(sender.equals("demo_user")){
	    		Log.e("loading img"+sender, picUrl);
	    	}
	    	// The image is fetched, scaled to 400 by 300 and centre-cropped. The progress bar is
	    	// hidden whether loading succeeds or fails.
	    	Picasso.with(mContext).load(picUrl).resize(400,300).centerCrop().placeholder(R.color.grid_back).
	        error(R.drawable.fail_loading).into(flowViewHolder.imageView,new com.squareup.picasso.Callback() {
				
				@Override
				public void onSuccess() {
					finalFlowViewHolder.progressBar.setVisibility(View.GONE);
				}
				
				@Override
				public void onError() {
					finalFlowViewHolder.progressBar.setVisibility(View.GONE);
				}
			});
	    	// Returning true consumes the long press, so the plain click handler below does not
	    	// also open the picture.
	    	flowViewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {  
	            @Override  
	            public boolean onLongClick(View v) {  
	            	Logger.e("long", "click");
	            	currentIndex=position;
	            	callback.showActionSheet(position);
	                return true;  
	            }  
	        });
	    	flowViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					currentIndex=position;
					Logger.e("short", "click");
					viewWebPicture(position);
				}
			});
	    	
	    	if(str_message.length()>0){
	    		flowViewHolder.tv_commend.setVisibility(View.VISIBLE);
	    		flowViewHolder.tv_commend.setText(str_message);
	    	}
	    	else{
	    		flowViewHolder.tv_commend.setVisibility(View.GONE);
	    	}
	    	
	    	final String user_name;
	    	// An empty sender name is shown as a fixed anonymous label, and the same label is
	    	// passed to the sender page.
	    	if(sender.equals(""))
	    		user_name="佚名";
	    	else
	    		user_name=sender;
	    	finalFlowViewHolder.tv_sender.setText(FormatterTime.StringFormatter(user_name));
	    	flowViewHolder.tv_sender.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,ViewSbFlowsActivity.class);
					intent.putExtra("number", sender_number);
					intent.putExtra("name", user_name);
					intent.putExtra("followed", followed);
				    mContext.startActivity(intent);
				}
			});
	    	
	    	finalFlowViewHolder.btn_commend.setText(mContext.getString(R.string.icon_command)+" 悄悄话");
	        finalFlowViewHolder.btn_commend.setTypeface(iconfontFace);
        	// money must be stored as a String for this cast. "0" hides both the amount and its
        	// label; INVISIBLE keeps their space, so the row layout stays the same.
        	String money=(String) item.get("money");
	    	flowViewHolder.btn_money.setText(money+"元");
	    	if(!money.equals("0")){
	    		flowViewHolder.btn_money.setVisibility(View.VISIBLE);
	    		flowViewHolder.tv_money.setVisibility(View.VISIBLE);
	    	}else
	    	{
	    		flowViewHolder.btn_money.setVisibility(View.INVISIBLE);
	    		flowViewHolder.tv_money.setVisibility(View.INVISIBLE);
	    	}
	    	
	    	// A praised value of "0" shows the neutral colour; any other value shows orange.
	    	if(praised.equals("0")){
	    		flowViewHolder.btn_praise.setTextColor(mContext.getResources().getColor(R.color.no_state));
	    	}
	    	else{
	    		flowViewHolder.btn_praise.setTextColor(mContext.getResources().getColor(R.color.orange));
	    	}
	    		flowViewHolder.btn_praise.setText(mContext.getString(R.string.icon_praise)+" "+collect_num);
	    		
	    	    flowViewHolder.btn_praise.setTypeface(iconfontFace);
	        	
	        	flowViewHolder.btn_praise.setOnClickListener(new View.OnClickListener(){  
					@Override
					public void onClick(View view) {
						// ActionID and praisedItem are set before the request starts, so the
						// handler knows to bump this photo's count when the reply arrives.
						ActionID=1;
						currentIndex=position;
						praisedItem=getItem(position);
				        Logger.e("praise_id",pic_id);
						PraisePhoto praisePhoto=new PraisePhoto(pic_id,myNumber,myhandler);
				        praisePhoto.start();		
					}
			    });
	        	// The captured flag decides between follow and unfollow. Both paths set ActionID
	        	// and selectNumber for the handler.
	        	final boolean finalIs_followed = is_followed;
	        	flowViewHolder.btn_follow.setOnClickListener(new View.OnClickListener(){  
					@Override
					public void onClick(View view) {
						currentIndex=position;
						if(finalIs_followed)
							CancelFollowUser(sender_number);
						else
							FollowUser(sender_number);
					}
			    });
	        	
	        	flowViewHolder.btn_commend.setOnClickListener(new View.OnClickListener() {  
					@Override
					public void onClick(View v) {
						currentIndex=position;
						// Hands the photo id and the raw sender name, not the anonymous label, to
						// the host, which shows the message box.
						callback.showTextBox(pic_id,sender);
					}
				});
	        	
	        	flowViewHolder.btn_money.setOnClickListener(new View.OnClickListener() {  
						@Override
						public void onClick(View v) {
							UIToast.showToastLongTime(mContext, "联系[示例工作室]微信公众号领取奖金！");
					} 
		        });
	        	
	        	flowViewHolder.tv_money.setOnClickListener(new View.OnClickListener() {  
					@Override
					public void onClick(View v) {
						UIToast.showToastLongTime(mContext, "联系[示例工作室]微信公众号领取奖金！");
					} 
		        });
	        	
	    	}  
	    	else if(type==3){
	    		// The footer link opens the rewards page in whatever app handles ACTION_VIEW for
	    		// web addresses.
	    		ruleViewHolder.tv_Url.setOnClickListener(new View.OnClickListener() {  
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("http://www.rewards.example/");  
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						mContext.startActivity(it);   
					}
				});
	    	}
	      
		return convertView;
	}
	
	/**
	 * Returns an adapter position, not a list index.
	 */
	public int getSelectedIndex()
	{
		return currentIndex;
	}
	
	private void FollowUser(String followerNumber)
	{
		// Code 2 tells myhandler to mark this sender as followed when the request succeeds.
		ActionID=2;
		selectNumber=followerNumber;
		FollowUser follow=new FollowUser(myNumber,selectNumber,myhandler);
	    follow.start();		
	}
	
	private void CancelFollowUser(String followerNumber)
	{
		// Code 3 tells myhandler to clear the followed state when the request succeeds.
		ActionID=3;
		selectNumber=followerNumber;
		CancelFollowUser follow=new CancelFollowUser(myNumber,selectNumber,myhandler);
	    follow.start();		
	}
	
	private void viewWebPicture(int currentIndex){

		getItemViewType(currentIndex);
		
		// The argument is an adapter position, so subtracting one gives the list index; position 1
		// opens the first photo.
		HashMap<String,Object> item_map=weekBestList.get(currentIndex-1);
		String pic_id=(String) item_map.get("pic_id");
		String thu_path=(String) item_map.get("pic_url");
		String userNumber=(String) item_map.get("sender_number");
		String sender=(String) item_map.get("sender");
		String userName;
		if(sender.equals(""))
			userName="佚名";
		else
			userName=sender;
	
		Intent intent = new Intent();
		intent.setClass(mContext, ViewWebPictureActivity.class);
		intent.putExtra("url", thu_path);
		intent.putExtra("sender", userName);
		intent.putExtra("sender_number", userNumber);
		intent.putExtra("id", pic_id);
		// Both flags set to false mark the picture as opened from this popular list.
		intent.putExtra("from_flow", false);
		intent.putExtra("from_top", false);
		mContext.startActivity(intent);
	}
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the adapter. This lets request threads hand their results back to where views may be
	 * changed.
	 */
	private Handler myhandler=new Handler()  {
		public void handleMessage(Message msg) {
			Bundle b= msg.getData();

			// Each request thread puts its result under AppConstants.SOAP_RESPONSE in the message
			// bundle.
			GetResponse response = (GetResponse)b.get(AppConstants.SOAP_RESPONSE);
			
			switch(ActionID)
			{
				// ActionID 0 only shows a toast on failure; success needs no update.
				case 0:
					if(!response.success)
						UIToast.showToast(mContext, "发送失败", Gravity.CENTER, Toast.LENGTH_LONG);
					break;
				case 1:
					if(response.success)
					{
                        // praisedItem is the praised photo's own map, kept at the tap, so a tap on
                        // another row before this reply does not change which photo is updated.
						// collect_num must be a numeric string. The new count is written back as a
						// string, for example "7" becomes "8".
						int p_num=Integer.valueOf((String) praisedItem.get("collect_num"));
						p_num+=1;

						praisedItem.put("collect_num",""+p_num);
						praisedItem.put("praised", "1");
					
						String pic_id=praisedItem.get("pic_id").toString();
						// The new count is also saved to the popular-photo database, so a later
						// reload keeps it.
						flowHottestPhotobase.UpdatePraiseNumber(pic_id, p_num);
						notifyDataSetChanged();
					}
					break;
				case 2:
					if(response.success)
					{
						// The follow state is written to both the popular-photo and flow
						// databases. The list is then reloaded from the popular-photo database,
						// replacing the list given to setData, so every row by this sender shows
						// the change.
						flowHottestPhotobase.UpdateFollowState(selectNumber, true);
						
						FlowPhotobase flowPhotobase=new FlowPhotobase(mContext);
						flowPhotobase.UpdateFollowState(selectNumber, true);
						weekBestList=flowHottestPhotobase.GetAllImageItem();
						notifyDataSetChanged();
					}
					break;
				case 3:
					if(response.success)
					{
						// Same steps as a follow, with the followed state cleared.
						flowHottestPhotobase.UpdateFollowState(selectNumber, false);
						
						FlowPhotobase flowPhotobase=new FlowPhotobase(mContext);
						flowPhotobase.UpdateFollowState(selectNumber, false);
						weekBestList=flowHottestPhotobase.GetAllImageItem();
						notifyDataSetChanged();
					}
					break;
			}
		}
    };
}
