/*
 * Robolectric tests drive the commissioner home and navigation screens. Each test starts the stub
 * server with TestServer.start, passing a user id and a role value, then builds an activity and
 * clicks its views. It then checks the intent started, the tip dialog shown or the toast raised.
 * Navigation entries are clicked through clickLater, and their outcome is awaited with
 * TestServer.waitFor rather than checked right after the click. The second test calls
 * JoinInfoTest.joinAndSaveInfo between clicks on the same activity, so its steps depend on that
 * order.
 */
package com.fentavik;

import static com.fentavik.TestServer.clickLater;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.fentavik.activity.commissioner.TecCommissionerIdentificationListActivity;
import com.fentavik.activity.commissioner.TecCommissionerIndexActivity;
import com.fentavik.activity.commissioner.TecCommissionerInfoActivity;
import com.fentavik.activity.commissioner.TecCommissionerJoinActivity;
import com.fentavik.activity.commissioner.TecCommissionerNavigationActivity;
import com.fentavik.activity.commissioner.workreport.WorkReportListActivity;
import com.ky.syntask.exception.KyException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Home and navigation: the join round trip and the base-info gate in front of each entry.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Builds the navigation activity through the whole create, start and resume lifecycle with
     * setup(), so its views exist before any click.
     */
    private static TecCommissionerNavigationActivity navigation() {
        return Robolectric.buildActivity(TecCommissionerNavigationActivity.class).setup().get();
    }

    /**
     * Waits until the latest dialog exists and is showing, then returns it; a dialog that was
     * created but not yet shown does not end the wait.
     */
    private static Dialog waitForTip() {
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the message from tv_tip_text; the cast assumes the dialog's layout holds that
     * TextView.
     */
    private static String tipText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_tip_text)).getText().toString();
    }

    @Test
    public void homeJoinsThenOpensNavigationAndCloses() {
        // User 311 with role value 1: the join click opens the join screen for a result, and only
        // a RESULT_OK answer sends home on to navigation and finishes it.
        TestServer.start("311", "1");
        TecCommissionerIndexActivity home = Robolectric.buildActivity(TecCommissionerIndexActivity.class).setup().get();
        home.findViewById(R.id.tv_join).performClick();
        Intent join = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(TecCommissionerJoinActivity.class.getName(), join.getComponent().getClassName());
        // RESULT_OK with a null data intent is enough for home to start navigation.
        shadowOf(home).receiveResult(join, Activity.RESULT_OK, null);
        assertEquals(TecCommissionerNavigationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // A second home instance checks the close icon on its own, since the first one is already
        // finishing.
        TecCommissionerIndexActivity other = Robolectric.buildActivity(TecCommissionerIndexActivity.class).setup().get();
        other.findViewById(R.id.iv_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void incompleteInfoLeadsToAdminInfoAndASavedProfileOpensTheEntry() throws KyException {
        // User 312 starts without saved info, so the personal identification entry shows a tip
        // dialog instead of opening.
        TestServer.start("312", "1");
        TecCommissionerNavigationActivity activity = navigation();
        clickLater(activity, R.id.tv_tec_identification_personal);
        Dialog tip = waitForTip();
        assertEquals("请完善管理员信息！", tipText(tip));
        // Confirming the tip both opens the info screen with the boolean extra set and dismisses
        // the dialog, as the next assertions check.
        tip.findViewById(R.id.tv_tip_confirm).performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(TecCommissionerInfoActivity.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getBooleanExtra("com.fentavik.boolean", false));
        assertTrue(!tip.isShowing());

        // The server is restarted for the same user and the profile is saved, but the activity
        // built earlier is kept, so the next click shows the check is made again on each click.
        JoinInfoTest.joinAndSaveInfo(TestServer.start("312", "1"), "种植");
        clickLater(activity, R.id.tv_tec_identification_personal);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still takes it.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(TecCommissionerIdentificationListActivity.class.getName(), list.getComponent().getClassName());
        // The extra is read with 0 as fallback, so a missing type fails here; the team work-report
        // entry below passes 2.
        assertEquals(1, list.getIntExtra("type", 0));

        clickLater(activity, R.id.tv_work_report_team);
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reports = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkReportListActivity.class.getName(), reports.getComponent().getClassName());
        assertEquals(2, reports.getIntExtra("type", 0));

        clickLater(activity, R.id.tv_service_register_personal);
        // With base info saved but no personal identification, the service register entry is
        // stopped by a second tip.
        assertEquals("请完成个人科特派认定！", tipText(waitForTip()));
    }

    @Test
    public void legalPersonSeesLegalLabelsAndPersonalInfoNeedsTheNetwork() {
        // Role value 2 gives the legal-person layout: the personal block is GONE and the team
        // title and button read as legal-person labels.
        TestServer.start("313", "2");
        TecCommissionerNavigationActivity activity = navigation();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_personal).getVisibility());
        assertEquals("法人科特派管理", ((TextView) activity.findViewById(R.id.tv_title_team)).getText().toString());
        assertEquals("法人\n服务登记", ((TextView) activity.findViewById(R.id.tv_service_register_team)).getText().toString());

        clickLater(activity, R.id.tv_personal_info);
        assertEquals(TecCommissionerInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clearing the active network info makes the same click show the net error toast instead
        // of opening the info screen.
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(null);
        clickLater(activity, R.id.tv_personal_info);
        assertEquals(activity.getString(R.string.exception_net_error), ShadowToast.getTextOfLatestToast());
    }
}
