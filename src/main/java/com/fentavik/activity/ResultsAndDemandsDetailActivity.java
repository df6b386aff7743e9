/*
 * Loads one demand's detail from the server and shows it. onCreate sets up the title bar and binds
 * the nine text views, then loadDetail sends the id and type in a request thread under the loading
 * dialog. On success, fillData writes each field into its view, showing null strings as empty.
 */
package com.fentavik.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.protocol.data.GetResultsAndDemandsDetailResponse;
import com.fentavik.protocol.data.mode.ResultsAndDemandsDetailInfo;
import com.ky.syntask.request.ApiConfig;
import com.ky.syntask.request.RequestTask;
import com.ky.syntask.utils.TaskUtil;

import java.util.HashMap;

/**
 * The detail of a recommended technical demand (extra "type" 1), loaded by its "id" (a String extra).
 */
public class ResultsAndDemandsDetailActivity extends SideTransitionBaseActivity {

    /**
     * Bound in onCreate before loadDetail runs, since the request callback writes into them.
     */
    private TextView titleView, moneyView, timeView, companyView, contactView, phoneView, areaView, tagsView, detailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView("需求详情", R.layout.results_and_demands_detail_activity_layout, false, 0);
        titleView = findViewById(R.id.tv_title);
        moneyView = findViewById(R.id.tv_money);
        timeView = findViewById(R.id.tv_time);
        companyView = findViewById(R.id.tv_company);
        contactView = findViewById(R.id.tv_contact);
        phoneView = findViewById(R.id.tv_phone);
        areaView = findViewById(R.id.tv_area);
        tagsView = findViewById(R.id.tv_tags);
        detailView = findViewById(R.id.tv_detail);
        loadDetail();
    }

    private void loadDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("id"));
        // When the intent has no "type" extra, the request sends "1".
        params.put("type", String.valueOf(getIntent().getIntExtra("type", 1)));
        final RequestTask task = new RequestTask();
        task.setUrl(ApiConfig.getInstance().resultsAndDemandsDetailUrl);
        task.setParams(params);
        task.setResponseClass(GetResultsAndDemandsDetailResponse.class);
        // showLoading registers the thread with the base activity, which starts it. The thread is
        // interrupted if the dialog is cancelled, and again when the screen is destroyed.
        showLoading(TaskUtil.createTaskThread(task, (code, e, bundle) -> {
            dismissLoading();
            // Any code other than 1 is a failure; handleTaskError toasts the exception's message,
            // or the code when there is no message.
            if (code != 1) {
                handleTaskError(code, e);
                return;
            }
            GetResultsAndDemandsDetailResponse response = (GetResultsAndDemandsDetailResponse) task.getResponse();
            // A successful reply without data leaves the views untouched.
            if (response != null && response.data != null) {
                fillData(response.data);
            }
        }));
    }

    private void fillData(ResultsAndDemandsDetailInfo info) {
        titleView.setText(info.investname);
        moneyView.setText(getString(R.string.demand_budget, text(info.inputbudget)));
        timeView.setText(getString(R.string.demand_end_time, text(info.endtime)));
        companyView.setText(getString(R.string.demand_company, text(info.company)));
        contactView.setText(getString(R.string.demand_contact, text(info.contact)));
        phoneView.setText(getString(R.string.demand_phone, text(info.phone)));
        areaView.setText(getString(R.string.demand_area, text(info.area)));
        // Tags are joined with "、", so ["a","b"] shows as "a、b"; null tags give an empty value in
        // the format.
        tagsView.setText(getString(R.string.demand_tags, info.tags == null ? "" : TextUtils.join("、", info.tags)));
        detailView.setText(text(info.detail));
    }

    /**
     * Keeps null fields out of the format strings, where they would print as "null".
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
