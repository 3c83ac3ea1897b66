/*
 * Lets a user build a role setup for one group of roles: each cell shows a role's picture, name
 * and count, and a tap changes that role's count in its model. Most roles toggle between 0 and 1
 * straight from the shown text, the wolf and villager open a typed-number dialog, and the witch
 * opens a rules dialog whose check boxes also set saveMySelf and doubleMed. After each change
 * generalCallBackStr sums the counts and reports a label to RoleItemClickCallBack. getResult and
 * getConfigMap then hand the role counts and the witch rules out as string-keyed maps.
 */
package com.sytetec.werewolf.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.constant.WereWolfConstants;
import com.sytetec.werewolf.model.QueryModel;
import com.sytetec.werewolf.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * type is fixed at construction and only picks the suffix of the total label; a value other than 1
 * to 4 makes a non-zero total report nothing.
 */
public class RoleGridViewAdapter extends WolfBaseAdapter<QueryModel> {

    //夜晚神灵 1  狼2  白天平民3  其他4
    private int type;

    //保自己 1可以   2不可以
    private int saveMySelf = 2;

    //同守同救 1可以   2不可以
    private int doubleMed = 2;

    /**
     * Built lazily on the first tap and reused afterwards. Each dialog stays bound to the QueryModel
     * it was created with and redraws the grid, so the label of whichever view now shows that model
     * follows.
     */
    private AlertDialog wolfDialog;
    private AlertDialog witchDialog;
    private AlertDialog villagerDialog;
    /**
     * Receives the label and total after each change; while it is null, changes are not reported.
     */
    private RoleItemClickCallBack roleItemClickCallBack;

    /**
     * The list is kept by reference, so getResult, clearData and the totals all work on the same
     * models the grid draws.
     */
    public RoleGridViewAdapter(Context context, List<QueryModel> adapterData, int type) {
        this.context = context;
        this.adapterData = adapterData;
        this.type = type;
    }

    /**
     * itemChange gets an empty label and 0 when no role is counted, otherwise the total with a
     * group suffix.
     */
    public interface RoleItemClickCallBack {
        public void itemChange(String text, int num);
    }

