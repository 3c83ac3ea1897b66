/*
 * Shows a grid of numbered player cells, lets the user check the ones running for sheriff, and on
 * confirmation toasts a random first speaker and speaking direction. The player count comes from
 * the "totalAmount" extra, and setUpViews fills adapterData with one OprModel per player. The same
 * list is handed to RollGridViewAdapter, so the checked flags read by getRollNum and
 * generalRandomNum are those held on the models the grid displays. Confirming the dialog closes
 * the screen, so each visit produces one draw.
 */
package com.sytetec.werewolf.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sytetec.werewolf.R;
import com.sytetec.werewolf.adapter.RollGridViewAdapter;
import com.sytetec.werewolf.model.OprModel;
import com.sytetec.werewolf.widget.MeasuredGridView;

import java.util.ArrayList;
import java.util.List;

public class RollActivity extends BaseActivity implements View.OnClickListener {
	private MeasuredGridView operationGv;
	private Button roleBtn;
	private RollGridViewAdapter rollGridViewAdapter;
	private List<OprModel> adapterData;
	private int playerNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roll_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		initViews();
	}

	private void initViews() {
		// A missing extra gives 0, which leaves the grid empty; generalRandomNum then returns its
		// no-candidate message.
		playerNum = getIntent().getIntExtra("totalAmount", 0);
		operationGv = (MeasuredGridView) findViewById(R.id.operation_gridview);
		roleBtn = (Button) findViewById(R.id.role_btn);
		adapterData = new ArrayList<OprModel>();
		// The adapter receives this exact list instance, so the later appends in setUpViews reach
		// the grid once notifyDataSetChanged runs.
		rollGridViewAdapter = new RollGridViewAdapter(this, adapterData);
		operationGv.setAdapter(rollGridViewAdapter);
		setUpViews();
	}

	/**
	 * Concatenates the checked numbers in grid order, each followed by "号.", then the fixed
	 * suffix; with 2 and 5 checked this yields "2号.5号.竞选警长", and with none checked only the
	 * suffix.
	 */
	public String getRollNum() {
		StringBuffer sb = new StringBuffer();
		for (OprModel oprModel : adapterData) {
			if (oprModel.isChecked()) {
				sb.append(oprModel.getNum());
				sb.append("号.");
			}
		}
		sb.append("竞选警长");
		return sb.toString();
	}

	/**
	 * pick a random checked player to speak first, and a random speaking direction; with no player
	 * checked, say that no one runs.
	 */
	public String generalRandomNum() {
		StringBuffer sb = new StringBuffer();
		List<String> chooseList = new ArrayList<String>();
		for (OprModel oprModel : adapterData) {
			if (oprModel.isChecked()) {
				chooseList.add(oprModel.getNum());
			}
		}
		if (chooseList.isEmpty()) {
			return "没有玩家竞选警长";
		}

		// Math.random() lies in [0,1), so the truncated product is an index from 0 to size-1; with
		// 3 candidates a draw of 0.7 gives 2.1, which becomes index 2.
		int randomNum = (int) (Math.random() * chooseList.size());
		sb.append(chooseList.get(randomNum));
		sb.append("号玩家开始,");

		// Yields 0 or 1 with equal chance, choosing between speaking toward higher and lower
		// numbers.
		int sideNum = (int) (Math.random() * 2);
		if (sideNum == 0) {
			sb.append("向大号发言");
		} else {
			sb.append("向小号发言");
		}

		return sb.toString();
	}

	/**
	 * create gridview content, numbered 1 to playerNum
	 */
	private void setUpViews() {
		roleBtn.setOnClickListener(this);
		int i = 1;
		// Runs from 1 through playerNum inclusive, so 8 players produce the labels "1" to "8".
		while (i < playerNum + 1) {
			adapterData.add(new OprModel(String.valueOf(i)));
			i++;
		}
		rollGridViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// confirm the sheriff candidates, then show the random speaking order
		case R.id.role_btn:
			// The dialog text is built at click time, but the random pick happens only when the
			// positive button is pressed.
			createCommonDialog("开始生成发言顺序", getRollNum(), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(RollActivity.this, generalRandomNum(), Toast.LENGTH_SHORT).show();
					finish();
				}
			}).show();
			break;

		default:
			break;
		}
	}
}
