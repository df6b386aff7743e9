/*
 * Binds one category list from a WorkReportDetailInfo to rows of a single item layout, for display
 * in an AdapterView. The category is picked once by the viewType passed to the constructor.
 * getCount and getItem map that viewType to one of the info object's lists. getView then fills up
 * to five label/value rows of the layout and hides the rows that category doesn't use.
 * setDetailInfo swaps the data and refreshes the list. A delete button on each row reports the row
 * index to an optional listener; whether the button shows is fixed at construction.
 */
package com.fentavik.adapter.commissioner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentavik.R;
import com.fentavik.protocol.data.mode.WorkReportDetailInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailItemInfo;

/**
 * Rows are plain positions into one list of detailInfo, so the adapter itself holds no per-row
 * state beyond what getView writes into recycled views.
 */
public class WorkReportDetailAdapter extends BaseAdapter {
    /**
     * Chooses both the source list and the row layout variant; recognised values are 1 to 10 and
     * 12 to 18, and it never changes after construction.
     */
    private int viewType;

    /**
     * Stays null until setDetailInfo is called, and while null the adapter reports zero rows.
     */
    private WorkReportDetailInfo detailInfo;

    private LayoutInflater inflater;

    /**
     * Optional; when it is null, taps on the delete button do nothing.
     */
    private OnItemDeleteListener deleteListener;

    // 删除按钮是否显示
    private boolean showDelete = true;

    /**
     * Receives the row position, which is also the index into the list that the current viewType
     * selects, so the caller can remove that element and call setDetailInfo again.
     */
    public interface OnItemDeleteListener {
        void onDelete(int index);
    }

    /**
     * The inflater is taken from this context and reused for every row inflated in getView.
     */
    public WorkReportDetailAdapter(Context context, int viewType, boolean showDelete) {
        inflater = LayoutInflater.from(context);
        this.viewType = viewType;
        this.showDelete = showDelete;
    }

