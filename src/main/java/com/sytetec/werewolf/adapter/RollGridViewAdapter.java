/*
 * Draws numbered tags where any number can be checked at once: each tap flips the tapped entry's
 * checked flag and its tag together, without redrawing the grid or notifying anyone. Callers read
 * the choices back from the OprModel list they passed in.
 */
package com.sytetec.werewolf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.model.OprModel;
import com.sytetec.werewolf.widget.TagView;

import java.util.List;

/**
 * 可多选的编号GridViewAdapter
 *
 */
public class RollGridViewAdapter extends WolfBaseAdapter<OprModel> {


    public RollGridViewAdapter(Context context, List<OprModel> adapterData) {
        this.context = context;
        this.adapterData = adapterData;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.operation_item, parent, false);
        }
        final OprModel oprModel = getItem(position);

        if (oprModel != null) {
            final TagView operationTag = getAdapterView(convertView, R.id.operation_tag);
            // The checked state is re-read from the model on each bind, so a reused view shows its
            // current item's flag.
            operationTag.setChecked(oprModel.isChecked());
            operationTag.setText(oprModel.getNum());
            operationTag.setTag(position);
            operationTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view and the model are flipped together in place; no
                    // notifyDataSetChanged is needed because only this tag changes.
                    if (oprModel.isChecked()) {
                        operationTag.setChecked(false);
                        oprModel.setIsChecked(false);
                    } else {
                        operationTag.setChecked(true);
                        oprModel.setIsChecked(true);
                    }
                }
            });
        }
        return convertView;
    }
}
