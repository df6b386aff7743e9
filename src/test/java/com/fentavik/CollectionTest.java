/*
 * Robolectric tests for the collections screen, a company page and the wxapi entry activity. The
 * collections tests write rows straight into the local collect table through
 * CollectDatabaseHelper. They then open MyCollectActivity for one type at a time and check three
 * things: rows are filtered by user, by type and, for the channel types, by channel; a row tap
 * starts the matching detail; and a delete removes both the list row and the stored record. signIn
 * runs before every test and sets the user id and channel property that the seeded rows either
 * match or miss. Each helper opens and closes its own database handle, so every seed or count sees
 * the data already written.
 */
package com.fentavik;

import static com.fentavik.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentavik.activity.InformationDetailActivity;
import com.fentavik.activity.city.FairDetailActivity;
import com.fentavik.activity.collect.MyCollectActivity;
import com.fentavik.activity.company.TecCompanyActivity;
import com.fentavik.db.CollectDatabaseHelper;
import com.fentavik.longyan.wxapi.WXEntryActivity;
import com.fentavik.protocol.data.mode.PolicyInfor;
import com.fentavik.protocol.data.mode.TecCompany;
import com.sch.rfview.MyRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * My collections from the local store, the company pages and the WeChat entry.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    @Before
    public void signIn() {
        // The seeded rows use "901" as the signed-in user's id and "902" as another user's, so
        // this start call decides which of them the lists may show.
        TestServer.start("901", "1");
        // The channel rows in the second test are stored under "3" or "4", and only those under
        // "3" are expected in the lists.
        System.setProperty("fentavik.channel.id", "3");
    }

    /** Stores a collected item as the larger app does. */
    private static long collect(int type, String channelId, String userId, String json) {
        // A new helper is built on every call and its database is closed before returning, so the
        // rows are committed before any activity reads the table.
        SQLiteDatabase db = new CollectDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("channelId", channelId);
        values.put("userId", userId);
        values.put("content", json);
        // insert gives back the new row id, or -1 on failure; the tests later compare these ids
        // with storedIds to see which record a delete removed.
        long id = db.insert(CollectDatabaseHelper.TABLE, null, values);
        db.close();
        return id;
    }

    private static List<Long> storedIds() {
        SQLiteDatabase db = new CollectDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Only the id column is read, ordered by id; callers use just the size and membership of
        // the result, not the order.
        Cursor cursor = db.rawQuery("SELECT id FROM collect ORDER BY id", null);
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        db.close();
        return ids;
    }

    private static MyCollectActivity openCollections(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCollectActivity.class).putExtra("type", type);
        // setup drives the activity through create, start and resume; draining the main looper
        // afterwards runs posted work, so the adapter is filled before anything is asserted.
        MyCollectActivity activity = Robolectric.buildActivity(MyCollectActivity.class, intent).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView rows(Activity activity) {
        return activity.findViewById(R.id.rv_collect);
    }

    @Test
    public void collectionsListTheUsersItemsOpenTheirDetailAndDelete() {
        // Three rows are seeded: this user's fair, another user's fair and this user's type-19
        // item in channel "3". Only the first may appear under "fair", even though its channel id
        // is empty.
        long fair = collect(4, "", "901", "{\"eId\":7,\"eName\":\"龙岩茶博会\",\"sponsor\":\"龙岩市科技局\",\"eStatus\":4}");
        collect(4, "", "902", "{\"eId\":8,\"eName\":\"别人的大会\"}");
        collect(19, "3", "901", "{\"id\":5,\"title\":\"科技特派员扶持政策\",\"source\":\"龙岩市科技局\"}");

        MyCollectActivity fairs = openCollections("fair");
        RecyclerView list = rows(fairs);
        // A count of 1 shows that both the other user's row and the type-19 row are left out of
        // the fair list.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("龙岩茶博会", text(row, R.id.tv_fair_title));
        assertEquals("进行中", text(row, R.id.tv_fair_status));
        row.findViewById(R.id.ll_item_content).performClick();
        // The content tap starts the fair detail with the JSON's numeric eId passed as the string
        // "7", plus a "from" flag set to true.
        Intent detail = shadowOf(fairs).getNextStartedActivity();
        assertEquals("7", detail.getStringExtra("com.fentavik.fairId"));
        assertTrue(detail.getBooleanExtra("from", false));
        // No server wait follows setup, so the detail must fill its title and status from the
        // intent it was started with.
        FairDetailActivity fairDetail = Robolectric.buildActivity(FairDetailActivity.class, detail).setup().get();
        assertEquals("龙岩茶博会", text(fairDetail.getWindow().getDecorView(), R.id.tv_fair_title));
        assertEquals("进行中", text(fairDetail.getWindow().getDecorView(), R.id.tv_fair_status));

        // The delete is checked with no looper idle in between, so the adapter count must drop
        // straight after the click.
        row.findViewById(R.id.tv_item_delete).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fairs.findViewById(R.id.tv_empty).getVisibility());
        assertEquals("暂无数据", text(fairs.getWindow().getDecorView(), R.id.tv_empty));
        // Three rows were seeded and one was deleted, which leaves 2 rows, and the fair's own id
        // must be the one that is gone.
        assertEquals(2, storedIds().size());
        assertFalse(storedIds().contains(fair));

        // Type 19 is the "policy" type, as the second test's mapping from 16 + k shows, so the row
        // seeded above is listed here.
        MyCollectActivity policies = openCollections("policy");
        rows(policies).getChildAt(0).findViewById(R.id.ll_item_content).performClick();
        Intent info = shadowOf(policies).getNextStartedActivity();
        assertEquals("policy", info.getStringExtra("type"));
        // The detail intent carries the stored JSON turned back into a Serializable PolicyInfor,
        // whose id 5 comes from the seeded content.
        assertEquals(5, ((PolicyInfor) info.getSerializableExtra("com.fentavik.content")).id);
        InformationDetailActivity infoDetail = Robolectric.buildActivity(InformationDetailActivity.class, info).setup().get();
        assertEquals("科技特派员扶持政策", text(infoDetail.getWindow().getDecorView(), R.id.tv_information_title));
        assertEquals("龙岩市科技局", text(infoDetail.getWindow().getDecorView(), R.id.tv_information_source));
    }

    @Test
    public void eachChannelListsOnlyItsOwnTypeInTheCurrentChannelAndDeleteRemovesThatRow() {
        // The array order fixes each type as 16 + k: notice 16, service 17, tec 18 and policy 19.
        String[] channels = {"notice", "service", "tec", "policy"};
        HashMap<String, Long> ids = new HashMap<>();
        for (int k = 0; k < channels.length; k++) {
            // Each channel gets four rows: two that should be listed (ids k and 10 + k), one in
            // channel "4" and one from user "902", so 16 rows are stored in all.
            ids.put(channels[k] + "一", collect(16 + k, "3", "901", "{\"id\":" + k + ",\"title\":\"" + channels[k] + "一\"}"));
            ids.put(channels[k] + "二", collect(16 + k, "3", "901", "{\"id\":" + (10 + k) + ",\"title\":\"" + channels[k] + "二\"}"));
            collect(16 + k, "4", "901", "{\"title\":\"其他频道\"}");
            collect(16 + k, "3", "902", "{\"title\":\"其他用户\"}");
        }
        for (String channel : channels) {
            RecyclerView list = rows(openCollections(channel));
            // Service rows bind their title into a different view id from the other three types.
            int title = "service".equals(channel) ? R.id.tv_service_dynamics_title : R.id.tv_policy_list_title;
            assertEquals(channel, 2, list.getAdapter().getItemCount());
            // The "二" row was inserted after the "一" row and is expected at position 0, so the
            // newest record comes first.
            assertEquals(channel + "二", text(list.getChildAt(0), title));
            assertEquals(channel + "一", text(list.getChildAt(1), title));
        }

        MyCollectActivity tec = openCollections("tec");
        RecyclerView list = rows(tec);
        list.getChildAt(0).findViewById(R.id.tv_item_delete).performClick();
        // The main looper is drained after the delete, before the count and the remaining title
        // are read.
        shadowOf(tec.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("tec一", text(list.getChildAt(0), R.id.tv_policy_list_title));
        // Sixteen seeded rows minus the one deleted leaves 15.
        assertEquals(15, storedIds().size());
        // Deleting position 0 removed the later-inserted "tec二" record, which matches the
        // newest-first order.
        assertFalse(storedIds().contains(ids.get("tec二")));
    }

    @Test
    public void companyPageShowsTheIntroAndPagesTheProducts() {
        // The company is passed whole as a Serializable extra; the intro fields asserted below
        // come from this object and not from the server.
        TecCompany company = new TecCompany();
        company.province = "福建";
        company.city = "龙岩";
        company.area = "新罗区";
        company.nature = "民营企业";
        company.scale = 50;
        company.regTime = "2010-05-01";
        company.summary = "茶叶种植与加工。";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TecCompanyActivity.class)
                .putExtra("com.fentavik.object", company).putExtra("companyId", 1);
        TecCompanyActivity activity = Robolectric.buildActivity(TecCompanyActivity.class, intent).setup().get();
        View page = activity.getWindow().getDecorView();
        // Province, city and area are joined with single spaces.
        assertEquals("福建 龙岩 新罗区", text(page, R.id.tv_address));
        assertEquals("民营企业", text(page, R.id.tv_identify));
        // The integer scale is shown with the suffix "人".
        assertEquals("50人", text(page, R.id.tv_member_num));
        assertEquals("2010-05-01", text(page, R.id.tv_regist_time));
        assertEquals("茶叶种植与加工。", text(page, R.id.tv_intro));

        // The product rows live inside the MyRefreshRecyclerView wrapper, so the inner
        // RecyclerView is taken from it.
        RecyclerView list = ((MyRefreshRecyclerView) activity.findViewById(R.id.rv_com_recyclerview)).getAnimRFRecyclerView();
        // The first page of products arrives asynchronously and fills 10 rows; scrolling far down
        // is then expected to load one more.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("有机绿茶", text(list.getChildAt(0), R.id.tv_product_name));
        assertEquals("268元/斤", text(list.getChildAt(0), R.id.tv_product_price));
        list.scrollBy(0, 100000);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void weChatRequestBringsTheLauncherForwardAndAnAppMessageIsShown() throws Exception {
        // The entry activity must be declared as exported in the manifest, and this is checked
        // through the package manager.
        ComponentName declared = new ComponentName("com.fentavik", "com.fentavik.longyan.wxapi.WXEntryActivity");
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(declared, 0).exported);
        // Command type 3 makes the entry activity start TecCommissionerIndexActivity and finish
        // itself.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("_wxapi_command_type", 3);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, request).setup().get();
        Intent launcher = shadowOf(entry).getNextStartedActivity();
        assertEquals("com.fentavik.activity.commissioner.TecCommissionerIndexActivity", launcher.getComponent().getClassName());
        assertTrue(entry.isFinishing());

        // Command type 4 shows the extInfo text of the message as a toast.
        Intent show = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 4).putExtra("_wxappextendobject_extInfo", "来自微信的消息");
        Robolectric.buildActivity(WXEntryActivity.class, show).setup();
        assertEquals("来自微信的消息", ShadowToast.getTextOfLatestToast());
    }
}
