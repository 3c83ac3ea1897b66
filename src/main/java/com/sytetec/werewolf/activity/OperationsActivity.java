/*
 * Runs one night action for the player's role. It builds a grid of seat numbers plus role-specific
 * skip entries, records the tapped choice, and posts it to a game-server endpoint for that role.
 * initViews reads the intent extras and wires the grid's tag callback, which writes chooseNum and
 * the confirmation text. setUpViews then fills adapterData, so the adapter is created over an
 * empty list that grows afterwards. The role button dispatches on WereWolfConstants.roleId to one
 * send method, which shows a progress dialog, sends chooseNum as target, and on a success code
 * returns RESULT_OK to the caller and finishes.
 */
package com.sytetec.werewolf.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.adapter.OperaGridViewAdapter;
import com.sytetec.werewolf.callback.RoleOperationsCallback;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.OprModel;
import com.sytetec.werewolf.model.RoleOperationsModel;
import com.sytetec.werewolf.widget.EnableRadioGroup;
import com.sytetec.werewolf.widget.MeasuredGridView;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

public class OperationsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each role posts to its own endpoint, and every request carries userId, roomId, a fixed round
     * of "1" and target.
     */
    private static final String WOLFACTION_API = "http://game-server.example/lyingman/wolfKill";
    private static final String SEERACTION_API = "http://game-server.example/lyingman/seerAction";
    private static final String WITCHACTION_API = "http://game-server.example/lyingman/witchAction";
    private static final String GUARDACTION_API = "http://game-server.example/lyingman/guardAction";
    private static final String CHILDACTION_API = "http://game-server.example/lyingman/feralChildAction";

    /**
     * Seat count from the "totalAmount" extra; the grid gets one numbered entry per seat, 1
     * through playerNum.
     */
    private int playerNum;
    /**
     * Selected seat sent as the request's target. -1 stands for no target or a skip entry, and it
     * is also what goes out if the button is pressed before any tap.
     */
    private int chooseNum = -1;

    private TextView confirmTextView;

    private MeasuredGridView operationGv;
    private List<OprModel> adapterData;
    private OperaGridViewAdapter operationGvAdapter;

    private Button roleBtn;
    private TextView witchText;
    private TextView roleTextView;
    /**
     * Witch settings from the intent. witchConfig1 equal to 2 makes saving lock the grid, and
     * witchConfig2 equal to 2 blocks the radio group when the reported victim is the witch's own
     * seat.
     */
    private int witchConfig1;
    private int witchConfig2;
    /**
     * Sent as the "antidote" parameter: "1" once the save button is checked, "0" otherwise. It is
     * also passed to getWitchTarget to build the confirmation text.
     */
    private String antidote = "0";
    private EnableRadioGroup witchRadio;
    private RelativeLayout witchRelaLayout;
    /**
     * Seat from the "target" extra, shown to the witch through getWitchResult; it must be above 0
     * for the radio group to be usable.
     */
    private int target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operation_activity);
        initViews();
    }

    private void initViews() {
        // For the witch this title is replaced in setUpViews.
        setTitle(WereWolfConstants.getNameByRoleId(WereWolfConstants.roleId));
        playerNum = getIntent().getIntExtra("totalAmount", 0);
        target = getIntent().getIntExtra("target", 0);
        witchConfig1 = getIntent().getIntExtra("witchConfig1", 0);
        witchConfig2 = getIntent().getIntExtra("witchConfig2", 0);
        witchRelaLayout = (RelativeLayout) findViewById(R.id.witch_relalayout);
        witchText = (TextView) findViewById(R.id.witch_textview);
        witchRadio = (EnableRadioGroup) findViewById(R.id.witch_radiogroup);
        operationGv = (MeasuredGridView) findViewById(R.id.operation_gridview);
        roleBtn = (Button) findViewById(R.id.role_btn);
        roleTextView = (TextView) findViewById(R.id.role_text);
        confirmTextView = (TextView) findViewById(R.id.confirm_text);
        // The adapter holds this same list object, so entries added later in setUpViews show up
        // after notifyDataSetChanged.
        adapterData = new ArrayList<>();
        operationGvAdapter = new OperaGridViewAdapter(this, adapterData, WereWolfConstants.roleId);
        operationGv.setAdapter(operationGvAdapter);
        operationGvAdapter.setTagCallBack(new OperaGridViewAdapter.TagCallBack() {
            @Override
            public void onClick(int resultPosition) {
                // The raw position is stored first; the wolf and guard cases below may rewrite it
                // to -1.
                chooseNum = resultPosition;
                // Every tap re-enables the button, and the wild child case may disable it again.
                roleBtn.setEnabled(true);
                // Each branch rewrites confirmTextView so the player sees what the button will
                // send.
                switch (WereWolfConstants.roleId) {
                    case WereWolfConstants.ROLE_WOLF:
                    case WereWolfConstants.ROLE_WHITEWOLF:
                        // Example: with 8 players the wolf list holds 9 entries, so a reported 9
                        // or -1 becomes -1 and the text announces an empty kill.
                        if (chooseNum == -1 || chooseNum == adapterData.size()) {
                            chooseNum = -1;
                            confirmTextView.setText("您今晚要空刀");
                        } else {
                            confirmTextView.setText("您今晚要猎杀的是 " + chooseNum + " 号玩家");
                        }
                        break;
                    case WereWolfConstants.ROLE_WITCH:
                        // Picking one's own seat only warns here. The pick is kept and the button
                        // stays enabled, unlike the wild child case below, which blocks it.
                        if (resultPosition == WereWolfConstants.tableNum) {
                            Toast.makeText(OperationsActivity.this, "友情提示," +
                                    "不要选择自己为毒杀对象.", Toast.LENGTH_SHORT).show();
                        }
                        // The text depends on both the antidote choice and the pick, so it is
                        // rebuilt on every tap as well as on every radio change.
                        confirmTextView.setText(WereWolfConstants.getWitchTarget(antidote, chooseNum));
                        break;
                    case WereWolfConstants.ROLE_PROPHET:
                        if (resultPosition == WereWolfConstants.tableNum) {
                            Toast.makeText(OperationsActivity.this, "友情提示," +
                                    "不要选择自己为验人对象.", Toast.LENGTH_SHORT).show();
                        }
                        confirmTextView.setText("您今晚验的是 " + chooseNum + " 号玩家");
                        break;
                    case WereWolfConstants.ROLE_WILDCHILD:
                        // Picking one's own seat disables the button until another seat is tapped,
                        // so that pick can't be submitted.
                        if (resultPosition == WereWolfConstants.tableNum) {
                            confirmTextView.setText("不要选择自己为偶像.");
                            roleBtn.setEnabled(false);
                        } else {
                            confirmTextView.setText("您选择的偶像是 " + chooseNum + " 号玩家");
                            roleBtn.setEnabled(true);
                        }
                        break;
                    case WereWolfConstants.ROLE_GUARD:
                        // Same rule as for wolves, with 空守 as the trailing entry: a value equal to
                        // the list size or -1 is sent as -1.
                        if (chooseNum == -1 || chooseNum == adapterData.size()) {
                            chooseNum = -1;
                            confirmTextView.setText("您今晚空守");
                        } else {
                            confirmTextView.setText("您今晚要守护的是 " + chooseNum + " 号玩家");
                        }
                        break;
                }
            }
        });
        setUpViews();
    }

    private void setUpViews() {
        // Only roles that isWolf accepts get the up button in the action bar.
        if (WereWolfConstants.isWolf(WereWolfConstants.roleId)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if(WereWolfConstants.roleId == WereWolfConstants.ROLE_WITCH){
            setTitle(WereWolfConstants.getWitchStr(witchConfig1,witchConfig2));
            // This is the only place the button is enabled before a grid tap, so the witch can
            // submit a save or a pass with chooseNum still -1.
            roleBtn.setEnabled(true);
            witchRelaLayout.setVisibility(View.VISIBLE);
            witchText.setText(WereWolfConstants.getWitchResult(target));
            // Example: target 3 with tableNum 5 enables the choice. Target 0, or target 5 with
            // tableNum 5 and witchConfig2 of 2, leaves it disabled, so antidote stays "0".
            if(target>0&&!(target==WereWolfConstants.tableNum&&witchConfig2==2)){
                witchRadio.setEnabled(true);
                witchRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        switch (radioGroup.getCheckedRadioButtonId()){
                            case R.id.save:
                                antidote = "1";
                                // With witchConfig1 of 2, saving locks the grid and checks the
                                // first entry. That entry is the "不毒" item added for the witch in
                                // setUpViews, so the list must already be filled when this runs.
                                // chooseNum is not set here: the grid's redraw reports the checked
                                // "不毒" entry as -1 through the tag callback.
                                if(witchConfig1==2){
                                    // Disabling both the GridView and the adapter stops new picks
                                    // while saving is chosen.
                                    operationGv.setEnabled(false);
                                    operationGvAdapter.setIsEnable(false);
                                    operationGvAdapter.clear();
                                    adapterData.get(0).setIsChecked(true);
                                    operationGvAdapter.notifyDataSetChanged();
                                }
                                confirmTextView.setText(WereWolfConstants.getWitchTarget(antidote, chooseNum));
                                break;
                            case R.id.notsave:
                                antidote = "0";
                                // Choosing not to save unlocks the grid again, but it leaves
                                // chooseNum and any checked entry as they were.
                                operationGv.setEnabled(true);
                                operationGvAdapter.setIsEnable(true);
                                operationGvAdapter.notifyDataSetChanged();
                                confirmTextView.setText(WereWolfConstants.getWitchTarget(antidote, chooseNum));
                                break;
                        }
                    }
                });
            }else{
                witchRadio.setEnabled(false);
            }
        }

        // Labels are set per role; any other roleId keeps the layout's labels, and its button
        // click reaches no send method.
        roleBtn.setOnClickListener(this);
        switch (WereWolfConstants.roleId) {
            case WereWolfConstants.ROLE_WITCH:
                roleTextView.setText("毒 杀");
                roleBtn.setText("救人毒人");
                break;
            case WereWolfConstants.ROLE_WOLF:
            case WereWolfConstants.ROLE_WHITEWOLF:
                roleBtn.setText("猎 杀");
                roleTextView.setText("猎 杀");
                break;
            case WereWolfConstants.ROLE_GUARD:
                roleBtn.setText("守 护");
                roleTextView.setText("守 护");
                break;
            case WereWolfConstants.ROLE_PROPHET:
                roleBtn.setText("验 人");
                roleTextView.setText("验 人");
                break;
            case WereWolfConstants.ROLE_WILDCHILD:
                roleTextView.setText("选择榜样");
                roleBtn.setText("选择榜样");
                break;
        }
        // Grid order matters for the index checks. The witch gets 不毒 at index 0, then seats 1
        // through playerNum follow, then a trailing skip entry for wolves (空刀) or the guard (空守).
        if (WereWolfConstants.ROLE_WITCH == WereWolfConstants.roleId) {
            adapterData.add(new OprModel("不毒"));
        }
        for (int i = 1; i < playerNum + 1; i++)
            adapterData.add(new OprModel(String.valueOf(i)));
        if (WereWolfConstants.isWolf(WereWolfConstants.roleId)){
            adapterData.add(new OprModel("空刀"));
        }
        if (WereWolfConstants.roleId == WereWolfConstants.ROLE_GUARD) {
            adapterData.add(new OprModel("空守"));
        }
        operationGvAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only the role button is handled, and the click goes to the send method for the current
        // roleId.
        switch (view.getId()) {
            case R.id.role_btn:
            switch (WereWolfConstants.roleId) {
                case WereWolfConstants.ROLE_WITCH:
                    sendWitchRequest();
                    break;
                case WereWolfConstants.ROLE_WOLF:
                case WereWolfConstants.ROLE_WHITEWOLF:
                    sendKillRequest();
                    break;
                case WereWolfConstants.ROLE_WILDCHILD:
                    sendWildChildRequest();
                    break;
                case WereWolfConstants.ROLE_GUARD:
                    sendGuardRequest();
                    break;
                case WereWolfConstants.ROLE_PROPHET:
                    sendSeerRequest();
                    break;
            }
            break;
        }
    }
    private void sendKillRequest() {
        // the last grid item is the "skip kill" option
        if (chooseNum == adapterData.size())
            chooseNum = -1;
        // The progress dialog is dismissed in both onError and onResponse, so every outcome closes
        // it before a toast or finish.
        showProgressDialog("请稍后...");
        RequestCall requestCall = OkHttpUtils.post().url(WOLFACTION_API)
                .addParams("userId", getImeiId())
                .addParams("roomId", String.valueOf(WereWolfConstants.roomId))
                .addParams("round", "1")
                .addParams("target", String.valueOf(chooseNum)).build();
        requestCall.execute(new RoleOperationsCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // A network failure keeps the screen open with chooseNum unchanged, so pressing
                // the button again resends the same pick.
                dismissDialog();
                Toast.makeText(OperationsActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(RoleOperationsModel response) {
                dismissDialog();
                // A non-success code keeps the screen open with the server's message so the player
                // can choose again. On success, RESULT_OK goes back to the launching screen.
                if (response.getCode() != WereWolfConstants.SUCCESS)
                    Toast.makeText(OperationsActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
    private void sendSeerRequest(){
        showProgressDialog("请稍后...");
        RequestCall requestCall = OkHttpUtils.post().url(SEERACTION_API)
                .addParams("userId", getImeiId())
                .addParams("roomId", String.valueOf(WereWolfConstants.roomId))
                .addParams("round", "1")
                .addParams("target", String.valueOf(chooseNum)).build();
        requestCall.execute(new RoleOperationsCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissDialog();
                Toast.makeText(OperationsActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(RoleOperationsModel response) {
                dismissDialog();
                if (response.getCode() != WereWolfConstants.SUCCESS)
                    Toast.makeText(OperationsActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                else{
                    // The seer's check result comes back in getResult and is shown as the dialog
                    // title; the screen only closes once the player confirms it.
                    AlertDialog alertDialog = new AlertDialog.Builder(OperationsActivity.this)
                            .setTitle(response.getResult())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            })
                            .create();
                    alertDialog.show();
                }
            }
        });
    }
    private void sendWildChildRequest() {
        showProgressDialog("请稍后...");
        RequestCall requestCall = OkHttpUtils.post().url(CHILDACTION_API)
                .addParams("userId", getImeiId())
                .addParams("roomId", String.valueOf(WereWolfConstants.roomId))
                .addParams("round", "1")
                .addParams("target", String.valueOf(chooseNum)).build();
        requestCall.execute(new RoleOperationsCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissDialog();
                Toast.makeText(OperationsActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(RoleOperationsModel response) {
                dismissDialog();
                // A null response only dismisses the progress dialog, leaving the screen open with
                // no message.
                if(response!=null){
                if (response.getCode() != WereWolfConstants.SUCCESS)
                    Toast.makeText(OperationsActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                else {
                    setResult(RESULT_OK);
                    finish();
                }
                }
            }
        });
    }

    private void sendWitchRequest() {
        showProgressDialog("请稍后...");
        RequestCall requestCall = OkHttpUtils.post().url(WITCHACTION_API)
                .addParams("userId", getImeiId())
                .addParams("roomId", String.valueOf(WereWolfConstants.roomId))
                .addParams("round", "1")
                .addParams("antidote", antidote)
                .addParams("target", String.valueOf(chooseNum)).build();
        requestCall.execute(new RoleOperationsCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissDialog();
                Toast.makeText(OperationsActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(RoleOperationsModel response) {
                dismissDialog();
                if (response.getCode() != WereWolfConstants.SUCCESS)
                    Toast.makeText(OperationsActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void sendGuardRequest() {
        showProgressDialog("请稍后...");
        // The parameters come in a different order than in the other requests, but the same form
        // fields are sent.
        RequestCall requestCall = OkHttpUtils.post().url(GUARDACTION_API)
                .addParams("userId", getImeiId())
                .addParams("roomId", String.valueOf(WereWolfConstants.roomId))
                .addParams("target", String.valueOf(chooseNum))
                .addParams("round", "1").build();
        requestCall.execute(new RoleOperationsCallback() {
            @Override
            public void onError(Request request, Exception e) {
                dismissDialog();
                Toast.makeText(OperationsActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(RoleOperationsModel response) {
                dismissDialog();
                if (response.getCode() != WereWolfConstants.SUCCESS)
                    Toast.makeText(OperationsActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
