package com.fentavik.callback;

import com.fentavik.protocol.data.mode.QualificationProveInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailItemInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailItemOtherInfo;
import com.fentavik.protocol.data.mode.WorkReportDetailItemVillageInfo;

import java.util.ArrayList;

/**
 * How a work-report editor hands its saved input to the hosting activity.
 */
public interface WorkReportCallback {

    void onWorkReportItemLoaded(WorkReportDetailItemInfo info);

    void onWorkReportOtherItemLoaded(WorkReportDetailItemOtherInfo info);

    void onWorkReportVillageItemLoaded(WorkReportDetailItemVillageInfo info);

    void onQualificationProvesLoaded(ArrayList<QualificationProveInfo> list);

    /**
     * Item 11's value: the number of farmers served indirectly.
     */
    void onWorkReportItem11Loaded(String value);
}
