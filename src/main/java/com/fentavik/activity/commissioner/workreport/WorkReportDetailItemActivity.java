/*
 * Lists and edits one category of a work report, chosen by reportType, inside the report object it
 * is handed. initViews maps reportType to one list field of reportInfo and gives the adapter the
 * whole object. Adding opens the edit screen and appends the returned item, and deleting removes
 * by adapter position. Each change mutates reportInfo in place, and save returns the whole object
 * with RESULT_OK so the detail screen can swap it in.
 */
package com.fentavik.activity.commissioner.workreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.adapter.commissioner.WorkReportDetailAdapter;
import com.fentavik.protocol.data.mode.WorkReportDetailInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailItemInfo;

import java.util.ArrayList;

/**
 * 年度报告类别列表页面
 */
public class WorkReportDetailItemActivity extends SideTransitionBaseActivity implements View.OnClickListener {

    private String title = "";
    /**
     * Picks the list that add, delete and the empty view act on. Values 1–10 and 12–18 map to
     * lists, and any other value maps to none.
     */
    private int reportType;
    private ListView listView;

    private WorkReportDetailAdapter adapter;
    /**
     * Received from the caller and mutated in place. initViews dereferences it, so it must be set
     * in onCreate before initViews runs.
     */
    private WorkReportDetailInfo reportInfo;
    private boolean editable = true;  //  是否可编辑

    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        findViewById(R.id.tv_add).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        // The adapter gets reportType and editable when constructed, and the report data only
        // later through setDetailInfo.
        adapter = new WorkReportDetailAdapter(this, reportType, editable);
        adapter.setOnDeleteListener(new WorkReportDetailAdapter.OnItemDeleteListener() {
            @Override
            public void onDelete(int position) {
                // position comes from the adapter and is used as an index into the list chosen by
                // reportType. For an unmapped type nothing is removed, but the view is still
                // refreshed.
                if (reportType == 1) {
                    reportInfo.project.remove(position);
                } else if (reportType == 2) {
                    reportInfo.company.remove(position);
                } else if (reportType == 3) {
                    reportInfo.organization.remove(position);
                } else if (reportType == 4) {
                    reportInfo.imbarkbase.remove(position);
                } else if (reportType == 5) {
                    reportInfo.industrychain.remove(position);
                } else if (reportType == 6) {
                    reportInfo.cooperation.remove(position);
                } else if (reportType == 7) {
                    reportInfo.community.remove(position);
                } else if (reportType == 8) {
                    reportInfo.newtechnique.remove(position);
                } else if (reportType == 9) {
                    reportInfo.newspecies.remove(position);
                } else if (reportType == 10) {
                    reportInfo.directpeasantry.remove(position);
                } else if (reportType == 12) {
                    reportInfo.addpeasantry.remove(position);
                } else if (reportType == 13) {
                    reportInfo.lowincomefamily.remove(position);
                } else if (reportType == 14) {
                    reportInfo.newproduct.remove(position);
                } else if (reportType == 15) {
                    reportInfo.newvariety.remove(position);
                } else if (reportType == 16) {
                    reportInfo.newprocess.remove(position);
                } else if (reportType == 17) {
                    reportInfo.newtestingdevice.remove(position);
                } else if (reportType == 18) {
                    reportInfo.technicalstandard.remove(position);
                }
                // Refreshes the rows, then shows the empty view once the count reaches 0, for
                // example after the last of 1 row is deleted.
                adapter.setDetailInfo(reportInfo);
                if (adapter.getCount() == 0) {
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.empty_view).setVisibility(View.GONE);
                }
            }
        });

        listView.setAdapter(adapter);

        // This lookup only decides the initial empty view. The adapter is still given the whole
        // reportInfo below.
        ArrayList<WorkReportDetailItemInfo> list = null;
        // 未知类型不更新空视图
        boolean knownType = true;
        if (reportType == 1) {
            list = reportInfo.project;
        } else if (reportType == 2) {
            list = reportInfo.company;
        } else if (reportType == 3) {
            list = reportInfo.organization;
        } else if (reportType == 4) {
            list = reportInfo.imbarkbase;
        } else if (reportType == 5) {
            list = reportInfo.industrychain;
        } else if (reportType == 6) {
            list = reportInfo.cooperation;
        } else if (reportType == 7) {
            list = reportInfo.community;
        } else if (reportType == 8) {
            list = reportInfo.newtechnique;
        } else if (reportType == 9) {
            list = reportInfo.newspecies;
        } else if (reportType == 10) {
            list = reportInfo.directpeasantry;
        } else if (reportType == 12) {
            list = reportInfo.addpeasantry;
        } else if (reportType == 13) {
            list = reportInfo.lowincomefamily;
        } else if (reportType == 14) {
            list = reportInfo.newproduct;
        } else if (reportType == 15) {
            list = reportInfo.newvariety;
        } else if (reportType == 16) {
            list = reportInfo.newprocess;
        } else if (reportType == 17) {
            list = reportInfo.newtestingdevice;
        } else if (reportType == 18) {
            list = reportInfo.technicalstandard;
        } else {
            // For an unmapped type the empty view is left as the layout declares it.
            knownType = false;
        }

        if (knownType) {
            updateEmptyView(list);
        }
        adapter.setDetailInfo(reportInfo);

        findViewById(R.id.ll_bottom).setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    private void updateEmptyView(ArrayList<WorkReportDetailItemInfo> list) {
        // A null list counts as empty, just like a list of size 0.
        if (list == null || list.size() <= 0) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }

    /**
     * No item is sent, so the editor starts blank. Request code 1 ties its result to
     * onActivityResult below.
     */
    private void openEditor() {
        Intent intent = new Intent();
        intent.putExtra("type", reportType);
        intent.putExtra("title", title);
        intent.putExtra("com.fentavik.boolean", editable);
        intent.setClass(this, WorkReportEditActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A non-null item is appended to the list chosen by reportType. The empty view is
                // hidden first, even for an unmapped type that appends nothing.
                WorkReportDetailItemInfo itemInfo = (WorkReportDetailItemInfo) data.getSerializableExtra("com.fentavik.object");
                if (itemInfo != null) {
                    findViewById(R.id.empty_view).setVisibility(View.GONE);
                    if (reportType == 1) {
                        reportInfo.project.add(itemInfo);
                    } else if (reportType == 2) {
                        reportInfo.company.add(itemInfo);
                    } else if (reportType == 3) {
                        reportInfo.organization.add(itemInfo);
                    } else if (reportType == 4) {
                        reportInfo.imbarkbase.add(itemInfo);
                    } else if (reportType == 5) {
                        reportInfo.industrychain.add(itemInfo);
                    } else if (reportType == 6) {
                        reportInfo.cooperation.add(itemInfo);
                    } else if (reportType == 7) {
                        reportInfo.community.add(itemInfo);
                    } else if (reportType == 8) {
                        reportInfo.newtechnique.add(itemInfo);
                    } else if (reportType == 9) {
                        reportInfo.newspecies.add(itemInfo);
                    } else if (reportType == 10) {
                        reportInfo.directpeasantry.add(itemInfo);
                    } else if (reportType == 12) {
                        reportInfo.addpeasantry.add(itemInfo);
                    } else if (reportType == 13) {
                        reportInfo.lowincomefamily.add(itemInfo);
                    } else if (reportType == 14) {
                        reportInfo.newproduct.add(itemInfo);
                    } else if (reportType == 15) {
                        reportInfo.newvariety.add(itemInfo);
                    } else if (reportType == 16) {
                        reportInfo.newprocess.add(itemInfo);
                    } else if (reportType == 17) {
                        reportInfo.newtestingdevice.add(itemInfo);
                    } else if (reportType == 18) {
                        reportInfo.technicalstandard.add(itemInfo);
                    }
                    adapter.setDetailInfo(reportInfo);
                    // Scrolls to the new last row, for example position 2 when the list now has 3
                    // rows.
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_add:
                openEditor();
                break;
            // Returns the whole mutated object, and the detail screen replaces its copy with it.
            // Leaving by back does not set RESULT_OK, so the caller ignores this screen's edits.
            case R.id.tv_save:
                Intent intent = new Intent();
                intent.putExtra("com.fentavik.object", reportInfo);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The caller always sends a non-null "com.fentavik.object", creating an empty one if
        // needed.
        if (extras != null) {
            reportType = extras.getInt("type");
            // title is reused as the edit screen's title in openEditor.
            title = extras.getString("title");
            reportInfo = (WorkReportDetailInfo) extras.getSerializable("com.fentavik.object");
            editable = extras.getBoolean("com.fentavik.boolean");
        }

        // Sets the layout before initViews looks up listview, the buttons and empty_view.
        initContentView(title, R.layout.work_report_detail_item_activity_layout, false, 0);
        initViews();
    }
}
