/*
 * Draws a grid of numbered tags from which a tap picks exactly one. A tap, when enabled, calls
 * setChecked, which marks only that entry and redraws; the redraw then reports the checked entry
 * to TagCallBack while binding, so the callback fires from getView rather than from the tap
 * itself. The roleId passed in decides how the checked position is turned into the reported value.
 */
package com.sytetec.werewolf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.OprModel;
import com.sytetec.werewolf.widget.TagView;

import java.util.List;

/**
 * 操作面板GridViewAdapter
 *
 */
public class OperaGridViewAdapter extends WolfBaseAdapter<OprModel> {

    private TagCallBack tagCallBack;
    //是否可以点击
    private boolean isEnable = true;
    /**
     * Compared with WereWolfConstants.ROLE_WITCH in getView to choose how the checked position is
     * reported.
     */
    private int roleId;


    public interface TagCallBack {
        public void onClick(int position);
    }

    public OperaGridViewAdapter(Context context, List<OprModel> adapterData, int roleId) {
        this.context = context;
        this.adapterData = adapterData;
        this.roleId = roleId;
    }

    /**
     * When false, taps on tags are ignored and the current selection, along with what getView
     * reports for it, stays as it is.
     */
    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.operation_item, parent, false);
        }

        final OprModel oprModel = getItem(position);
        if (oprModel != null) {
            final TagView operationTag = getAdapterView(convertView, R.id.operation_tag);
            // For the witch, position 0 reports -1 and other positions report as is. Other roles
            // report position + 1, so position 3 gives 3 for the witch and 4 otherwise.
            if (oprModel.isChecked()) {
                // Because this runs on every bind, each redraw of a checked item calls the
                // callback again, for example after notifyDataSetChanged or when the view is
                // rebound.
                operationTag.setChecked(true);
                if (WereWolfConstants.ROLE_WITCH == roleId) {
                    if (tagCallBack != null) {
                        if (position == 0) {
                            tagCallBack.onClick(-1);
                        } else {
                            tagCallBack.onClick(position);
                        }
                    }
                } else {
                    if (tagCallBack != null) {
                        tagCallBack.onClick(position + 1);
                    }
                }
            } else {
                operationTag.setChecked(false);
            }
            operationTag.setText(oprModel.getNum());
            // The listener reads the index from this tag; it is rewritten on each bind so a reused
            // view reports the position it now shows.
            operationTag.setTag(position);
            operationTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnable) {
                        int position = (int) v.getTag();
                        setChecked(position);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Leaves exactly the given entry checked, or none when the index is outside the list. The
     * redraw it triggers is what reaches TagCallBack.
     */
    private void setChecked(int position) {
        for (int i = 0; i < adapterData.size(); i++) {
            if (i != position) {
                adapterData.get(i).setIsChecked(false);
            } else {
                adapterData.get(i).setIsChecked(true);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Unchecks every entry without notifying, so the grid keeps its old marks until it is next
     * redrawn and no callback is made; a null list is skipped.
     */
    public void clear(){
        if(adapterData!=null){
            for(OprModel model:adapterData){
                model.setIsChecked(false);
            }
        }
    }

    /**
     * A null callback skips the reporting in getView, while tags are still checked and drawn.
     */
    public void setTagCallBack(TagCallBack tagCallBack) {
        this.tagCallBack = tagCallBack;
    }
}
