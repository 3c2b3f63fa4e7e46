/*
 * Lists the friends stored in ImportListBase, each with a check box, for picking who receives a
 * photo. The constructor loads the table and gives every friend the same starting "checked" value.
 * addData appends extra entries with that value. Each box writes its state back into its own map,
 * and getSender collects the maps whose "checked" is true.
 */
package com.evriza.photoflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evriza.photoflow.R;
import com.evriza.photoflow.db.ImportListBase;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's friends from the local friend table, each with a check box; the checked ones are the
 * receivers of a photo.
 */
public class ListUserAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String machineId;
    private String myNumber;
    /** Maps with "user_name", "user_number" and "checked" (Boolean). */
    private ArrayList<HashMap<String, Object>> userList;
    /**
     * The starting check state, kept so that entries added later through addData begin the same
     * way as the loaded ones.
     */
    private boolean checkedAtStart;

    /**
     * The friend table is read once here, so a friend added to the table later appears only
     * through addData or a new adapter.
     */
    public ListUserAdapter(Context context, String androidId, boolean checked, String myNumber) {
        this.inflater = LayoutInflater.from(context);
        this.machineId = androidId;
        this.myNumber = myNumber;
        this.checkedAtStart = checked;
        userList = new ImportListBase(context).GetFriendList();
        for (HashMap<String, Object> user : userList) {
            user.put("checked", checked);
        }
    }

    /**
     * The new entry goes at the end of the list; the caller refreshes the view.
     */
    public void addData(String name, String number) {
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("user_name", name);
        user.put("user_number", number);
        user.put("checked", checkedAtStart);
        userList.add(user);
    }

    /** The checked users. */
    public ArrayList<HashMap<String, Object>> getSender() {
        ArrayList<HashMap<String, Object>> sender = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> user : userList) {
            // Every map carries "checked" as a Boolean from the constructor or addData, so this
            // unboxing gets a value.
            if ((Boolean) user.get("checked")) {
                sender.add(user);
            }
        }
        return sender;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_user_item, null);
        }
        final HashMap<String, Object> user = userList.get(position);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.chx_user);
        TextView tv_number = (TextView) convertView.findViewById(R.id.tv_number);
        // A recycled view still holds the previous row's listener, and clearing it first keeps
        // setChecked from writing this row's state into that other row's map.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText((String) user.get("user_name"));
        checkBox.setChecked((Boolean) user.get("checked"));
        tv_number.setText((String) user.get("user_number"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                user.put("checked", isChecked);
            }
        });
        return convertView;
    }
}
