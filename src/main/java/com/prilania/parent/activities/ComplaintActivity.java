/*
 * Sets up the complaints screen: it inflates the layout, sets the action bar's icon and title, and
 * looks up the list, the text field and the send view. No listeners or data loading are attached
 * here.
 */
package com.prilania.parent.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilania.parent.R;

public class ComplaintActivity extends AppCompatActivity {
    private ListView mListViewComplaint;
    private EditText mEditTextComplaint;
    private TextView mButtonSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        // Uses the window's own action bar, because no Toolbar is installed with
        // setSupportActionBar on this screen.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Complaints");

        initializeViews();
    }

    private void  initializeViews(){
        mListViewComplaint = (ListView)findViewById(R.id.activity_complaint_listview);
        mEditTextComplaint = (EditText)findViewById(R.id.activity_complaint_edittext);
        mButtonSend = (TextView)findViewById(R.id.activity_complaint_button_send);
    }
}
