/*
 * Shows the activity_school_id layout and nothing more; it binds no views and sets no listeners.
 */
package com.prilania.parent.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prilania.parent.R;

public class SchoolIdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_id);
    }
}
