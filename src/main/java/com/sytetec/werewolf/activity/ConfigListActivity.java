/*
 * Shows recommended game configurations fetched for a given player count and hands the one the
 * user taps back to the screen that started it. onCreate sets up the list over an empty backing
 * list, then reads the peopleNum extra and sends the request. The response callback fills that
 * list. The item click handler picks from it, sets RESULT_OK with the chosen model and closes. The
 * caller is expected to launch this screen for a result and to supply peopleNum.
 */
package com.sytetec.werewolf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.adapter.ConfigListAdapter;
import com.sytetec.werewolf.callback.ConfigListCallback;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.RecoConfigListModel;
import com.sytetec.werewolf.model.RecoConfigModel;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

public class ConfigListActivity extends BaseActivity{
    private static final String RECOMMEND_CONFIG_API = "http://www.werewolf-api.example/lyingman/recommendConfig";
    private RecyclerView mRecyclerView;
    private ConfigListAdapter mAdapter;
    private List<RecoConfigModel> mDatas;
    /**
     * The launching intent, kept so the click handler can send it back as the result, so it
     * returns with its original extras plus the chosen config.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configlist_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        intent = getIntent();
        mDatas = new ArrayList<>();
        mAdapter = new ConfigListAdapter(ConfigListActivity.this, mDatas);
        mAdapter.setItemOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the adapter tagging each item view with its Integer position; a
                // missing tag fails the unboxing here.
                int position = (int) v.getTag();
                RecoConfigModel mRecoConfigModel = mDatas.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("config", mRecoConfigModel);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.configlist_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        String peopleNum = intent.getStringExtra("peopleNum");
        sendRecommendConfigReq(peopleNum);
    }


    private void sendRecommendConfigReq(String peopleNum){
        showProgressDialog("请稍后...");
        RequestCall requestCall = OkHttpUtils.get().url(RECOMMEND_CONFIG_API)
                .addParams("userId", getImeiId())
                .addParams("peopleNum", peopleNum)
                .build();
        requestCall.execute(new ConfigListCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissDialog();
                Toast.makeText(ConfigListActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(RecoConfigListModel response) {
                dismissDialog();
                // Any code other than SUCCESS shows the server's message and leaves the list
                // unchanged.
                if(response.getCode() != WereWolfConstants.SUCCESS){
                    Toast.makeText(ConfigListActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // Appends to the list that was handed to the adapter, so the refresh below
                    // depends on the adapter reading that same list; a repeated request would add
                    // to earlier results rather than replace them.
                    mDatas.addAll(response.getRecommendConfig());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
