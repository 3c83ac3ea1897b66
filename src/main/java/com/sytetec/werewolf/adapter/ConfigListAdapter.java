/*
 * Shows a scrolling list of saved role setups: each row gets a title, a nested grid of role counts
 * and, only when the setup includes the witch, a line of witch rules. onBindViewHolder turns the
 * row's role map into a list through CommonUtils.rolesConvert and pours it into the list owned by
 * that row's holder, whose ReConfigAdapter reads the same list object and is then told to redraw.
 * Taps on a row's layout go to the one listener given through setItemOnClickListener, which reads
 * the row index back from the view tag.
 */
package com.sytetec.werewolf.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.model.QueryModel;
import com.sytetec.werewolf.model.RecoConfigItemModel;
import com.sytetec.werewolf.model.RecoConfigModel;
import com.sytetec.werewolf.utils.CommonUtils;
import com.sytetec.werewolf.widget.MeasuredGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigListAdapter extends RecyclerView.Adapter<ConfigListAdapter.MyViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied; getItemCount reads its size on each call, so whoever changes
     * this list must notify the adapter.
     */
    private List<RecoConfigModel> mDatas;
    /**
     * Shared by every row and null until setItemOnClickListener is called; rows bound while it is
     * null get neither a tag nor a click listener, so it should be set before the list is shown.
     */
    private View.OnClickListener itemOnClickListener;

    public ConfigListAdapter(Context context, List<RecoConfigModel> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(
                R.layout.configlist_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.nameTextView.setText(mDatas.get(position).getTitle());
        Map<String, Integer> roleInfo = mDatas.get(position).getRoleInfo();
        RecoConfigItemModel recoConfigItemModel = CommonUtils.rolesConvert(roleInfo);
        // The holder's list is cleared and refilled in place rather than replaced, because the
        // nested ReConfigAdapter was built around this exact list object; without the clear, a
        // recycled holder would keep the previous row's roles.
        holder.reConfigList.clear();
        holder.reConfigList.addAll(recoConfigItemModel.getList());
        holder.reConfigAdapter.notifyDataSetChanged();

        // The else branch matters for recycling: a holder that showed witch rules for an earlier
        // row must hide them again.
        if (recoConfigItemModel.isHaveWitch()) {
            holder.ruleTextView.setVisibility(View.VISIBLE);
            Map<String, Integer> configInfo = mDatas.get(position).getConfigInfo();
            holder.ruleTextView.setText(CommonUtils.configWitchToString(configInfo));
        } else {
            holder.ruleTextView.setVisibility(View.GONE);
        }

        if (itemOnClickListener != null) {
            // The row index travels in the tag so one shared listener can tell rows apart; it is
            // the position at the time of binding.
            holder.reConfigLayout.setTag(position);
            holder.reConfigLayout.setOnClickListener(itemOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Each holder owns its own list and nested adapter, created once when the holder is built and
     * reused on every later bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView, ruleTextView;
        LinearLayout reConfigLayout;
        MeasuredGridView measuredGridView;
        List<QueryModel> reConfigList;
        ReConfigAdapter reConfigAdapter;

        public MyViewHolder(View view) {
            super(view);
            nameTextView = (TextView) view.findViewById(R.id.reconfig_text);
            ruleTextView = (TextView) view.findViewById(R.id.rerule_text);
            reConfigLayout = (LinearLayout) view.findViewById(R.id.reconfig_layout);
            // Returning false leaves the touch unconsumed, so the click listener set on this
            // layout in onBindViewHolder still runs.
            reConfigLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            measuredGridView = (MeasuredGridView) view.findViewById(R.id.reconfig_gridview);
            // The nested grid is set not clickable; a row's clicks are wired to reConfigLayout in
            // onBindViewHolder instead.
            measuredGridView.setConfigEnabled(false);
            measuredGridView.setClickable(false);
            reConfigList = new ArrayList<>();
            reConfigAdapter = new ReConfigAdapter(context, reConfigList);
            measuredGridView.setAdapter(reConfigAdapter);
        }
    }

    public void setItemOnClickListener(View.OnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }
}
