/*
 * Shows a grid of other apps that the server assigns to the package named in the "app_package"
 * extra. Cached entries from the local database are shown first. When the cache is empty, and only
 * after write-storage permission is held, the first page is fetched from the server. Reaching the
 * end of the grid requests the next page. A swipe refresh wipes the cache and icon folder and
 * starts again from offset 0. Every request calls back into OnTaskComplete, which parses, stores
 * and displays the rows. The fields REQUEST, countOffset, loadMoreData and the progress bar's
 * visibility carry the state between these steps.
 */
package com.MelbeZa.PosterPhotoMaker.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.MelbeZa.PosterPhotoMaker.Adapters.MoreApps_RecyclerAdapter;
import com.MelbeZa.PosterPhotoMaker.Application.MyApplication;
import com.MelbeZa.PosterPhotoMaker.ModelClass.MoreAppsModel;
import com.MelbeZa.PosterPhotoMaker.ModelClass.RequestParameter;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.Service_call.Constent_ServiceCall_Module;
import com.MelbeZa.PosterPhotoMaker.Service_call.DB_PosterPixLabText;
import com.MelbeZa.PosterPhotoMaker.Service_call.ServiceCall_Asynktask;
import com.MelbeZa.PosterPhotoMaker.Utilize.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreAppsActivity extends AppCompatActivity implements ServiceCall_Asynktask.ServiceResponse
{
    Context context;
    MyApplication app;
    GridLayoutManager mLayoutManager;
    ProgressBar pbAssignAppList;
    DB_PosterPixLabText db;
    int itemWidth, itemHeight;
    MoreApps_RecyclerAdapter appListAdapter;
    Utils utils;
    /**
     * Gate for scroll paging: stays false until a page or the cached list is shown, and closes
     * again while a page request runs or after the server reports no more records.
     */
    boolean loadMoreData = false;
    /**
     * REQUEST records which kind of request is running, so OnTaskComplete can choose between
     * building a new adapter and notifying the existing one.
     */
    int REQUEST, REQUEST_FIRST_TIME = 51, REQUEST_SCROL_TIME = 60;
    RecyclerView gvAssignApp;
    /**
     * The same list instance is handed to the adapter, so later pages appended here appear after
     * notifyDataSetChanged.
     */
    ArrayList<MoreAppsModel> assignAppList;
    /**
     * Last entry parsed in OnTaskComplete; storeDetailsInDatabase reads it.
     */
    MoreAppsModel appModel;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout ln_no_internet;
    ServiceCall_Asynktask serviceCall_asynktask;
    ServiceCall_Asynktask.ServiceResponse serviceResponse;
    /**
     * getColumnCount overwrites this for portrait or landscape; for any other orientation value
     * the current field value is returned.
     */
    int columnCount = 251;
    /**
     * Count of entries received from the server, including ones left out of the grid, and sent as
     * the offset of each request.
     */
    int countOffset = 0;
    String app_PackageName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);
        // Declaration must come first because it binds the views and creates the list, database
        // and utils that Initialization uses.
        Declaration();
        Initialization();
        loadDataOnScrollGridView();
    }


    public void Declaration()
    {
        app = (MyApplication) getApplication();
        context = this;
        gvAssignApp = findViewById(R.id.aa_lvAssignApp);
        pbAssignAppList = findViewById(R.id.aa_pbAssignAppList);
        swipeRefreshLayout = findViewById(R.id.swip_r_moreapp);
        ln_no_internet = findViewById(R.id.ln_no_internet);
        assignAppList = new ArrayList<>();
        db = new DB_PosterPixLabText(this);
        serviceResponse = this;
        utils = new Utils(context);
    }

    public void Initialization()
    {
        app_PackageName = getIntent().getStringExtra("app_package");
        // The grid stays hidden behind the progress bar until cached or fetched rows are shown.
        gvAssignApp.setVisibility(View.GONE);
        pbAssignAppList.setIndeterminate(true);
        pbAssignAppList.setVisibility(View.VISIBLE);

        mLayoutManager = new GridLayoutManager(MoreAppsActivity.this, getColumnCount());
        gvAssignApp.setLayoutManager(mLayoutManager);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double screenWidth = dm.widthPixels;
        double columns = getColumnCount();
        // Example: a 1080 px wide screen with 3 columns gives 1080 / 3.8 = 284.2, so itemWidth is
        // 284 and itemHeight is 284 + 142 = 426.
        itemWidth = (int) (screenWidth / (columns + .8));
        itemHeight = itemWidth + (itemWidth / 2);

        // If the read throws, the empty list from Declaration stays, so setMoreAppData goes to the
        // network.
        try {
            assignAppList = db.getAll_moreApp_Detail();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Rows are only loaded or fetched once storage permission is held; otherwise
        // onRequestPermissionsResult calls setMoreAppData after a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MoreAppsActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    Constent_ServiceCall_Module.REQUEST_STORAGE_MORE_APP);

        } else {
            setMoreAppData();
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A visible progress bar means a load is running, unless its request has ended
                // unanswered, so a refresh is only accepted when online and idle.
                if(Constent_ServiceCall_Module.isConnectingToInternet(MoreAppsActivity.this) && (pbAssignAppList.getVisibility() == View.GONE || lastRequestUnanswered())) {
                    // Cached rows, downloaded icons, the list and the offset are all cleared, so
                    // the new first page starts at offset 0 and its rows are stored afresh.
                    db.Delete_moreapp_table_Data();

                    File dir = new File(Constent_ServiceCall_Module.more_app_icon_folder_path);
                    if(dir.exists())
                    {
                        Constent_ServiceCall_Module.deleteDir(dir);
                    }

                    assignAppList.clear();
                    countOffset = 0;

                    REQUEST = REQUEST_FIRST_TIME;
                    // Marked as a first request, so OnTaskComplete builds a new adapter for the
                    // refilled list.
                    serviceCall_asynktask = new ServiceCall_Asynktask(app.GetIp(), Constent_ServiceCall_Module.get_more_app_url, app_PackageName, serviceResponse, Constent_ServiceCall_Module.KEY_SERVICE_MORE_APP, Constent_ServiceCall_Module.more_app_service_call_LIMIT, countOffset);serviceCall_asynktask.execute();
                }
                else {
                    // Stops the refresh spinner when the refresh is refused.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    public void setMoreAppData()
    {
        // An empty list means nothing was cached, so the first page is fetched at countOffset,
        // which is still 0 here.
        if (assignAppList.size() == 0)
        {
            if (Constent_ServiceCall_Module.isConnectingToInternet(MoreAppsActivity.this)){

                swipeRefreshLayout.setVisibility(View.VISIBLE);
                ln_no_internet.setVisibility(View.GONE);

                pbAssignAppList.setVisibility(View.VISIBLE);
                REQUEST = REQUEST_FIRST_TIME;
                serviceCall_asynktask = new ServiceCall_Asynktask(app.GetIp(), Constent_ServiceCall_Module.get_more_app_url, app_PackageName, serviceResponse, Constent_ServiceCall_Module.KEY_SERVICE_MORE_APP, Constent_ServiceCall_Module.more_app_service_call_LIMIT, countOffset);
                serviceCall_asynktask.execute();
            }
            else {
                // Offline with nothing cached: the no-internet layout replaces the refresh layout.
                ln_no_internet.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
                pbAssignAppList.setVisibility(View.GONE);
            }
        }
        else {
            // Opening the gate lets scrolling fetch further pages; the scroll listener moves
            // countOffset past the cached entries first.
            loadMoreData = true;
            ln_no_internet.setVisibility(View.GONE);
            pbAssignAppList.setVisibility(View.GONE);
            gvAssignApp.setVisibility(View.VISIBLE);
            appListAdapter = new MoreApps_RecyclerAdapter(this, assignAppList, itemWidth, itemHeight);
            gvAssignApp.setAdapter(appListAdapter);
        }
    }


    /**
     * Initialization calls this twice, for the layout manager and for the item width, and both
     * calls see the same orientation.
     */
    private int getColumnCount() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = Constent_ServiceCall_Module.PORTRAIT_COLUMNS;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = Constent_ServiceCall_Module.LANDSCAPE_COLUMNS;
        }
        return columnCount;
    }

    private void loadDataOnScrollGridView() {
        gvAssignApp.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: 20 items, 9 on screen starting at position 11 gives 9 + 11 = 20 >= 20,
                // so the next page is requested.
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                // True once the last item is on screen. loadMoreData acts as a gate, so only one
                // page request runs until OnTaskComplete opens it again, or until a request ends
                // unanswered (the progress bar still shows), so that the page is asked for again.
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    if (loadMoreData || lastRequestUnanswered()) {
                        loadMoreData = false;
                        // The next page starts after every entry held or received, hidden ones too.
                        countOffset = Math.max(countOffset, assignAppList.size());
                        pbAssignAppList.setVisibility(View.VISIBLE);
                        REQUEST = REQUEST_SCROL_TIME;
                        // Marked as a scroll request, so OnTaskComplete only notifies the adapter
                        // that already holds the list.
                        serviceCall_asynktask = new ServiceCall_Asynktask(app.GetIp(), Constent_ServiceCall_Module.get_more_app_url, app_PackageName, serviceResponse, Constent_ServiceCall_Module.KEY_SERVICE_MORE_APP, Constent_ServiceCall_Module.more_app_service_call_LIMIT, countOffset);serviceCall_asynktask.execute();
                    }
                }
            }
        });
    }


    /** The last request has ended without an answer: the task is done and the progress bar still shows. */
    private boolean lastRequestUnanswered() {
        return serviceCall_asynktask != null && serviceCall_asynktask.getStatus() == AsyncTask.Status.FINISHED && pbAssignAppList.getVisibility() == View.VISIBLE;
    }

    public void storeDetailsInDatabase()
    {
        // Skips rows whose ID is already stored, so fetching a page again adds no duplicate rows.
        // Entries with an empty icon are stored too, though the grid leaves them out.
        if (!db.check_M_ID_Available(appModel.getAssignAppID()))
        {
            //insert data into table
            db.add_MoreApp_Detail(appModel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button goes back, and the call still falls through to the superclass.
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Constent_ServiceCall_Module.REQUEST_STORAGE_MORE_APP)
        {
            // Only the first result is read. It matches the single permission requested in
            // Initialization. A cancelled request delivers no result and counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setMoreAppData();
            }
            else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // The system would still show the dialog, so a snackbar explains the need and
                // passes the same request code for a new request.
                Utils.showPermissionRationaleSnackBar(this, Constent_ServiceCall_Module.REQUEST_STORAGE_MORE_APP, Manifest.permission.WRITE_EXTERNAL_STORAGE, getResources().getString(R.string.permission_require));
            }
            else {
                // The dialog will no longer be shown, so a snackbar with the settings message is
                // shown instead.
                Utils.permissionSettingSnackBar(this, getResources().getString(R.string.permission_intent_setting));
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constent_ServiceCall_Module.REQUEST_SETTING) {
            // Returning from REQUEST_SETTING: when both camera and storage are granted, a fresh
            // instance is started and this one finished, so onCreate runs again with the
            // permission held.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(MoreAppsActivity.this, MoreAppsActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Otherwise both permissions are requested again under the storage request code,
                // so the answer returns through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(MoreAppsActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constent_ServiceCall_Module.REQUEST_STORAGE_MORE_APP);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void OnTaskComplete(String response, String taskName) {

        try {
            if (!response.equalsIgnoreCase("\"no record found\""))
            {
                gvAssignApp.setVisibility(View.VISIBLE);
                // The gate reopens before parsing, so once the progress bar is hidden below, the
                // next scroll to the end can request another page.
                loadMoreData = true;
                JSONArray jArray;
                jArray = new JSONArray(response);

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject jsonObject = jArray.getJSONObject(i);
                    String Assignapp_ID = jsonObject.getString("Assignapp_ID");
                    String App_Name = jsonObject.getString("App_Name");
                    String Assignapp_Package = jsonObject.getString("Assignapp_Package");
                    String App_Icon = jsonObject.getString("App_Icon");
                    String Description = jsonObject.getString("Description");

                    appModel = new MoreAppsModel(Assignapp_ID, App_Name, Assignapp_Package, App_Icon, Description);
                    // An entry with an empty icon is left out of the grid, but it is still stored
                    // and counted. The next offset therefore skips it on the server.
                    if (!App_Icon.equals("")) {
                        assignAppList.add(appModel);
                    }
                    storeDetailsInDatabase();
                    countOffset++;
                }
                // A first or refresh page gets a new adapter. A scroll page was appended to the
                // list the adapter already holds, so a notify is enough.
                if(REQUEST == REQUEST_FIRST_TIME) {
                    appListAdapter = new MoreApps_RecyclerAdapter(this, assignAppList, itemWidth, itemHeight);
                    gvAssignApp.setAdapter(appListAdapter);
                }else if(REQUEST == REQUEST_SCROL_TIME){
                    appListAdapter.notifyDataSetChanged();
                }
            }
            else {
                // Closing the gate stops paging; the toast appears only when no entry was ever
                // received.
                loadMoreData = false;
                if (countOffset == 0)
                    Toast.makeText(this, "No assign Apps", Toast.LENGTH_SHORT).show();
            }
            // Hiding the bar marks the request as answered, which lastRequestUnanswered and the
            // refresh check rely on.
            pbAssignAppList.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On a parse or other error the bar is hidden and the spinner stopped, and the
            // exception text is sent through utils.SendErrorMail.
            pbAssignAppList.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            utils.SendErrorMail(app.GetIp(), e.toString(), "MoreAppServiceCall OnTaskComplete", new RequestParameter());
        }
    }
}
