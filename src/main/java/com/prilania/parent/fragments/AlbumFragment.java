/*
 * Shows a grid of photo albums for one academic year, fetched from the server, and opens a gallery
 * screen for the tapped album. newInstance stores the year id in the arguments, and onCreate reads
 * it back. onAttach captures the host activity, which the helpers built in onCreateView need. The
 * response callback parses albums into mAlbumList, then shows either the grid through an adapter
 * or the empty-state text. Taps index into that same list, so list positions and grid positions
 * must stay aligned.
 */
package com.prilania.parent.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.prilania.parent.R;
import com.prilania.parent.activities.AlbumActivity;
import com.prilania.parent.activities.GalleryActivity;
import com.prilania.parent.adapters.AlbumAdapter;
import com.prilania.parent.models.AlbumBean;
import com.prilania.parent.utilities.ApiRequest;
import com.prilania.parent.utilities.CheckNetworkConnection;
import com.prilania.parent.utilities.DisplayAlert;
import com.prilania.parent.utilities.HandleVolleyError;
import com.prilania.parent.utilities.LoadingAnimation;
import com.prilania.parent.utilities.Log;
import com.prilania.parent.utilities.Singleton;
import com.prilania.parent.utilities.VolleyResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumFragment extends Fragment {

    /**
     * Set in onAttach; the cast means only AlbumActivity can host this fragment, and any other
     * host throws ClassCastException.
     */
    private AlbumActivity mActivity;
    private ApiRequest mApiRequest;
    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    private LoadingAnimation mLoading;
    private HandleVolleyError mHandle;
    private SharedPreferences mPrefs;
    /**
     * Sent as academic_year_id; replaced in onCreate by the value from the arguments.
     */
    private String mYearId = "";
    /**
     * Filled only by the album response, in server order, which is also the grid order the click
     * listener relies on.
     */
    private List<AlbumBean> mAlbumList;
    private View mView;
    private GridView mGridView;
    private TextView mEmptyView;

    public AlbumFragment() {
        // Required empty public constructor
    }


    /**
     * Passing the year through the arguments bundle keeps it available when the system recreates
     * the fragment through the empty constructor.
     */
    public static AlbumFragment newInstance(String yearId) {

        Bundle args = new Bundle();
        args.putString("year_id", yearId);
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires creation through newInstance, because getArguments() returns null when no
        // arguments were set.
        mYearId = getArguments().getString("year_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView =  inflater.inflate(R.layout.fragment_album, container, false);
        // Must run before the network check, because mCheck, mDisplay and the request helpers are
        // only created there.
        initializeViews();

        // Check network connection
        if (mCheck.isNetworkAvailable(mActivity)) {
            // The request is asynchronous, so the view is returned empty and the grid is filled
            // later in the callback.
            callAlbumApi();
        }
        else {
            mDisplay.displayAlert(mActivity, "Network connection unavailable!\nPlease check your network connection...");
        }

        // The position i from the grid maps directly into mAlbumList, for example the third tile
        // opens mAlbumList.get(2).
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(mActivity, GalleryActivity.class);
                intent.putExtra("cat_id", mAlbumList.get(i).getId());
                intent.putExtra("title", mAlbumList.get(i).getName());
                startActivity(intent);
            }
        });

        return mView;
    }


    /**
     * Every helper is built with mActivity, so this relies on onAttach having already run, which
     * the fragment lifecycle guarantees before onCreateView.
     */
    private void initializeViews() {

        mGridView = (GridView) mView.findViewById(R.id.fragment_album_grid_view);
        mEmptyView = (TextView) mView.findViewById(R.id.fragment_album_empty_view);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mLoading = new LoadingAnimation(mActivity);
        mHandle = new HandleVolleyError();
        mApiRequest = new ApiRequest(mActivity);
        mAlbumList = new ArrayList<>();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    private void callAlbumApi() {
        // Stopped again in both onResponse and onError, so the loader never outlives the request.
        mLoading.startAnim(mActivity);

        HashMap<String, String> params = new HashMap<>();
        params.put("academic_year_id", mYearId);
        // Missing preference values are sent as empty strings rather than being left out of the
        // request.
        params.put("parent_login_id", mPrefs.getString("user_id", ""));
        params.put("student_id", mPrefs.getString("student_id", ""));
        params.put("branch_id", mPrefs.getString("branch_id", ""));

        mApiRequest.getApiResponse(mActivity, params, Singleton.getInstance().getUrlAlbum(),
                new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mLoading.stopAnim();
                Log.d("album", response);
                try {

                    JSONObject res = new JSONObject(response);
                    String status = res.getString("status");
                    // Any status other than "yes" adds nothing, so the empty view below is shown.
                    if (status.equals("yes")) {

                        JSONArray albumArray = res.getJSONArray("gallerycategory_list");
                        for (int i = 0; i < albumArray.length(); i++) {

                            JSONObject jsonObject = albumArray.getJSONObject(i);
                            AlbumBean album = new AlbumBean();
                            album.setId(jsonObject.getString("id"));
                            album.setName(jsonObject.getString("cname"));
                            album.setImage(jsonObject.getString("image"));
                            mAlbumList.add(album);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    mDisplay.displayAlert(mActivity, "Something went wrong!\nPlease try again...");
                }

                // Runs after success, a non-"yes" status and a parse error alike, so one of the
                // two views is always chosen.
                if (mAlbumList.isEmpty()) {
                    mGridView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }

                else {
                    mGridView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    // A new adapter is built on each response, over the same list the click
                    // listener reads.
                    AlbumAdapter albumAdapter = new AlbumAdapter(mActivity, mAlbumList);
                    mGridView.setAdapter(albumAdapter);
                }
            }

            @Override
            public void onError(VolleyError error) {
                mLoading.stopAnim();
                mHandle.handleError(mActivity, error);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This cast is what limits the fragment to AlbumActivity hosts.
        mActivity = (AlbumActivity) context;
    }
}
