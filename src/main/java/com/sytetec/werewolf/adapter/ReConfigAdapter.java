/*
 * Fills grid cells with each role's picture and a label of its name, an "x" and its count, both
 * looked up by role id through WereWolfConstants. It reads the list it was given, so whoever owns
 * that list refills it and calls notifyDataSetChanged to refresh.
 */
package com.sytetec.werewolf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.QueryModel;

import java.util.List;

public class ReConfigAdapter extends WolfBaseAdapter<QueryModel> {

    public ReConfigAdapter(Context context, List<QueryModel> adapterData) {
        this.context = context;
        this.adapterData = adapterData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.reconfig_pic_item, parent, false);
        }
        // Set on every bind, including recycled views, so no cell acts as a tap target.
        convertView.setClickable(false);
        QueryModel queryModel = getItem(position);
        if (queryModel != null) {
            ImageView roleImageView = getAdapterView(convertView, R.id.role_image);
            TextView roleTextView = getAdapterView(convertView, R.id.role_text);
            roleImageView.setImageResource(WereWolfConstants.getImageByRoleId(queryModel.getRoleId()));
            // For a count of 2 the label reads the role name followed by x2.
            roleTextView.setText(WereWolfConstants.getNameByRoleId(queryModel.getRoleId())
                    + "x" + queryModel.getRoleNum());
        }

        return convertView;
    }
}
