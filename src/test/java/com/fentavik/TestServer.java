package com.fentavik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentavik.utils.ClickUtils;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.request.RequestTask;
import com.sch.rfview.MyRefreshRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/**
 * Starts the replacement server in this JVM on a free port, points the app's server setting at it,
 * and runs the main looper until a request's result has arrived; holds the screen and server helpers
 * the tests share.
 */
public final class TestServer {

    private static ReplacementServer server;

    private TestServer() {
    }

    /**
     * The running server; the signed-in user is set to the given id, mobile and role ("2" = legal person).
     * FileProvider's cached folders are dropped, since each Robolectric test has its own files folder, and
     * so is the last accepted tap, since each test's clock starts again.
     */
    public static synchronized ReplacementServer start(String userId, String userAs) {
        if (server == null) {
            server = ReplacementServer.start(0, Paths.get("stubs/server/data.json"));
        }
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        System.setProperty("fentavik.server", server.baseUrl());
        System.setProperty("fentavik.user.id", userId);
        System.setProperty("fentavik.user.mobile", "139" + String.format("%08d", Integer.parseInt(userId)));
        System.setProperty("fentavik.user.as", userAs);
        return server;
    }

    /**
     * Runs main-looper tasks until the condition holds; fails after 10 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for the server's answer");
    }

    /** One call to the server as the signed-in user, on this thread; the reply parsed into type. */
    public static <T extends BaseResponse> T call(String url, Map<String, String> params, Class<T> type) throws KyException {
        RequestTask task = new RequestTask();
        task.setParams(new HashMap<>(params));
        task.setUrl(url);
        task.setResponseClass(type);
        return type.cast(task.execute());
    }

    /** One call to the server as the signed-in user, with its params given as key, value, key, value, ... */
    public static <T extends BaseResponse> T call(String url, Class<T> type, String... keyValues) throws KyException {
        Map<String, String> params = new HashMap<>();
        for (int k = 0; k < keyValues.length; k += 2) {
            params.put(keyValues[k], keyValues[k + 1]);
        }
        return call(url, params, type);
    }

    /** A tap after the anti-double-tap window; a listener must take it. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
    }

    /** A tap on the activity's view after the anti-double-tap window; a listener must take it. */
    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** A tap after the anti-double-tap window, whether or not a listener takes it. */
    public static void clickLater(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** A tap on the activity's view after the anti-double-tap window, whether or not a listener takes it. */
    public static void clickLater(Activity activity, int id) {
        clickLater(activity.findViewById(id));
    }

    /** The text of the TextView with this id below view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the activity's TextView with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The activity's title bar text. */
    public static String title(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.tv_base_title);
    }

    /** Sets the text of the activity's EditText with this id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text of the latest toast, null when none. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The popup window shown last. */
    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** In the latest popup picker, picks the given position in each column in turn (-1 keeps one) and confirms. */
    public static void pick(int... positions) {
        PopupWindow popup = latestPopup();
        int[] columns = {R.id.lv_level1, R.id.lv_level2, R.id.lv_level3};
        for (int k = 0; k < positions.length; k++) {
            if (positions[k] >= 0) {
                ((ListView) popup.getContentView().findViewById(columns[k])).performItemClick(null, positions[k], positions[k]);
            }
        }
        popup.getContentView().findViewById(R.id.tv_picker_confirm).performClick();
    }

    /** Taps the activity's view and sets the date picker it opens to the date (month from 0). */
    public static void pickDate(Activity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent started) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** The RecyclerView inside the activity's refreshable list. */
    public static RecyclerView rows(Activity list) {
        return ((MyRefreshRecyclerView) list.findViewById(R.id.rv_com_recyclerview)).getAnimRFRecyclerView();
    }

    /** The laid-out row with this title, after the main looper has run for a second. */
    public static View row(Activity list, String title) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return row(rows(list), title);
    }

    /** The laid-out row of rows with this title. */
    public static View row(RecyclerView rows, String title) {
        for (int k = 0; k < rows.getChildCount(); k++) {
            if (text(rows.getChildAt(k), R.id.tv_title).equals(title)) {
                return rows.getChildAt(k);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