    /**
     * Picture, name and count are bound from the model on every call, so any redraw shows the
     * current counts.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.table_param_role_item, parent, false);
        }

        // The listener built below captures this model and this view's count text and is replaced
        // on each bind, so a reused view always acts on the item it currently shows.
        final QueryModel queryModel = getItem(position);
        if (queryModel != null) {
            LinearLayout roleItemLayout = getAdapterView(convertView, R.id.role_item_ll);
            final TextView numTextView = getAdapterView(convertView, R.id.role_num);
            ImageView roleImageView = getAdapterView(convertView, R.id.role_image);
            TextView roleTextView = getAdapterView(convertView, R.id.role_text);
            roleImageView.setImageResource(WereWolfConstants.getImageByRoleId(queryModel.getRoleId()));
            roleTextView.setText(WereWolfConstants.getNameByRoleId(queryModel.getRoleId()));
            numTextView.setText(String.valueOf(queryModel.getRoleNum()));

            roleItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wolf and the villager ask for a typed count, and the witch opens the rules
                    // dialog, which sets 1 or 0. The other roles toggle between 0 and 1; any other
                    // id does nothing.
                    switch (queryModel.getRoleId()) {
                        case WereWolfConstants.ROLE_WOLF:
                            if (wolfDialog == null) {
                                // Built with this cell's model on the first wolf tap; later wolf
                                // taps show this same dialog object, so its field keeps what was
                                // last typed.
                                wolfDialog = createNumDialog("输入狼人数量", WereWolfConstants.ROLE_WOLF, queryModel);
                            }
                            wolfDialog.show();
                            break;
                        case WereWolfConstants.ROLE_WITCH:
                            if (witchDialog == null) {
                                witchDialog = createLawDialog(WereWolfConstants.ROLE_WITCH, queryModel);
                            }
                            witchDialog.show();
                            break;
                        case WereWolfConstants.ROLE_PROPHET:
                            // Both the new count and the new text are derived from the text before
                            // it changes, so they stay in step: text "0" gives count 1 and shows
                            // "1", anything else gives count 0 and shows "0".
                            queryModel.setRoleNum(numTextView.getText().equals("0") ? 1 : 0);
                            if (numTextView.getText().equals("0")) {
                                numTextView.setText("1");
                            } else {
                                numTextView.setText("0");
                            }
                            // Only the tapped cell's text was changed, with no
                            // notifyDataSetChanged; the total is recomputed from the models.
                            RoleGridViewAdapter.this.generalCallBackStr();
                            break;
                        case WereWolfConstants.ROLE_GUARD:
                            queryModel.setRoleNum(numTextView.getText().equals("0") ? 1 : 0);
                            if (numTextView.getText().equals("0")) {
                                numTextView.setText("1");
                            } else {
                                numTextView.setText("0");
                            }
                            RoleGridViewAdapter.this.generalCallBackStr();
                            break;
                        case WereWolfConstants.ROLE_VILLAGER:
                            // Same lazy pattern as the wolf dialog, with its own dialog object and
                            // hint.
                            if (villagerDialog == null) {
                                villagerDialog = createNumDialog("输入村民数量", WereWolfConstants.ROLE_VILLAGER, queryModel);
                            }
                            villagerDialog.show();
                            break;
                        case WereWolfConstants.ROLE_BEAR:
                            queryModel.setRoleNum(numTextView.getText().equals("0") ? 1 : 0);
                            if (numTextView.getText().equals("0")) {
                                numTextView.setText("1");
                            } else {
                                numTextView.setText("0");
                            }
                            RoleGridViewAdapter.this.generalCallBackStr();
                            break;
                        case WereWolfConstants.ROLE_HIDEWOLF:
                            queryModel.setRoleNum(numTextView.getText().equals("0") ? 1 : 0);
                            if (numTextView.getText().equals("0")) {
                                numTextView.setText("1");
                            } else {
                                numTextView.setText("0");
                            }
                            RoleGridViewAdapter.this.generalCallBackStr();
                            break;
                        case WereWolfConstants.ROLE_KNIGHT:
                            queryModel.setRoleNum(numTextView.getText().equals("0") ? 1 : 0);
                            if (numTextView.getText().equals("0")) {
                                numTextView.setText("1");
                            } else {
                                numTextView.setText("0");
                            }
                            RoleGridViewAdapter.this.generalCallBackStr();
                            break;
                        case WereWolfConstants.ROLE_HUNTER:
                            queryModel.setRoleNum(numTextView.getText().equals("0") ? 1 : 0);
                            if (numTextView.getText().equals("0")) {
                                numTextView.setText("1");
                            } else {
                                numTextView.setText("0");
                            }
                            RoleGridViewAdapter.this.generalCallBackStr();
                            break;
                        case WereWolfConstants.ROLE_IDIOT:
                            queryModel.setRoleNum(numTextView.getText().equals("0") ? 1 : 0);
                            if (numTextView.getText().equals("0")) {
                                numTextView.setText("1");
                            } else {
                                numTextView.setText("0");
                            }
                            RoleGridViewAdapter.this.generalCallBackStr();
                            break;
                        case WereWolfConstants.ROLE_WHITEWOLF:
                            queryModel.setRoleNum(numTextView.getText().equals("0") ? 1 : 0);
                            if (numTextView.getText().equals("0")) {
                                numTextView.setText("1");
                            } else {
                                numTextView.setText("0");
                            }
                            RoleGridViewAdapter.this.generalCallBackStr();
                            break;
                        case WereWolfConstants.ROLE_WILDCHILD:
                            queryModel.setRoleNum(numTextView.getText().equals("0") ? 1 : 0);
                            if (numTextView.getText().equals("0")) {
                                numTextView.setText("1");
                            } else {
                                numTextView.setText("0");
                            }
                            RoleGridViewAdapter.this.generalCallBackStr();
                            break;
                        case WereWolfConstants.ROLE_ELDER:
                            queryModel.setRoleNum(numTextView.getText().equals("0") ? 1 : 0);
                            if (numTextView.getText().equals("0")) {
                                numTextView.setText("1");
                            } else {
                                numTextView.setText("0");
                            }
                            RoleGridViewAdapter.this.generalCallBackStr();
                            break;
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * 弹出女巫规则dialog
     */
    private AlertDialog createLawDialog(final int roleId, final QueryModel queryModel) {
        // Builds the witch dialog without showing it. The check boxes write saveMySelf and
        // doubleMed on every change, before any button is pressed, so pressing 取消女巫 keeps the
        // boxes' effect; the buttons themselves only set the witch count to 1 or 0.
        final AlertDialog dialog;
        LinearLayout parentLinearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLinearLayout.setPadding(ViewUtils.dip2px(context, 10), ViewUtils.dip2px(context, 10),
                ViewUtils.dip2px(context, 10), ViewUtils.dip2px(context, 10));
        parentLinearLayout.setLayoutParams(lp);

        LinearLayout checkBoxlinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.config_section_linlayout, null, false);
        parentLinearLayout.addView(checkBoxlinearLayout);
        CheckBox saveCheckBox = (CheckBox) checkBoxlinearLayout.findViewById(R.id.savebox);
        saveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saveMySelf = 1;
                } else {
                    saveMySelf = 2;
                }
            }
        });
        CheckBox doubleCheckBox = (CheckBox) checkBoxlinearLayout.findViewById(R.id.doublebox);
        doubleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    doubleMed = 1;
                } else {
                    doubleMed = 2;
                }
            }
        });

        dialog = new AlertDialog.Builder(context)
                .setTitle("女巫规则")
                .setView(parentLinearLayout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        queryModel.setRoleNum(1);
                        // notifyDataSetChanged redraws every cell so the witch cell's count text
                        // matches the model before the total is reported.
                        notifyDataSetChanged();
                        RoleGridViewAdapter.this.generalCallBackStr();
                    }
                })
                .setNegativeButton("取消女巫", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        queryModel.setRoleNum(0);
                        notifyDataSetChanged();
                        RoleGridViewAdapter.this.generalCallBackStr();
                    }
                })
                .create();
        return dialog;
    }

    /**
     * 弹出输入数量dilog
     */
    private AlertDialog createNumDialog(String hintStr, final int roleId, final QueryModel queryModel) {
        // Builds without showing a dialog whose hintStr serves as both title and hint, holding one
        // numeric field limited to three characters, so typing 12 and confirming sets a count of
        // 12.
        AlertDialog dialog;
        LinearLayout parentLinearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLinearLayout.setPadding(ViewUtils.dip2px(context, 10), ViewUtils.dip2px(context, 10),
                ViewUtils.dip2px(context, 10), ViewUtils.dip2px(context, 10));
        parentLinearLayout.setLayoutParams(lp);

        final EditText inputEditText = new EditText(context);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        inputEditText.setHint(hintStr);
        inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputEditText.setLayoutParams(textLp);
        parentLinearLayout.addView(inputEditText);
        dialog = new AlertDialog.Builder(context)
                .setTitle(hintStr)
                .setView(parentLinearLayout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Trimmed text; an empty entry leaves the model's count unchanged and only
                        // marks the field with an error.
                        String inputNum = inputEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(inputNum)) {
                            inputEditText.setError(Html.fromHtml("<font color='#666664'>标签不能为空</font>"));
                        } else {
                            // notifyDataSetChanged redraws all cells so the new count appears in
                            // the tapped cell.
                            queryModel.setRoleNum(Integer.parseInt(inputNum));
                            notifyDataSetChanged();
                        }
                        // This dialog is only created for the wolf and the villager, so every
                        // confirm reports the total.
                        if (roleId == WereWolfConstants.ROLE_WOLF) {
                            RoleGridViewAdapter.this.generalCallBackStr();
                        } else if (roleId == WereWolfConstants.ROLE_VILLAGER) {
                            RoleGridViewAdapter.this.generalCallBackStr();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog; the typed text stays in the field for the
                    // next time it is shown.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
        return dialog;
    }

    /**
     * 返回创建房间的参数  例如：{"9":2,"3":8,"5":5,"12":1}
     */
    public Map<String, Integer> getResult() {
        // Roles with count 0 are left out, so a setup with nothing chosen gives an empty map; keys
        // are role ids written as decimal strings.
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < adapterData.size(); i++) {
            QueryModel queryModel = adapterData.get(i);
            if (queryModel.getRoleNum() != 0) {
                map.put(String.valueOf(queryModel.getRoleId()), queryModel.getRoleNum());
            }
        }
        return map;
    }

    /**
     * Zeroes every count without redrawing or reporting and leaves saveMySelf and doubleMed
     * untouched, so callers refresh the grid and the total themselves.
     */
    public void clearData() {
        for (QueryModel queryModel : adapterData) {
            if (queryModel.getRoleNum() != 0) {
                queryModel.setRoleNum(0);
            }
        }
    }

    public int getSaveMySelf() {
        return saveMySelf;
    }

    /**
     * Not reflected in the witch dialog's check boxes, which only write this field and never read
     * it.
     */
    public void setSaveMySelf(int saveMySelf) {
        this.saveMySelf = saveMySelf;
    }

    public int getDoubleMed() {
        return doubleMed;
    }

    /**
     * Same as setSaveMySelf: the dialog's doublebox does not pick this value up.
     */
    public void setDoubleMed(int doubleMed) {
        this.doubleMed = doubleMed;
    }


    /**
     * Key 1 carries doubleMed and key 2 carries saveMySelf, each as last set by the witch dialog
     * or the setters.
     */
    public Map<String, Integer> getConfigMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put("1", doubleMed);
        map.put("2", saveMySelf);
        return map;
    }


    public void setRoleItemClickCallBack(RoleItemClickCallBack roleItemClickCallBack) {
        this.roleItemClickCallBack = roleItemClickCallBack;
    }


    /**
     * Does nothing without a callback. Sums all counts, so counts 3, 1 and 0 give 4, reported as
     * 4神 when type is 1 or 4狼 when type is 2; a sum of 0 reports an empty label with 0.
     */
    public void generalCallBackStr() {
        if (roleItemClickCallBack != null) {
            int total = 0;
            for (int i = 0; i < adapterData.size(); i++) {
                QueryModel queryModel = adapterData.get(i);
                if (queryModel.getRoleNum() != 0) {
                    total = total + queryModel.getRoleNum();
                }
            }
            if (total == 0) {
                roleItemClickCallBack.itemChange("", 0);
            } else {
                if (type == 1) {
                    roleItemClickCallBack.itemChange(total + "神", total);
                } else if (type == 2) {
                    roleItemClickCallBack.itemChange(total + "狼", total);
                } else if (type == 3) {
                    roleItemClickCallBack.itemChange(total + "民", total);
                } else if (type == 4) {
                    roleItemClickCallBack.itemChange(total + "其他", total);
                }
            }
        }

    }
}
