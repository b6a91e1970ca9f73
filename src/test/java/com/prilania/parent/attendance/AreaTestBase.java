package com.prilania.parent.attendance;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.prilania.parent.AppTestBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/**
 * The school child (2001) chosen after login, as ChildListActivity and HomeActivity store it. The stand-in's data is
 * relative to today, so tests ask it (as the app does) what a month or year holds and check the screen shows that.
 */
abstract class AreaTestBase extends AppTestBase {

    protected String yearLabel;

    @Before
    public void schoolChildChosen() throws Exception {
        JSONObject current = ask("parentapi/getyears", "school_id", "101").getJSONArray("result").getJSONObject(0);
        yearLabel = current.getString("year");
        prefs().edit().putString("user_id", "3001").putString("school_id", "101").putString("is_logged_in", "true")
                .putString("child_selected", "true").putString("student_id", "2001").putString("student_class_id", "12")
                .putString("student_section_id", "34").putString("class_group", "0")
                .putString("current_year", yearLabel).putString("current_year_id", current.getString("id")).commit();
    }

    /** The stand-in's answer to a form post, e.g. ask("parentapi/leaveslist", "studentid", "2001"). */
    protected static JSONObject ask(String path, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Waits until no loading spinner shows (the app's requests have been answered). */
    protected static void settle() {
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && hasSpinner(d.getWindow().getDecorView())) {
                    return false;
                }
            }
            return true;
        });
    }

    private static boolean hasSpinner(View v) {
        if (v instanceof ProgressBar) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasSpinner(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The rows (or cells) a list or grid shows, as its adapter draws them. */
    protected static List<View> rows(AdapterView<?> list) {
        List<View> out = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(adapter.getView(i, null, list));
        }
        return out;
    }
}
