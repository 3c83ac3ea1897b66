/*
 * Lets the user pick how many of each role a new game table holds and asks the server to create
 * it. Roles are split into four groups, each with its own list, grid and adapter. Every adapter
 * reports changes through a callback that updates per-group summary strings and counts, the
 * confirm text and whether submit is enabled. Submit merges the four adapters' result maps,
 * confirms the player total, then posts the map as JSON together with two rule values held by the
 * god adapter. A recommended configuration can instead be fetched by player count from another
 * screen and written back into the lists in onActivityResult.
 */
package com.sytetec.werewolf.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.adapter.RoleGridViewAdapter;
import com.sytetec.werewolf.callback.QueryCallback;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.QueryModel;
import com.sytetec.werewolf.model.RecoConfigModel;
import com.sytetec.werewolf.utils.CommonUtils;
import com.sytetec.werewolf.utils.ViewUtils;
import com.sytetec.werewolf.widget.MeasuredGridView;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigActivity extends BaseActivity {

    /**
     * Endpoint that creates the room on the server; only sendCreateRequest calls it.
     */
    private static final String CREATE_TABLE_API = "http://www.game-server.example/lyingman/initialRoom";
    /**
     * Backing lists for the four grids. Each adapter is built over the same list instance, so
     * changing a QueryModel here and then notifying the adapter updates its grid.
     */
    private List<QueryModel> godList;
    private List<QueryModel> wolfList;
    private List<QueryModel> villagerList;
    private List<QueryModel> otherList;
    private MeasuredGridView godGridView;
    private MeasuredGridView wolfGridView;
    private MeasuredGridView villagerGridView;
    private MeasuredGridView otherGridView;
    private RoleGridViewAdapter godGridViewAdapter;
    private RoleGridViewAdapter wolfGridViewAdapter;
    private RoleGridViewAdapter villagerGridViewAdapter;
    private RoleGridViewAdapter otherGridViewAdapter;
    private Button submitBtn;
    private TextView confirmText;

    /**
     * Request code matched in onActivityResult for the recommended-configuration screen.
     */
    public static final int CONFIG_REQ_CODE = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
        this.setTitle("请输入配置");
    }

    private void initViews() {
        godGridView = (MeasuredGridView) findViewById(R.id.gold_gridview);
        wolfGridView = (MeasuredGridView) findViewById(R.id.wolf_gridview);
        otherGridView = (MeasuredGridView) findViewById(R.id.other_gridview);
        villagerGridView = (MeasuredGridView) findViewById(R.id.villager_gridview);
        submitBtn = (Button) findViewById(R.id.submit);
        confirmText = (TextView) findViewById(R.id.confirm_text);
        godList = new ArrayList<QueryModel>();
        wolfList = new ArrayList<QueryModel>();
        villagerList = new ArrayList<QueryModel>();
        otherList = new ArrayList<QueryModel>();
        // Each adapter gets its group's list and a group number, from 1 for the god list to 4 for
        // the other list.
        godGridViewAdapter = new RoleGridViewAdapter(ConfigActivity.this, godList, 1);
        wolfGridViewAdapter = new RoleGridViewAdapter(ConfigActivity.this, wolfList, 2);
        villagerGridViewAdapter = new RoleGridViewAdapter(ConfigActivity.this, villagerList, 3);
        otherGridViewAdapter = new RoleGridViewAdapter(ConfigActivity.this, otherList, 4);
        godGridView.setAdapter(godGridViewAdapter);
        wolfGridView.setAdapter(wolfGridViewAdapter);
        villagerGridView.setAdapter(villagerGridViewAdapter);
        otherGridView.setAdapter(otherGridViewAdapter);
        // The lists are filled only after the adapters exist, which is why setUpViews calls
        // notifyDataSetChanged after each group.
        setUpViews();
    }

    private void setUpViews() {
        // The lists hold eight god roles, three wolf roles, the villager and the wild child. A
        // recommended role outside these lists finds no model to update.
        godList.add(new QueryModel(WereWolfConstants.ROLE_PROPHET));
        godList.add(new QueryModel(WereWolfConstants.ROLE_WITCH));
        godList.add(new QueryModel(WereWolfConstants.ROLE_GUARD));
        godList.add(new QueryModel(WereWolfConstants.ROLE_IDIOT));
        godList.add(new QueryModel(WereWolfConstants.ROLE_HUNTER));
        godList.add(new QueryModel(WereWolfConstants.ROLE_BEAR));
        godList.add(new QueryModel(WereWolfConstants.ROLE_KNIGHT));
        godList.add(new QueryModel(WereWolfConstants.ROLE_ELDER));

        wolfList.add(new QueryModel(WereWolfConstants.ROLE_WOLF));
        wolfList.add(new QueryModel(WereWolfConstants.ROLE_WHITEWOLF));
        wolfList.add(new QueryModel(WereWolfConstants.ROLE_HIDEWOLF));

        villagerList.add(new QueryModel(WereWolfConstants.ROLE_VILLAGER));
        otherList.add(new QueryModel(WereWolfConstants.ROLE_WILDCHILD));

        // All four callbacks follow the same pattern. Each stores its group's summary and count,
        // rebuilds the combined summary from all four groups, and enables submit only when that
        // summary is non-empty. Groups that have not reported yet pass null strings to
        // CommonUtils.getStr.
        godGridViewAdapter.setRoleItemClickCallBack(new RoleGridViewAdapter.RoleItemClickCallBack() {

            @Override
            public void itemChange(String changeStr, int num) {
                godStr = changeStr;
                godNum = num;
                String convertStr = CommonUtils.getStr(godStr, wolfStr, villagerStr, otherStr);
                if (TextUtils.isEmpty(convertStr)) {
                    convertStr = "请选择配置";
                    submitBtn.setEnabled(false);
                } else {
                    submitBtn.setEnabled(true);
                }
                confirmText.setText(convertStr);
            }
        });
        godGridViewAdapter.notifyDataSetChanged();

        wolfGridViewAdapter.setRoleItemClickCallBack(new RoleGridViewAdapter.RoleItemClickCallBack() {

            @Override
            public void itemChange(String changeStr, int num) {
                wolfStr = changeStr;
                wolfNum = num;
                String convertStr = CommonUtils.getStr(godStr, wolfStr, villagerStr, otherStr);
                if (TextUtils.isEmpty(convertStr)) {
                    convertStr = "请选择配置";
                    submitBtn.setEnabled(false);
                } else {
                    submitBtn.setEnabled(true);
                }
                confirmText.setText(convertStr);
            }
        });
        wolfGridViewAdapter.notifyDataSetChanged();


        villagerGridViewAdapter.setRoleItemClickCallBack(new RoleGridViewAdapter.RoleItemClickCallBack() {

            @Override
            public void itemChange(String changeStr, int num) {
                villagerNum = num;
                villagerStr = changeStr;
                String convertStr = CommonUtils.getStr(godStr, wolfStr, villagerStr, otherStr);
                if (TextUtils.isEmpty(convertStr)) {
                    convertStr = "请选择配置";
                    submitBtn.setEnabled(false);
                } else {
                    submitBtn.setEnabled(true);
                }
                confirmText.setText(convertStr);
            }
        });
        villagerGridViewAdapter.notifyDataSetChanged();

        otherGridViewAdapter.setRoleItemClickCallBack(new RoleGridViewAdapter.RoleItemClickCallBack() {

            @Override
            public void itemChange(String changeStr, int num) {
                otherNum = num;
                otherStr = changeStr;
                String convertStr = CommonUtils.getStr(godStr, wolfStr, villagerStr, otherStr);
                if (TextUtils.isEmpty(convertStr)) {
                    convertStr = "请选择配置";
                    submitBtn.setEnabled(false);
                } else {
                    submitBtn.setEnabled(true);
                }
                confirmText.setText(convertStr);
            }
        });
        otherGridViewAdapter.notifyDataSetChanged();

        // Submit starts disabled until some group reports a non-empty summary.
        submitBtn.setEnabled(false);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other three maps are merged into the god adapter's map, so a role key in a
                // later group overwrites an equal key from an earlier one. godMap is final because
                // the confirm listener reads it.
                final Map<String, Integer> godMap = godGridViewAdapter.getResult();
                final Map<String, Integer> wolfMap = wolfGridViewAdapter.getResult();
                Map<String, Integer> villagerMap = villagerGridViewAdapter.getResult();
                Map<String, Integer> otherMap = otherGridViewAdapter.getResult();
                godMap.putAll(wolfMap);
                godMap.putAll(villagerMap);
                godMap.putAll(otherMap);
                // The title shows the sum of the four stored counts: e.g. 3 gods, 4 wolves, 4
                // villagers and 1 other give 12. The body is built from the merged map and the god
                // adapter's config map, and confirming sends the merged map as JSON.
                AlertDialog alertDialog = createCommonDialog("本局游戏共" + String.valueOf(godNum + villagerNum + wolfNum + otherNum) + "玩家", CommonUtils.configMapConvertToString(godMap, godGridViewAdapter.getConfigMap()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCreateRequest(new Gson().toJson(godMap));
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Latest summary string and role count reported by each group's adapter callback. They stay
     * null and 0 until that group first reports, and the player total on submit is the sum of the
     * four counts.
     */
    private String godStr;
    private String wolfStr;
    private String villagerStr;
    private String otherStr;
    private int godNum;
    private int wolfNum;
    private int villagerNum;
    private int otherNum;

    private void openTableActivity() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://table"));
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds Items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final EditText inputEditText;
        switch (item.getItemId()) {
            // The recommend item builds a padded layout holding a numeric field limited to three
            // characters, so at most 999 players can be typed.
            case R.id.action_recommond:
                final LinearLayout parentLinearLayout = new LinearLayout(ConfigActivity.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                parentLinearLayout.setPadding(ViewUtils.dip2px(ConfigActivity.this, 10), ViewUtils.dip2px(ConfigActivity.this, 5), ViewUtils.dip2px(ConfigActivity.this, 10), ViewUtils.dip2px(ConfigActivity.this, 5));
                parentLinearLayout.setLayoutParams(lp);
                inputEditText = new EditText(ConfigActivity.this);
                LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputEditText.setHint("请输入参与游戏的人数");
                inputEditText.setLayoutParams(textLp);
                parentLinearLayout.addView(inputEditText);
                AlertDialog alertDialog = createCommonDialog("推荐配置", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty entry only sets an error on the field. A non-empty one is
                        // passed as the string extra peopleNum to the configlist screen, whose
                        // result arrives in onActivityResult under CONFIG_REQ_CODE.
                        String inputNum = inputEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(inputNum)) {
                            inputEditText.setError(Html.fromHtml("<font color='#666664'>标签不能为空</font>"));
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("werewolf://configlist"));
                            intent.putExtra("peopleNum", inputNum);
                            startActivityForResult(intent, CONFIG_REQ_CODE);
                        }
                    }
                });
                alertDialog.setView(parentLinearLayout);
                alertDialog.show();
                break;
            default:
                break;
        }
        // Every item, including the recommend item, still reaches the base handler, which finishes
        // the activity for the home arrow.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as the user backing out, leave the current selection
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CONFIG_REQ_CODE:
                    // The chosen configuration comes back as a RecoConfigModel under the config
                    // extra.
                    RecoConfigModel recoConfigModel = (RecoConfigModel) data.getExtras().get("config");
                    Map<String, Integer> roleInfo = recoConfigModel.getRoleInfo();
                    // All four adapters are cleared before the recommendation is applied, so a
                    // role missing from roleInfo keeps whatever clearData left.
                    godGridViewAdapter.clearData();
                    wolfGridViewAdapter.clearData();
                    villagerGridViewAdapter.clearData();
                    otherGridViewAdapter.clearData();
                    Set<Map.Entry<String, Integer>> set = roleInfo.entrySet();
                    Iterator<Map.Entry<String, Integer>> it = set.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Integer> entry = it.next();
                        // Keys are role ids as decimal strings, and entries with a null count are
                        // skipped. An id is assigned to one group by isGod, isWolf, the villager
                        // id or the wild child id, and its count goes to the QueryModel in that
                        // group's list with the same id. Ids in no group, or with no matching
                        // model, are ignored.
                        if (entry.getValue() != null) {
                            if (WereWolfConstants.isGod(Integer.parseInt(entry.getKey()))) {
                                for (QueryModel queryModel : godList) {
                                    if (Integer.parseInt(entry.getKey()) == queryModel.getRoleId()) {
                                        queryModel.setRoleNum(entry.getValue());
                                    }
                                }
                            } else if (WereWolfConstants.isWolf(Integer.parseInt(entry.getKey()))) {
                                for (QueryModel queryModel : wolfList) {
                                    if (Integer.parseInt(entry.getKey()) == queryModel.getRoleId()) {
                                        queryModel.setRoleNum(entry.getValue());
                                    }
                                }
                            } else if (Integer.parseInt(entry.getKey()) == WereWolfConstants.ROLE_VILLAGER) {
                                for (QueryModel queryModel : villagerList) {
                                    if (Integer.parseInt(entry.getKey()) == queryModel.getRoleId()) {
                                        queryModel.setRoleNum(entry.getValue());
                                    }
                                }
                            } else if (Integer.parseInt(entry.getKey()) == WereWolfConstants.ROLE_WILDCHILD) {
                                for (QueryModel queryModel : otherList) {
                                    if (Integer.parseInt(entry.getKey()) == queryModel.getRoleId()) {
                                        queryModel.setRoleNum(entry.getValue());
                                    }
                                }
                            }
                        }
                    }
                    // Each adapter is refreshed and then has generalCallBackStr called on it, once
                    // per group.
                    godGridViewAdapter.notifyDataSetChanged();
                    godGridViewAdapter.generalCallBackStr();
                    wolfGridViewAdapter.notifyDataSetChanged();
                    wolfGridViewAdapter.generalCallBackStr();
                    villagerGridViewAdapter.notifyDataSetChanged();
                    villagerGridViewAdapter.generalCallBackStr();
                    otherGridViewAdapter.notifyDataSetChanged();
                    otherGridViewAdapter.generalCallBackStr();
                    // configInfo uses the same keys that sendCreateRequest writes: "1" for the god
                    // adapter's doubleMed value and "2" for its saveMySelf value. A missing key
                    // keeps its default of 2, e.g. {"1": 1} gives doubleRule 1 and selfRule 2.
                    // Other keys are ignored.
                    Map<String, Integer> configInfo = recoConfigModel.getConfigInfo();
                    Set<Map.Entry<String, Integer>> ruleSet = configInfo.entrySet();
                    int doubleRule = 2;
                    int selfRule = 2;
                    Iterator<Map.Entry<String, Integer>> ruleIt = ruleSet.iterator();
                    while (ruleIt.hasNext()) {
                        Map.Entry<String, Integer> entry = ruleIt.next();
                        if (Integer.valueOf(entry.getKey()) == 1) {
                            doubleRule = entry.getValue();
                        } else if (Integer.valueOf(entry.getKey()) == 2) {
                            selfRule = entry.getValue();
                        }
                    }
                    godGridViewAdapter.setDoubleMed(doubleRule);
                    godGridViewAdapter.setSaveMySelf(selfRule);
                    break;
            }
        }
    }

    /**
     * roleInfo is the JSON of the merged role map. The two rule values are read back from the god
     * adapter and sent as configInfo, e.g. {"1":2,"2":2}, along with the device id and the room
     * and table ids held in WereWolfConstants.
     */
    private void sendCreateRequest(String roleInfo) {
        // The progress dialog shown here is dismissed in both callbacks.
        showProgressDialog("请稍后...");
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("1", godGridViewAdapter.getDoubleMed());
        map.put("2", godGridViewAdapter.getSaveMySelf());
        RequestCall requestCall = OkHttpUtils.post().url(CREATE_TABLE_API).addParams("userId", getImeiId()).addParams("roomId", String.valueOf(WereWolfConstants.roomId)).addParams("tableId", String.valueOf(WereWolfConstants.tableNum)).addParams("roleInfo", roleInfo).addParams("configInfo", new Gson().toJson(map)).build();
        requestCall.execute(new QueryCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissDialog();
                Toast.makeText(ConfigActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(QueryModel response) {
                dismissDialog();
                // Any code other than SUCCESS shows the server's message and leaves the user on
                // this screen to retry; success opens the table screen and closes this one.
                if (response.getCode() != WereWolfConstants.SUCCESS) {
                    Toast.makeText(ConfigActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    openTableActivity();
                }
            }
        });
    }
}