    public void setOnDeleteListener(OnItemDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Only the reference is stored; notifyDataSetChanged makes the attached view call getCount and
     * getView again, and passing null shows an empty list.
     */
    public void setDetailInfo(WorkReportDetailInfo detailInfo) {
        this.detailInfo = detailInfo;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Each branch returns the size of the list tied to viewType; a null list counts as 0. For
        // example, viewType 4 with three imbarkbase entries gives 3 rows.
        if (detailInfo != null) {
            if (viewType == 1) {
                if (detailInfo.project != null && detailInfo.project.size() > 0) {
                    return detailInfo.project.size();
                } else {
                    return 0;
                }
            } else if (viewType == 2) {
                if (detailInfo.company != null && detailInfo.company.size() > 0) {
                    return detailInfo.company.size();
                } else {
                    return 0;
                }
            } else if (viewType == 3) {
                if (detailInfo.organization != null && detailInfo.organization.size() > 0) {
                    return detailInfo.organization.size();
                } else {
                    return 0;
                }
            } else if (viewType == 4) {
                if (detailInfo.imbarkbase != null && detailInfo.imbarkbase.size() > 0) {
                    return detailInfo.imbarkbase.size();
                } else {
                    return 0;
                }
            } else if (viewType == 5) {
                if (detailInfo.industrychain != null && detailInfo.industrychain.size() > 0) {
                    return detailInfo.industrychain.size();
                } else {
                    return 0;
                }
            } else if (viewType == 6) {
                if (detailInfo.cooperation != null && detailInfo.cooperation.size() > 0) {
                    return detailInfo.cooperation.size();
                } else {
                    return 0;
                }
            } else if (viewType == 7) {
                if (detailInfo.community != null && detailInfo.community.size() > 0) {
                    return detailInfo.community.size();
                } else {
                    return 0;
                }
            } else if (viewType == 8) {
                if (detailInfo.newtechnique != null && detailInfo.newtechnique.size() > 0) {
                    return detailInfo.newtechnique.size();
                } else {
                    return 0;
                }
            } else if (viewType == 9) {
                if (detailInfo.newspecies != null && detailInfo.newspecies.size() > 0) {
                    return detailInfo.newspecies.size();
                } else {
                    return 0;
                }
            } else if (viewType == 10) {
                if (detailInfo.directpeasantry != null && detailInfo.directpeasantry.size() > 0) {
                    return detailInfo.directpeasantry.size();
                } else {
                    return 0;
                }
            } else if (viewType == 12) {
                if (detailInfo.addpeasantry != null && detailInfo.addpeasantry.size() > 0) {
                    return detailInfo.addpeasantry.size();
                } else {
                    return 0;
                }
            } else if (viewType == 13) {
                if (detailInfo.lowincomefamily != null && detailInfo.lowincomefamily.size() > 0) {
                    return detailInfo.lowincomefamily.size();
                } else {
                    return 0;
                }
            } else if (viewType == 14) {
                if (detailInfo.newproduct != null && detailInfo.newproduct.size() > 0) {
                    return detailInfo.newproduct.size();
                } else {
                    return 0;
                }
            } else if (viewType == 15) {
                if (detailInfo.newvariety != null && detailInfo.newvariety.size() > 0) {
                    return detailInfo.newvariety.size();
                } else {
                    return 0;
                }
            } else if (viewType == 16) {
                if (detailInfo.newprocess != null && detailInfo.newprocess.size() > 0) {
                    return detailInfo.newprocess.size();
                } else {
                    return 0;
                }
            } else if (viewType == 17) {
                if (detailInfo.newtestingdevice != null && detailInfo.newtestingdevice.size() > 0) {
                    return detailInfo.newtestingdevice.size();
                } else {
                    return 0;
                }
            } else if (viewType == 18) {
                if (detailInfo.technicalstandard != null && detailInfo.technicalstandard.size() > 0) {
                    return detailInfo.technicalstandard.size();
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Uses the same viewType-to-list mapping as getCount, so position is expected to lie
        // between 0 and getCount() - 1. A null info object or a null or empty list returns null
        // instead of an element.
        if (detailInfo != null) {
            if (viewType == 1) {
                if (detailInfo.project != null && detailInfo.project.size() > 0) {
                    return detailInfo.project.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 2) {
                if (detailInfo.company != null && detailInfo.company.size() > 0) {
                    return detailInfo.company.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 3) {
                if (detailInfo.organization != null && detailInfo.organization.size() > 0) {
                    return detailInfo.organization.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 4) {
                if (detailInfo.imbarkbase != null && detailInfo.imbarkbase.size() > 0) {
                    return detailInfo.imbarkbase.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 5) {
                if (detailInfo.industrychain != null && detailInfo.industrychain.size() > 0) {
                    return detailInfo.industrychain.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 6) {
                if (detailInfo.cooperation != null && detailInfo.cooperation.size() > 0) {
                    return detailInfo.cooperation.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 7) {
                if (detailInfo.community != null && detailInfo.community.size() > 0) {
                    return detailInfo.community.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 8) {
                if (detailInfo.newtechnique != null && detailInfo.newtechnique.size() > 0) {
                    return detailInfo.newtechnique.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 9) {
                if (detailInfo.newspecies != null && detailInfo.newspecies.size() > 0) {
                    return detailInfo.newspecies.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 10) {
                if (detailInfo.directpeasantry != null && detailInfo.directpeasantry.size() > 0) {
                    return detailInfo.directpeasantry.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 12) {
                if (detailInfo.addpeasantry != null && detailInfo.addpeasantry.size() > 0) {
                    return detailInfo.addpeasantry.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 13) {
                if (detailInfo.lowincomefamily != null && detailInfo.lowincomefamily.size() > 0) {
                    return detailInfo.lowincomefamily.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 14) {
                if (detailInfo.newproduct != null && detailInfo.newproduct.size() > 0) {
                    return detailInfo.newproduct.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 15) {
                if (detailInfo.newvariety != null && detailInfo.newvariety.size() > 0) {
                    return detailInfo.newvariety.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 16) {
                if (detailInfo.newprocess != null && detailInfo.newprocess.size() > 0) {
                    return detailInfo.newprocess.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 17) {
                if (detailInfo.newtestingdevice != null && detailInfo.newtestingdevice.size() > 0) {
                    return detailInfo.newtestingdevice.get(position);
                } else {
                    return null;
                }
            } else if (viewType == 18) {
                if (detailInfo.technicalstandard != null && detailInfo.technicalstandard.size() > 0) {
                    return detailInfo.technicalstandard.get(position);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after a delete the same id refers to whatever element
        // has moved into that slot.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DetailViewHolder viewHolder;
        // A recycled row already carries its holder in its tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            viewHolder = new DetailViewHolder();

            // Passing parent with attachToRoot false keeps the layout params from the parent while
            // leaving the attaching to the AdapterView.
            convertView = inflater.inflate(R.layout.work_report_form_list_item1_layout, parent, false);

            viewHolder.contentView1 = (TextView) convertView.findViewById(R.id.tv_content_1);
            viewHolder.llItem2 = (LinearLayout) convertView.findViewById(R.id.ll_item_2);
            viewHolder.titleView2 = (TextView) convertView.findViewById(R.id.tv_title_2);

            viewHolder.contentView2 = (TextView) convertView.findViewById(R.id.tv_content_2);
            viewHolder.llItem3 = (LinearLayout) convertView.findViewById(R.id.ll_item_3);
            viewHolder.titleView3 = (TextView) convertView.findViewById(R.id.tv_title_3);

            viewHolder.contentView3 = (TextView) convertView.findViewById(R.id.tv_content_3);
            viewHolder.llItem4 = (LinearLayout) convertView.findViewById(R.id.ll_item_4);
            viewHolder.titleView4 = (TextView) convertView.findViewById(R.id.tv_title_4);

            viewHolder.contentView4 = (TextView) convertView.findViewById(R.id.tv_content_4);
            viewHolder.llItem5 = (LinearLayout) convertView.findViewById(R.id.ll_item_5);
            viewHolder.titleView5 = (TextView) convertView.findViewById(R.id.tv_title_5);

            viewHolder.contentView5 = (TextView) convertView.findViewById(R.id.tv_content_5);

            viewHolder.deleteView = (TextView) convertView.findViewById(R.id.tv_delete);

            viewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);

            // Storing the holder here is what lets the else branch below retrieve it from a
            // recycled view.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DetailViewHolder) convertView.getTag();
        }

        // The cast assumes every element of the selected list is a WorkReportDetailItemInfo.
        WorkReportDetailItemInfo detailItemInfo = (WorkReportDetailItemInfo) getItem(position);
        // A null item skips all binding below, including the delete button wiring.
        if (detailItemInfo != null) {
            // viewType 1 is the only variant that uses all five rows, with four fixed titles and
            // the name in the first row.
            if (viewType == 1) {
                viewHolder.llItem2.setVisibility(View.VISIBLE);
                viewHolder.llItem3.setVisibility(View.VISIBLE);
                viewHolder.llItem4.setVisibility(View.VISIBLE);
                viewHolder.llItem5.setVisibility(View.VISIBLE);

                viewHolder.titleView2.setText("立项年度：");
                viewHolder.titleView3.setText("项目经费：");
                viewHolder.titleView4.setText("财政投入：");
                viewHolder.titleView5.setText("项目来源：");

                // Empty or null text is written as "" rather than skipped, so a recycled row never
                // keeps the previous item's value.
                if (!TextUtils.isEmpty(detailItemInfo.name)) {
                    viewHolder.contentView1.setText(detailItemInfo.name);
                } else {
                    viewHolder.contentView1.setText("");
                }
                // Concatenating with "" turns the numeric year into text; a year of 2021 shows as
                // "2021".
                viewHolder.contentView2.setText(detailItemInfo.year + "");
                // The value gets a unit suffix appended, so an expenditure of 50 is shown as 50
                // followed by that suffix.
                viewHolder.contentView3.setText(detailItemInfo.expenditure + "万元");
                viewHolder.contentView4.setText(detailItemInfo.income + "万元");
                if (!TextUtils.isEmpty(detailItemInfo.source)) {
                    viewHolder.contentView5.setText(detailItemInfo.source);
                } else {
                    viewHolder.contentView5.setText("");
                }
            } else if (viewType == 2 || viewType == 5 || viewType == 15) {
                viewHolder.llItem2.setVisibility(View.VISIBLE);
                viewHolder.llItem3.setVisibility(View.VISIBLE);
                viewHolder.llItem4.setVisibility(View.GONE);
                viewHolder.llItem5.setVisibility(View.GONE);

                viewHolder.titleView4.setText("");
                viewHolder.titleView5.setText("");

                if (viewType == 2) {
                    viewHolder.titleView2.setText("统一社会信用代码：");
                    viewHolder.titleView3.setText("企业级别：");

                    if (!TextUtils.isEmpty(detailItemInfo.name)) {
                        viewHolder.contentView1.setText(detailItemInfo.name);
                    } else {
                        viewHolder.contentView1.setText("");
                    }

                    if (!TextUtils.isEmpty(detailItemInfo.creditcode)) {
                        viewHolder.contentView2.setText(detailItemInfo.creditcode);
                    } else {
                        viewHolder.contentView2.setText("");
                    }

                    // Only a value of exactly 1 selects the first of the two fixed labels; any
                    // other value, including 0, shows the second.
                    if (detailItemInfo.isbibcock == 1) {
                        viewHolder.contentView3.setText("市级以上龙头企业");
                    } else {
                        viewHolder.contentView3.setText("非市级以上龙头企业");
                    }
                } else if (viewType == 5) {
                    viewHolder.titleView2.setText("产业链名称：");
                    viewHolder.titleView3.setText("产业链等级：");

                    // For viewType 5 the first row shows the year with a suffix (2020 becomes
                    // "2020" plus the suffix), and the name moves to the second row.
                    viewHolder.contentView1.setText(detailItemInfo.year + "年");
                    if (!TextUtils.isEmpty(detailItemInfo.name)) {
                        viewHolder.contentView2.setText(detailItemInfo.name);
                    } else {
                        viewHolder.contentView2.setText("");
                    }

                    // A rank of 1 shows the first label; every other rank falls through to the
                    // second label.
                    if (detailItemInfo.rank == 1) {
                        viewHolder.contentView3.setText("国家级");
                    } else {
                        viewHolder.contentView3.setText("省级");
                    }
                } else if (viewType == 15) {
                    viewHolder.titleView2.setText("认(审)定编号或登记号：");
                    viewHolder.titleView3.setText("证书编号：");

                    if (!TextUtils.isEmpty(detailItemInfo.name)) {
                        viewHolder.contentView1.setText(detailItemInfo.name);
                    } else {
                        viewHolder.contentView1.setText("");
                    }

                    if (!TextUtils.isEmpty(detailItemInfo.serialnumber)) {
                        viewHolder.contentView2.setText(detailItemInfo.serialnumber);
                    } else {
                        viewHolder.contentView2.setText("");
                    }

                    if (!TextUtils.isEmpty(detailItemInfo.certificatenumber)) {
                        viewHolder.contentView3.setText(detailItemInfo.certificatenumber);
                    } else {
                        viewHolder.contentView3.setText("");
                    }
                }
            } else if (viewType == 3 || viewType == 6 || viewType == 7 || viewType == 8 || viewType == 14 || viewType == 16 || viewType == 17 || viewType == 18) {
                viewHolder.llItem2.setVisibility(View.GONE);
                viewHolder.llItem3.setVisibility(View.GONE);
                viewHolder.llItem4.setVisibility(View.GONE);
                viewHolder.llItem5.setVisibility(View.GONE);

                viewHolder.titleView2.setText("");
                viewHolder.titleView3.setText("");
                viewHolder.titleView4.setText("");
                viewHolder.titleView5.setText("");

                if (!TextUtils.isEmpty(detailItemInfo.name)) {
                    viewHolder.contentView1.setText(detailItemInfo.name);
                } else {
                    viewHolder.contentView1.setText("");
                }
            } else if (viewType == 4 || viewType == 9 || viewType == 10 || viewType == 12 || viewType == 13) {
                viewHolder.llItem2.setVisibility(View.VISIBLE);
                viewHolder.llItem3.setVisibility(View.GONE);
                viewHolder.llItem4.setVisibility(View.GONE);
                viewHolder.llItem5.setVisibility(View.GONE);

                viewHolder.titleView3.setText("");
                viewHolder.titleView4.setText("");
                viewHolder.titleView5.setText("");

                if (viewType == 4) {
                    viewHolder.titleView2.setText("创业基地名称：");

                    // Like viewType 5, type 4 puts the year in the first row and the name in the
                    // second.
                    viewHolder.contentView1.setText(detailItemInfo.year + "年");

                    if (!TextUtils.isEmpty(detailItemInfo.name)) {
                        viewHolder.contentView2.setText(detailItemInfo.name);
                    } else {
                        viewHolder.contentView2.setText("");
                    }
                } else if (viewType == 9) {
                    viewHolder.titleView2.setText("审(认)定编号或登记号：");

                    if (!TextUtils.isEmpty(detailItemInfo.name)) {
                        viewHolder.contentView1.setText(detailItemInfo.name);
                    } else {
                        viewHolder.contentView1.setText("");
                    }

                    if (!TextUtils.isEmpty(detailItemInfo.serialnumber)) {
                        viewHolder.contentView2.setText(detailItemInfo.serialnumber);
                    } else {
                        viewHolder.contentView2.setText("");
                    }
                } else if (viewType == 10 || viewType == 12 || viewType == 13) {
                    viewHolder.titleView2.setText("手机号：");

                    if (!TextUtils.isEmpty(detailItemInfo.name)) {
                        viewHolder.contentView1.setText(detailItemInfo.name);
                    } else {
                        viewHolder.contentView1.setText("");
                    }

                    if (!TextUtils.isEmpty(detailItemInfo.mobile)) {
                        viewHolder.contentView2.setText(detailItemInfo.mobile);
                    } else {
                        viewHolder.contentView2.setText("");
                    }
                }
            }

            // Visibility is set on every bind because a recycled view keeps whatever state it last
            // had.
            if (showDelete) {
                viewHolder.deleteView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteView.setVisibility(View.GONE);
            }

            // A new listener replaces the old one on each bind, so the captured position always
            // matches the item currently shown. deleteListener is read at click time, so a
            // listener set after binding still receives the call.
            viewHolder.deleteView.setOnClickListener(v -> {
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
            });
        }

        return convertView;
    }

    /**
     * One instance per inflated row, stored in the row's tag. Each numbered title/content pair
     * belongs to the LinearLayout row with the same number, and row 1 has only a content view.
     */
    private class DetailViewHolder {
        private TextView contentView1;

        private LinearLayout llItem2;
        private TextView titleView2;
        private TextView contentView2;

        private LinearLayout llItem3;
        private TextView titleView3;
        private TextView contentView3;

        private LinearLayout llItem4;
        private TextView titleView4;
        private TextView contentView4;

        private LinearLayout llItem5;
        private TextView titleView5;
        private TextView contentView5;

        private TextView deleteView;

        private LinearLayout llItem;
    }
}
