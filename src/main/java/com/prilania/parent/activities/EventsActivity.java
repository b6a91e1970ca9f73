package com.prilania.parent.activities;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.prilania.parent.utilities.Singleton;

/**
 * Shows the events page for the logged-in parent and selected student, as SupportActivity shows
 * its page, building the query as QRActivity does.
 */
public class EventsActivity extends SupportActivity {

    @Override
    protected String pageTitle() {
        return "  Events";
    }

    @Override
    protected String pageUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return Singleton.getInstance().getUrlEvent() + "parent_id=" + prefs.getString("user_id", "") + "&student_id=" + prefs.getString("student_id", "");
    }
}
