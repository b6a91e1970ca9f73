/*
 * Manages a student's documents. onCreate loads the categories for the school id, and their
 * response fills the spinner and then starts the document-list request, so the two requests always
 * run in that order. The choose button opens a system file picker, and onActivityResult keeps the
 * chosen Uri and a display name. The upload button checks for a file, a category and the network,
 * then posts a multipart form through AsyncHttpClient; a successful upload clears the choice and
 * reloads the list. mCategIds and mCategNames are parallel lists, so a name's spinner position is
 * also the index of its id.
 */
package com.prilania.parent.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prilania.parent.R;
import com.prilania.parent.adapters.DocListAdapter;
import com.prilania.parent.models.DocListBean;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.FileDownload;
import com.prilania.parent.utilities.HandleVolleyError;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;

import cz.msebera.android.httpclient.Header;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.calligraphy3.CalligraphyUtils;
import io.github.inflationx.calligraphy3.TypefaceUtils;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the selected student's documents and uploads a chosen file under a chosen category. A
 * document's file links are downloaded through the system DownloadManager.
 */
public class DocUploadActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult to recognise the picker's result.
     */
    private static final int REQUEST_CHOOSE_FILE = 1;
    /**
     * Static, so one client and its timeout are shared by every instance of this activity.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    private ListView mListView;
    private Spinner mSpinnerCateg;
    private Button mButtonChoose, mButtonUpload;
    private TextView mTextViewFile;

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private ApiRequest mApiRequest;
    private SharedPreferences mPrefs;

    private List<DocListBean> mDocList;
    /**
     * Parallel lists: the same index holds one category's id and name, and both are cleared and
     * filled together.
     */
    private List<String> mCategIds, mCategNames;
    /**
     * Null until a file is chosen and again after a successful upload; the upload button refuses
     * to upload while it is null.
     */
    private Uri mFileUri;
    /**
     * Display name from the content provider, or the Uri's last path segment when none is given;
     * it is also sent as the uploaded file's name.
     */
    private String mFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_doc_upload);

        setSupportActionBar((Toolbar) findViewById(R.id.activity_doc_upload_toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        setTitle("  Upload Documents");

        Toolbar toolbar = findViewById(R.id.activity_doc_upload_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                CalligraphyUtils.applyFontToTextView((TextView) view, TypefaceUtils.load(getAssets(), "Poppins.ttf"));
            }
        }

        initializeViews();

        mButtonChoose.setOnClickListener(this);
        mButtonUpload.setOnClickListener(this);

        // The document list is loaded once the categories have arrived.
        if (mCheck.isNetworkAvailable(this))
            callCategoryApi();
        else
            mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mListView = findViewById(R.id.activity_doc_upload_listview);
        mSpinnerCateg = findViewById(R.id.activity_doc_upload_spinner_categ);
        mButtonChoose = findViewById(R.id.activity_doc_upload_button_choose);
        mButtonUpload = findViewById(R.id.activity_doc_upload_button_upload);
        mTextViewFile = findViewById(R.id.activity_doc_upload_textview_file);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(this);
        mLoading = new LoadingAnimation(this);

        mDocList = new ArrayList<>();
        mCategIds = new ArrayList<>();
        mCategNames = new ArrayList<>();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_doc_upload_button_choose:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_CHOOSE_FILE);
                break;

            case R.id.activity_doc_upload_button_upload:
                // The checks run in order: file, then category, where an empty mCategIds means the
                // categories never loaded, then the network; the first that fails shows its alert.
                if (mFileUri == null)
                    mDisplay.displayAlert(this, "Please choose a file...");
                else if (mCategIds.isEmpty())
                    mDisplay.displayAlert(this, "Please select a category...");
                else if (!mCheck.isNetworkAvailable(this))
                    mDisplay.displayAlert(this, "Network connection unavailable!\nPlease check your network connection...");
                else
                    uploadDocument();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or an empty result leaves any earlier choice in place.
        if (requestCode == REQUEST_CHOOSE_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            mFileUri = data.getData();
            // Fallback name: a Uri ending in "/document/42" gives "42".
            mFileName = mFileUri.getLastPathSegment();
            // Only DISPLAY_NAME is requested, so it is column 0.
            Cursor cursor = getContentResolver().query(mFileUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null)
                    mFileName = cursor.getString(0);
                cursor.close();
            }
            mTextViewFile.setText(mFileName);
        }
    }

    private void callCategoryApi() {

        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("school_id", mPrefs.getString("school_id", ""));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlDocCategories(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();
                Log.d("doc categories", response);

                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equals("success")) {
                        JSONArray array = object.getJSONArray("categorylist");

                        // Both lists are cleared together to keep their indices aligned.
                        mCategIds.clear();
                        mCategNames.clear();
                        for (int i = 0; i < array.length(); i++) {
                            mCategIds.add(array.getJSONObject(i).getString("id"));
                            mCategNames.add(array.getJSONObject(i).getString("name"));
                        }
                    }
                } catch (JSONException e) {
                    // No alert here; the spinner gets whatever was parsed, and the document list
                    // is still requested.
                    e.printStackTrace();
                }

                // The adapter is built on mCategNames itself, so the spinner shows the names in
                // the same order as mCategIds.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(DocUploadActivity.this,
                        android.R.layout.simple_spinner_item, mCategNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerCateg.setAdapter(adapter);

                // The document list is loaded only after a categories response; if the categories
                // request errors, the list is never requested.
                callDocListApi();
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(DocUploadActivity.this, error);
            }
        });
    }

    private void callDocListApi() {

        // The animation restarts here because the categories callback stopped it just before.
        mLoading.startAnim(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("student_id", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));

        mApiRequest.getApiResponse(this, params, Singleton.getInstance().getUrlDocList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();
                Log.d("documents", response);

                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equals("success")) {
                        JSONArray array = object.getJSONArray("documentlist");

                        mDocList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            DocListBean doc = new DocListBean();
                            doc.setName(obj.getString("name"));
                            doc.setCategory(obj.getString("category"));
                            doc.setDesc(obj.getString("description"));
                            doc.setDateTime(obj.getString("date_time"));

                            // "files" is an array of strings, copied into a new list per document;
                            // an empty array gives an empty list.
                            List<String> files = new ArrayList<>();
                            JSONArray fileArray = obj.getJSONArray("files");
                            for (int j = 0; j < fileArray.length(); j++)
                                files.add(fileArray.getString(j));
                            doc.setFiles(files);

                            mDocList.add(doc);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(DocUploadActivity.this, "Something went wrong!\nPlease try again...");
                }

                // Set only now, so the empty text does not show while the list loads.
                mListView.setEmptyView(findViewById(R.id.activity_doc_upload_empty_view));
                // Rebound after every load, including the reload after an upload and after a parse
                // error.
                mListView.setAdapter(new DocListAdapter(DocUploadActivity.this, mDocList));
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(DocUploadActivity.this, error);
            }
        });
    }

    private void uploadDocument() {

        RequestParams params = new RequestParams();
        params.put("student_id", mPrefs.getString("student_id", ""));
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        // The selected spinner position indexes mCategIds, since names and ids share indices; a
        // spinner with items selects the first one by default.
        params.put("category_id", mCategIds.get(mSpinnerCateg.getSelectedItemPosition()));
        try {
            // The stream is opened before the animation starts, so a Uri that can no longer be
            // read returns without leaving the spinner running.
            params.put("file", getContentResolver().openInputStream(mFileUri), mFileName);
        } catch (FileNotFoundException e) {
            mDisplay.displayAlert(this, "File not found!\nPlease choose the file again...");
            return;
        }

        mLoading.startAnim(this);

        // 50000 ms is 50 seconds, set on the shared static client before each upload.
        client.setTimeout(50000);
        client.post(Singleton.getInstance().getUrlUploadDoc(), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                mLoading.stopAnim();
                Log.d("doc upload", response);

                try {
                    JSONObject obj = new JSONObject(response);
                    // The choice is cleared only on success; any other status keeps the file so
                    // the user can retry.
                    if (obj.getString("status").equals("success")) {
                        Toast.makeText(DocUploadActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                        // Clearing the Uri makes a second tap on upload ask for a new file instead
                        // of sending the same one again.
                        mFileUri = null;
                        mTextViewFile.setText("");
                        callDocListApi();
                    } else {
                        mDisplay.displayAlert(DocUploadActivity.this, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(DocUploadActivity.this, "Some error occurred!\nPlease try again...");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                mLoading.stopAnim();
                // The error body is logged; the user gets a fixed message.
                Log.d("doc upload", "upload failed " + errorResponse);
                mDisplay.displayAlert(DocUploadActivity.this, "File upload failed! Please try again...");
            }
        });
    }

    /**
     * Called by DocListAdapter for a file link; the file goes to the public Downloads folder.
     */
    public void downloadFile(String url) {
        // enqueue returns the name shown in the toast.
        String fileName = FileDownload.enqueue(this, url, null, null);
        Toast.makeText(this, "Downloading " + fileName + "...", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
