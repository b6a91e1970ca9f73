/*
 * Shows a parent the exam or test timetable of the stored student. On start it fetches the
 * scheduled tests and exams into mTestList and offers them in a selection dialog. Picking an entry
 * writes its name into mTextViewSelect and calls callSubjectsListApi with an id and a "test" or
 * "exam" type. callSubjectsListApi rebuilds mExamList from the response and switches between
 * mListView and mEmptyView. Both requests read their parameters from default shared preferences
 * and run only after a network check, and initializeViews must run before either, because it
 * creates the lists and helpers they use.
 */
package com.prilania.parent.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.adapters.ExamAdapter;
import com.prilania.parent.adapters.ExamListAdapter;
import com.prilania.parent.models.ExamBean;
import com.prilania.parent.models.ExamListBean;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.HandleVolleyError;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the two lists that back the two adapters, plus the helper objects shared by both request
 * methods.
 */
public class ExamActivity extends AppCompatActivity {

    private ListView mListView;
    private TextView mTextViewSelect, mEmptyView;

    /**
     * Subject rows for the chosen test or exam, shown through ExamAdapter; callSubjectsListApi
     * refills it on each array response.
     */
    private List<ExamBean> mExamList;
    /**
     * Entries from the exam list response and the backing list of ExamListAdapter in the dialog;
     * its emptiness decides whether a tap on the selector refetches or reopens the dialog.
     */
    private List<ExamListBean> mTestList;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private LoadingAnimation mLoading;
    /**
     * Supplies student_id, current_year_id and user_id to both requests; a missing key sends an
     * empty string.
     */
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Calligraphy interceptor gives inflated views Poppins.ttf as the default font; it is
        // set before setContentView so the layout inflated there already uses it, and it works
        // together with the context wrapped in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder().setDefaultFontPath("Poppins.ttf").setFontAttrId(R.attr.fontPath).build()))
                .build());

        setContentView(R.layout.activity_exam);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_exam_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        // The leading spaces put a gap between the title and the launcher icon set just above.
        setTitle("  Exam");

        //Setting fonts to Action Bar Title
        Toolbar view = (Toolbar) findViewById(R.id.activity_exam_toolbar);
        // Runs after setTitle so the toolbar's title TextView exists, then loads Poppins.ttf and
        // applies it to each TextView child found.
        for (int i = 0; i < view.getChildCount(); i++) {
            final View child = view.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                Typeface tf = TypefaceUtils.load(getAssets(), "Poppins.ttf");
                CalligraphyUtils.applyFontToTextView(textView, tf);
            }
        }

        // Must come before the network check and the click listener, since mCheck, mDisplay, the
        // lists and the views are all created there.
        initializeViews();

        // When offline at start, only the alert shows and mTestList stays empty, so a later tap on
        // the selector retries the fetch.
        if(mCheck.isNetworkAvailable(ExamActivity.this)){
            callExamList();
        } else {
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
        }

        mTextViewSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty mTestList means no load has succeeded yet, so the tap fetches again;
                // otherwise the dialog reopens over the entries already loaded, with no new
                // request.
                if(mTestList.isEmpty()){
                    if(mCheck.isNetworkAvailable(ExamActivity.this)){
                        callExamList();
                    } else {
                        mDisplay.displayAlert(ExamActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                    }
                } else {
                    final Dialog dialog = new Dialog(ExamActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_box_instalment);
                    ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_instalment_listview);
                    TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_box_instalment_title);
                    textViewTitle.setText("Select Test/Exam");

                    // The adapter wraps mTestList itself, so the selection flags changed below
                    // show once notifyDataSetChanged runs.
                    final ExamListAdapter adapter = new ExamListAdapter(ExamActivity.this, mTestList);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            System.out.println("test id "+mTestList.get(i).getTestId());
                            String id, type;
                            // A row counts as a test only when test_id is neither empty nor the
                            // text "null", which is what a JSON null turns into through getString.
                            // For example, {"test_id":"null","exam_id":"7"} gives id "7" and type
                            // "exam".
                            if(!mTestList.get(i).getTestId().isEmpty() && !mTestList.get(i).getTestId().equals("null")){
                                mTextViewSelect.setText(mTestList.get(i).getTestName());
                                id = mTestList.get(i).getTestId();
                                type = "test";
                            } else {
                                mTextViewSelect.setText(mTestList.get(i).getExamName());
                                id = mTestList.get(i).getExamId();
                                type = "exam";
                            }

                            // Every flag is cleared before the picked one is set, so exactly one
                            // entry is marked selected.
                            for(int j=0; j<mTestList.size(); j++){
                                mTestList.get(j).setSelected(false);
                            }
                            mTestList.get(i).setSelected(true);
                            adapter.notifyDataSetChanged();

                            // The dialog closes before the network check, so an offline pick still
                            // updates the label and the selection even though no subjects load.
                            dialog.dismiss();

                            if(mCheck.isNetworkAvailable(ExamActivity.this)){
                                callSubjectsListApi(id, type);
                            } else {
                                mDisplay.displayAlert(ExamActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                            }
                        }
                    });
                    dialog.show();
                }
            }
        });

        // These rows stay in mExamList until a subjects response that parses as an array clears
        // it.
        ExamBean bean = new ExamBean();
        bean.setSubject("Mathematics");
        bean.setType("Theory");
        bean.setTime("09:00 AM to 10:00 AM");
        bean.setDate("02");
        bean.setPortions("Lesson 1 - Rational numbers, Lesson 2 - Exponents, Lesson 3 - Squares and Square roots");
        mExamList.add(bean);

        ExamBean bean1 = new ExamBean();
        bean1.setSubject("Physics");
        bean1.setType("Theory");
        bean1.setTime("10:30 AM to 11:30 AM");
        bean1.setDate("05");
        bean1.setPortions("Lesson 2 - Light, Lesson 3 - Heat (Unit 1)");
        mExamList.add(bean1);

        ExamBean bean2 = new ExamBean();
        bean2.setSubject("Chemistry");
        bean2.setType("Theory");
        bean2.setTime("10:30 AM to 11:30 AM");
        bean2.setDate("08");
        bean2.setPortions("Lesson 3 - Unit 1 - Structure of the Atom, Unit 2 - Geometric Representation of Atomic Structure, Unit 3 - Chemical Bond, Valency & Radio Activity");
        mExamList.add(bean2);

        ExamBean bean3 = new ExamBean();
        bean3.setSubject("Biology");
        bean3.setType("Lab");
        bean3.setTime("10:30 AM to 11:30 AM");
        bean3.setDate("10");
        bean3.setPortions("Chapter 1 - Life process - Transport of Materials in Plants & animals, Chapter 2 - Life process - Control and Coordination (page 24- 25)");
        mExamList.add(bean3);

        ExamAdapter adapter = new ExamAdapter(this, mExamList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back; the result still comes from super.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Views are looked up here, after setContentView has inflated the layout; the lists start
     * empty, and every other method relies on these fields being set.
     */
    private void initializeViews(){
        mListView = (ListView) findViewById(R.id.activity_exam_listview);
        mTextViewSelect = (TextView) findViewById(R.id.activity_exam_select_term);
        mEmptyView = (TextView) findViewById(R.id.activity_exam_empty_view);

        mExamList = new ArrayList<>();
        mTestList = new ArrayList<>();

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(ExamActivity.this);
        mLoading = new LoadingAnimation(ExamActivity.this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ExamActivity.this);
    }

    /**
     * Asks for the tests and exams of the stored student and academic year. A non-empty array
     * replaces mTestList and opens the selection dialog, while no entries at all ends in the "not
     * scheduled" alert.
     */
    private void callExamList(){
        mLoading.startAnim(ExamActivity.this);

        HashMap<String, String> params = new HashMap<>();
        params.put("student", mPrefs.getString("student_id", ""));
        params.put("academic_year", mPrefs.getString("current_year_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));

        mApiRequest.getApiResponse(ExamActivity.this, params, Singleton.getInstance().getUrlExamList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // Stopped first on every response path, so the animation never outlives the
                // request.
                mLoading.stopAnim();
                com.prilania.parent.utilities.Log.d("exam", response);

                // A null or empty body only shows the no-response alert and leaves mTestList
                // untouched.
                if(response != null && !response.equals("")){
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // An empty array leaves mTestList as it was, which on a first load is
                        // empty and leads to the alert below. getString throws when a key is
                        // missing, which stops the loop with the earlier entries already added.
                        if(jsonArray.length() > 0){
                            mTestList.clear();
                            for(int i=0; i<jsonArray.length(); i++){
                                ExamListBean bean = new ExamListBean();
                                JSONObject obj = jsonArray.getJSONObject(i);
                                bean.setExamId(obj.getString("exam_id"));
                                bean.setTestId(obj.getString("test_id"));
                                bean.setExamName(obj.getString("exam_name"));
                                bean.setTestName(obj.getString("test_name"));
                                bean.setExamStart(obj.getString("exam_start"));
                                bean.setExamEnd(obj.getString("exam_end"));
                                bean.setTestStart(obj.getString("test_start"));
                                bean.setTestEnd(obj.getString("test_end"));
                                mTestList.add(bean);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With no entries the user gets the Oops message through displayAlertAndFinish
                    // instead of an empty dialog.
                    if(mTestList.isEmpty()){
                        mDisplay.displayAlertAndFinish(ExamActivity.this, "Oops!", "Tests / Exams are not scheduled yet. Please come back later...");
                    } else {
                        final Dialog dialog = new Dialog(ExamActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_box_instalment);
                        ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_instalment_listview);
                        TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_box_instalment_title);
                        textViewTitle.setText("Select Test/Exam");

                        final ExamListAdapter adapter = new ExamListAdapter(ExamActivity.this, mTestList);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                String id, type;
                                // Same test-or-exam choice as in the selector's click handler: a
                                // usable test_id wins, otherwise the exam id and name are used.
                                if(!mTestList.get(i).getTestId().isEmpty() && !mTestList.get(i).getTestId().equals("null")){
                                    mTextViewSelect.setText(mTestList.get(i).getTestName());
                                    id = mTestList.get(i).getTestId();
                                    type = "test";
                                } else {
                                    mTextViewSelect.setText(mTestList.get(i).getExamName());
                                    id = mTestList.get(i).getExamId();
                                    type = "exam";
                                }

                                for(int j=0; j<mTestList.size(); j++){
                                    mTestList.get(j).setSelected(false);
                                }
                                mTestList.get(i).setSelected(true);
                                adapter.notifyDataSetChanged();

                                dialog.dismiss();

                                if(mCheck.isNetworkAvailable(ExamActivity.this)){
                                    callSubjectsListApi(id, type);
                                } else {
                                    mDisplay.displayAlert(ExamActivity.this, "Network connection unavailable!\nPlease check your network connection...");
                                }
                            }
                        });
                        // Cancelling the dialog with back or an outside tap finishes the activity
                        // only while the label still reads exactly "Select Test / Exam". Once a
                        // pick has replaced that text, cancelling just closes the dialog.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                if(mTextViewSelect.getText().toString().equals("Select Test / Exam")){
                                    finish();
                                }
                            }
                        });
                        dialog.show();
                    }
                } else {
                    mDisplay.displayAlert(ExamActivity.this, "No response from server...\nPlease try after some time");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(ExamActivity.this, error);
            }
        });
    }

    /**
     * Loads the subjects of one test or exam; examId holds a test id or an exam id depending on
     * type, and the server receives the two as "examination" and "type".
     */
    private void callSubjectsListApi(String examId, String type){
        mLoading.startAnim(ExamActivity.this);

        HashMap<String, String> params = new HashMap<>();
        // Logs the three ids sent with the request, in the order parent, student, exam.
        com.prilania.parent.utilities.Log.d("parent, student, exam", mPrefs.getString("user_id", "")+", "+
                mPrefs.getString("student_id", "")+", "+examId);
        params.put("parent", mPrefs.getString("user_id", ""));
        params.put("student", mPrefs.getString("student_id", ""));
        params.put("examination", examId);
        params.put("type", type);

        mApiRequest.getApiResponse(ExamActivity.this, params, Singleton.getInstance().getUrlSubjectsList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mLoading.stopAnim();
                com.prilania.parent.utilities.Log.d("subjects", response);
                // An empty body shows an alert and keeps whatever list is already on screen.
                if(!response.equals("")){
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // mExamList is cleared for every array, so an empty one shows no rows
                        // rather than earlier ones.
                        mExamList.clear();
                        if(jsonArray.length() > 0){
                            for(int i=0; i<jsonArray.length(); i++){
                                JSONObject obj = jsonArray.getJSONObject(i);
                                ExamBean bean = new ExamBean();
                                bean.setSubject(obj.getString("subjectname"));
                                // Every row parsed from the response is labelled Theory; the
                                // response gives no type.
                                bean.setType("Theory");

                                // start and end are read as 24-hour HH:mm:ss and shown in 12-hour
                                // form, e.g. "09:00:00" and "14:30:00" give "09:00 AM to 02:30
                                // PM"; the AM/PM marker follows the default locale.
                                String startTime = obj.getString("start");
                                String endTime = obj.getString("end");
                                try {
                                    SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss");
                                    SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm aa");

                                    Date startDate = inputFormat.parse(startTime);
                                    Date endDate = inputFormat.parse(endTime);

                                    String start = outputFormat.format(startDate);
                                    String end = outputFormat.format(endDate);

                                    bean.setTime(start+" to "+end);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }


                                // date and portions are copied from the response as they are.
                                bean.setDate(obj.getString("date"));
                                bean.setPortions(obj.getString("portions"));
                                mExamList.add(bean);
                            }
                        } else {
                            // The check on mExamList below sets the same visibility again.
                            mEmptyView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The emptiness of mExamList alone chooses between the empty view and the
                    // list.
                    if(mExamList.isEmpty()){
                        mEmptyView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);

                        // A fresh adapter is set on every response rather than notifying an
                        // existing one, so the list always reflects the rebuilt mExamList.
                        ExamAdapter adapter = new ExamAdapter(ExamActivity.this, mExamList);
                        mListView.setAdapter(adapter);
                    }
                } else {
                    mDisplay.displayAlert(ExamActivity.this, "No response from server...");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(ExamActivity.this, error);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what sends this activity's inflation through the
        // interceptor that ViewPump.init set up in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
