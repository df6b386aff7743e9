/*
 * Robolectric tests for TecCommissionerDemandListActivity against the ReplacementServer. Each test
 * first joins and saves service tags through JoinInfoTest.joinAndSaveInfo, and the list then shows
 * the demands that match those tags. openList waits for the tip line, which becomes visible after
 * the first response, whether or not it had rows. titles binds every adapter position into a fresh
 * holder, so rows that are not laid out can still be read. The paging test installs its own
 * TecDemandAdapter with a page size of 4, which lets it see pages append, stop after an empty page
 * and be replaced on a reload.
 */
package com.fentavik;

import static com.fentavik.TestServer.rows;
import static com.fentavik.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentavik.activity.ResultsAndDemandsDetailActivity;
import com.fentavik.activity.commissioner.TecCommissionerDemandListActivity;
import com.fentavik.activity.commissioner.TecCommissionerInfoActivity;
import com.fentavik.adapter.commissioner.TecDemandAdapter;
import com.sch.rfview.MyRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The demand push list, its detail and the paging rules of MyRefreshRecyclerBaseAdapter, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class DemandListTest {

    private static TecCommissionerDemandListActivity openList() {
        TecCommissionerDemandListActivity activity = Robolectric.buildActivity(TecCommissionerDemandListActivity.class).setup().get();
        // Both the tests with rows and the empty test rely on this tip becoming visible, so the
        // wait ends in either case.
        TestServer.waitFor(() -> activity.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Each row's title, as the list's adapter binds it. */
    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int k = 0; k < adapter.getItemCount(); k++) {
            // Every position is bound into a new holder made with view type 0, which assumes the
            // adapter has one row layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, k);
            titles.add(((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void demandPushFollowsTheTagsOpensTheDetailAndReloadsAfterTheInfoIsSaved() throws Exception {
        // The single tag "茶叶" matches exactly the two demands asserted below.
        JoinInfoTest.joinAndSaveInfo(TestServer.start("301", "1"), "茶叶");
        TecCommissionerDemandListActivity activity = openList();
        assertEquals("平台向你推荐的以下技术需求可能适合你：", text(activity, R.id.tv_tip));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_data).getVisibility());
        RecyclerView list = rows(activity);
        assertEquals(List.of("茶园病虫害绿色防控技术需求", "茶叶精深加工与品牌建设"), titles(list));
        // The main looper is moved on by one second before laid-out children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View first = list.getChildAt(0);
        assertEquals("茶园病虫害绿色防控技术需求", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("5万元", ((TextView) first.findViewById(R.id.tv_money)).getText().toString());

        first.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsAndDemandsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The demand id is passed to the detail as a string extra.
        assertEquals("1", detail.getStringExtra("id"));
        ResultsAndDemandsDetailActivity detailActivity = Robolectric.buildActivity(ResultsAndDemandsDetailActivity.class, detail).setup().get();
        // The detail fetches its content from the server, so the test waits until the title is
        // filled in.
        TestServer.waitFor(() -> !text(detailActivity, R.id.tv_title).isEmpty());
        assertEquals("茶园病虫害绿色防控技术需求", text(detailActivity, R.id.tv_title));
        assertEquals("需求单位：龙岩市云顶茶业有限公司", text(detailActivity, R.id.tv_company));
        assertEquals("投入经费预算：5万元", text(detailActivity, R.id.tv_money));

        activity.findViewById(R.id.tv_modify).performClick();
        // tv_modify starts the info screen for a result, and that result is handed back below to
        // make the list reload.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        TecCommissionerInfoActivity info = Robolectric.buildActivity(TecCommissionerInfoActivity.class, edit).setup().get();
        EditText label = info.findViewById(R.id.et_label);
        // The label field is filled from the saved info asynchronously, so the test waits for it
        // before replacing it.
        TestServer.waitFor(() -> label.getText().length() > 0);
        label.setText("食用菌");
        info.findViewById(R.id.tv_submit).performClick();
        TestServer.waitFor(info::isFinishing);
        // The info screen's result code is passed back with no data intent.
        shadowOf(activity).receiveResult(edit, shadowOf(info).getResultCode(), null);
        // With the tag changed to "食用菌", the reloaded list holds one demand.
        TestServer.waitFor(() -> titles(list).equals(List.of("食用菌工厂化栽培技术指导")));
    }

    @Test
    public void pagesAppendUntilAnEmptyPageAndAReloadReplacesThem() throws Exception {
        // Seven tags match 8 demands, and all of them arrive in the list's first load.
        JoinInfoTest.joinAndSaveInfo(TestServer.start("302", "1"), "茶叶,食用菌,养殖,种植,水产,林业,蔬菜");
        TecCommissionerDemandListActivity activity = openList();
        RecyclerView list = rows(activity);
        List<String> all = titles(list);
        assertEquals(8, all.size());

        MyRefreshRecyclerView view = activity.findViewById(R.id.rv_com_recyclerview);
        List<Integer> pages = new ArrayList<>();
        // The override puts only pageSize, so 8 matches come back as pages of 4, 4 and then an
        // empty third page.
        TecDemandAdapter adapter = new TecDemandAdapter(activity) {
            @Override
            public void onSetRequestParams(HashMap<String, String> params, int pageIndex) {
                params.put("pageSize", "4");
            }
        };
        adapter.initRecyclerView(view);
        // The callback records the page number of every response, which gives the request sequence
        // to assert on.
        adapter.setResponseCallback((response, page) -> pages.add(page));
        view.setRefresh(true);
        TestServer.waitFor(() -> pages.size() == 1);
        assertEquals(all.subList(0, 4), titles(list));
        // Each pass scrolls to the end and lets posted work run, until three responses have
        // arrived: pages 1, 2 and the empty page 3.
        TestServer.waitFor(() -> {
            list.scrollBy(0, 10000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return pages.size() == 3;
        });
        assertEquals(List.of(1, 2, 3), pages);
        assertEquals(all, titles(list));
        // More scrolling after the empty page must not request anything, so the recorded pages
        // stay [1, 2, 3].
        for (int k = 0; k < 5; k++) {
            list.scrollBy(0, 10000);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(List.of(1, 2, 3), pages);

        view.a();
        // After the call above a fourth response arrives, for page 1, and the list again holds
        // only the first four titles; a page-1 response replaces the rows instead of adding to
        // them.
        TestServer.waitFor(() -> pages.size() == 4);
        assertEquals(1, (int) pages.get(3));
        assertEquals(all.subList(0, 4), titles(list));
    }

    @Test
    public void anEmptyFirstPageShowsTheEmptyStateUntilTheTagsMatch() throws Exception {
        // The tag "航天" matches no demand, so the first page comes back empty.
        JoinInfoTest.joinAndSaveInfo(TestServer.start("303", "1"), "航天");
        TecCommissionerDemandListActivity activity = openList();
        MyRefreshRecyclerView view = activity.findViewById(R.id.rv_com_recyclerview);
        // The wrapper's second child is the empty-state text view.
        TextView emptyTip = (TextView) view.getChildAt(1);
        assertEquals("很遗憾，目前没有合适的需求推送给您。", text(activity, R.id.tv_tip));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_data).getVisibility());
        assertEquals(0, rows(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, emptyTip.getVisibility());
        assertEquals("暂无数据", emptyTip.getText().toString());

        // The tags are saved again for the same user id, this time as "水产", which matches one
        // demand.
        JoinInfoTest.joinAndSaveInfo(TestServer.start("303", "1"), "水产");
        view.a();
        TestServer.waitFor(() -> rows(activity).getAdapter().getItemCount() == 1);
        assertEquals(List.of("淡水鱼稻渔综合种养模式推广"), titles(rows(activity)));
        assertEquals("平台向你推荐的以下技术需求可能适合你：", text(activity, R.id.tv_tip));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_data).getVisibility());
        // Once rows arrive, the no-data panel and the empty text are both hidden again.
        assertEquals(View.GONE, emptyTip.getVisibility());
    }
}
