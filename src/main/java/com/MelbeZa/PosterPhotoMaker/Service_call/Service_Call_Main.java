/*
 * Runs the app's three background server calls (user details, version lookup and the list of other
 * apps) and handles their results in one callback. Each Call_ method checks its own precondition,
 * such as connectivity, a first-time flag or elapsed days, then starts a ServiceCall_Asynktask
 * that reports back to this object's OnTaskComplete with a service type string. The callback
 * stores results in ServiceCall_Prefrences or the local database, and sets a flag back to true
 * when a call should be repeated later. CheckAppUpdateVersion reads the stored version values to
 * decide whether to show an update dialog, which needs the context to be an Activity.
 */
package com.MelbeZa.PosterPhotoMaker.Service_call;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.MelbeZa.PosterPhotoMaker.Application.MyApplication;
import com.MelbeZa.PosterPhotoMaker.ModelClass.MoreAppsModel;
import com.MelbeZa.PosterPhotoMaker.ModelClass.RequestParameter;
import com.MelbeZa.PosterPhotoMaker.R;
import com.MelbeZa.PosterPhotoMaker.Utilize.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Service_Call_Main implements ServiceCall_Asynktask.ServiceResponse {


    Context context;

    String app_packageName;

    String app_Name;

    float app_Version;

    ServiceCall_Asynktask.ServiceResponse serviceResponse;

    DB_PosterPixLabText db;

    MyApplication app;

    Utils util;

    MoreAppsModel appModel;

    public static int OFFSET;

    public Service_Call_Main(Context pContext, String app_packageName, String app_name, float app_version) {
        this.context = pContext;
        this.app_packageName = app_packageName;
        this.app_Name = app_name;
        this.app_Version = app_version;
        // Every task started here gets this object as its listener, so all three responses come
        // back through OnTaskComplete.
        this.serviceResponse = this;
        db = new DB_PosterPixLabText(context);
        // Casts the application context, so the app's Application class must be MyApplication or
        // the constructor throws ClassCastException.
        app = (MyApplication) context.getApplicationContext();
        util = new Utils(context);
    }

    public void Call_UserDetail_Service() {

        if (Constent_ServiceCall_Module.isConnectingToInternet(context)) {

            // Only runs while the first-time flag is still true; the flag becomes false only on a
            // response containing "Success", so failures are retried on the next call.
            if (ServiceCall_Prefrences.getIsFirstTimeInstalled(context)) {

                ServiceCall_Asynktask asynktask = new ServiceCall_Asynktask(app.GetIp(),
                        Constent_ServiceCall_Module.get_user_details_url,
                        app_packageName, serviceResponse,
                        Constent_ServiceCall_Module.KEY_SERVICE_TYPE_USER, 0, 0);
                asynktask.execute();
            }
        }

    }

    public void Call_Version_Code_Service() {

        // On the first run the sentinel is replaced with the current date, so the difference below
        // is 0 and no version request is made until 30 days after that.
        if (ServiceCall_Prefrences.getVersionServiceCallDate(context).equals("NULL"))
            ServiceCall_Prefrences.setVersionServiceCallDate(context, Constent_ServiceCall_Module.getCurrentDate());

        // Whole days since the stored date; e.g. a date stored 30 days ago gives 30 and triggers a
        // request, while 29 days 23 hours gives 29 and does not.
        if (differentBetweenTwoDate(ServiceCall_Prefrences.getVersionServiceCallDate(context),
                Constent_ServiceCall_Module.getCurrentDate()) >= 30) {

            if (Constent_ServiceCall_Module.isConnectingToInternet(context)) {


                ServiceCall_Asynktask asynktask = new ServiceCall_Asynktask(app.GetIp(),
                        Constent_ServiceCall_Module.get_version_update_url,
                        app_packageName, serviceResponse,
                        Constent_ServiceCall_Module.KEY_SERVICE_TYPE_VERSION, 0, 0);
                asynktask.execute();
            }
        }

        // Runs whether or not a request was started, using whatever version values are stored at
        // this moment.
        CheckAppUpdateVersion();
    }

    public void Call_More_App_Service() {

        if (Constent_ServiceCall_Module.isConnectingToInternet(context)) {
            // The more-apps list is fetched while this flag is true; it is set false only after a
            // response has been saved to the database.
            if (ServiceCall_Prefrences.getAppInstallFirstTime_MoreApp(context)) {

                ServiceCall_Asynktask asynktask = new ServiceCall_Asynktask(app.GetIp(),
                        Constent_ServiceCall_Module.get_more_app_url,
                        app_packageName, serviceResponse,
                        Constent_ServiceCall_Module.KEY_SERVICE_MORE_APP, Constent_ServiceCall_Module.more_app_service_call_LIMIT, OFFSET);
                asynktask.execute();
            }
        }

    }

    @Override
    public void OnTaskComplete(String response, String service_type) {

        // Case labels are matched against the service type string each task reports, so they must
        // equal the type values passed when the tasks were created.
        switch (service_type) {

            case "User Detail":

                // Any response text containing "Success" counts as done; everything else keeps the
                // first-time flag true so the request repeats.
                if (response.contains("Success")) {
                    ServiceCall_Prefrences.setIsFirstTimeInstalled(context, false);
                } else ServiceCall_Prefrences.setIsFirstTimeInstalled(context, true);

                break;

            case "Version Code":


                try {

                    // An exact match of the quoted text "no record found" stores nothing and
                    // leaves the date unchanged, so the next call requests again.
                    if (!response.equals("\"no record found\"")) {

                        JSONArray jarray = new JSONArray(response);

                        // Each element overwrites the same three keys, so with several elements
                        // the last one is what stays stored.
                        for (int i = 0; i < jarray.length(); i++) {

                            JSONObject obj = jarray.getJSONObject(i);

                            String version_code = obj.getString("VersionCode");

                            String version_detail = obj.getString("VersionDetails");

                            String app_link = obj.getString("App_Link");

                            ServiceCall_Prefrences.setVersionCode(context, version_code);

                            ServiceCall_Prefrences.setVersionDetail(context, version_detail);

                            ServiceCall_Prefrences.setAppLinkPackage(context, app_link);


                        }

                        // Stamping the date only after a parse starts the next 30-day wait, and
                        // clearing never-ask lets the dialog show again for the newly fetched
                        // version.
                        ServiceCall_Prefrences.setVersionServiceCallDate(context, Constent_ServiceCall_Module.getCurrentDate());
                        ServiceCall_Prefrences.setNeverAskUpdate(context, false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure skips the date stamp, so the request is repeated on the next
                    // call.
                    util.SendErrorMail(app.GetIp(), e.toString(), "Version Code OnTaskComplete", new RequestParameter());
                }
                break;

            case "More Apps":

                if (Constent_ServiceCall_Module.isConnectingToInternet(context)) {
                    try {

                        // When the server has no records the first-time flag is left as it was, so
                        // the list is requested again next time.
                        if (!response.toLowerCase().equalsIgnoreCase("\"no record found\"")) {

                            JSONArray jarray = new JSONArray(response);

                            for (int i = 0; i < jarray.length(); i++) {

                                JSONObject obj = jarray.getJSONObject(i);

                                String assignapp_id = obj.getString("Assignapp_ID");

                                String app_name = obj.getString("App_Name");

                                String assignapp_package = obj.getString("Assignapp_Package");

                                String app_icon = obj.getString("App_Icon");

                                String description = obj.getString("Description");

                                appModel = new MoreAppsModel(assignapp_id, app_name, assignapp_package, app_icon, description);

                                // Each JSON object becomes one MoreAppsModel row; a failure
                                // partway through can leave earlier rows stored while the flag
                                // goes back to true.
                                db.add_MoreApp_Detail(appModel);
                            }

                            ServiceCall_Prefrences.setAppInstallFirstTime_MoreApp(context, false);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        ServiceCall_Prefrences.setAppInstallFirstTime_MoreApp(context, true);
                        util.SendErrorMail(app.GetIp(), e.toString(), "More Apps OnTaskComplete", new RequestParameter());

                    }

                } else {
                    // Without connectivity at callback time the response is discarded and the flag
                    // stays true for a later retry.
                    ServiceCall_Prefrences.setAppInstallFirstTime_MoreApp(context, true);
                }

                break;
        }

    }

    public void CheckAppUpdateVersion() {

        try {

            // The stored code is parsed as a float; e.g. a stored "2.5" against app version 2.0
            // builds the dialog, while a non-numeric value throws and the outer catch swallows it,
            // so nothing shows.
            if (!ServiceCall_Prefrences.getVersionCode(context).equals(""))
                if (app_Version < Float.parseFloat(ServiceCall_Prefrences.getVersionCode(context))) {

                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Requires an Activity context for the inflater; any other context throws
                    // ClassCastException, which the outer catch absorbs.
                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    @SuppressLint("InflateParams")
                    View dialogView = inflater.inflate(R.layout.dialog_app_update, null);
                    builder.setView(dialogView);

                    ImageView ivUpdateDialog = dialogView.findViewById(R.id.iv_update_dialog);
                    TextView btnCancel = dialogView.findViewById(R.id.dup_btnCancel);
                    TextView btnUpdate = dialogView.findViewById(R.id.dup_btnUpdate);
                    CheckBox dup_checkBox = dialogView.findViewById(R.id.dup_checkBox);
                    TextView descrpTv = dialogView.findViewById(R.id.dup_descrp_tv);
                    TextView hedTv = dialogView.findViewById(R.id.dup_hed_tv);
                    TextView titleTv = dialogView.findViewById(R.id.dup_tv_title);

                    final AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    ivUpdateDialog.setImageResource(R.mipmap.ic_launcher);
                    hedTv.setText(context.getResources().getString(R.string.VersionUpdate_header, app_Name));
                    if (ServiceCall_Prefrences.getVersionDetail(context).equals("")) {
                        descrpTv.setText(context.getResources().getString(R.string.update_message));
                    } else {
                        descrpTv.setText(ServiceCall_Prefrences.getVersionDetail(context));
                    }

                    btnUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // With no stored package the store link points at this app's own
                            // package; otherwise it points at the server-supplied package, falling
                            // back to this app's package if starting that activity throws.
                            if (ServiceCall_Prefrences.getAppLinkPackage(context).equals("")) {
                                Intent i = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(context.getResources().getString(R.string.play_store_link) + app_packageName));

                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);

                            } else {
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(context.getResources().getString(R.string.play_store_link) + ServiceCall_Prefrences.getAppLinkPackage(context)));

                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                } catch (Exception e) {
                                    Intent i = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(context.getResources().getString(R.string.play_store_link) + app_packageName));

                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                }
                            }
                            dialog.dismiss();
                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Ticking the box before cancelling stores never-ask, which suppresses
                            // the dialog until the next successful version fetch clears it.
                            if (dup_checkBox.isChecked()) {
                                ServiceCall_Prefrences.setNeverAskUpdate(context, true);
                            }

                            dialog.dismiss();
                        }
                    });
                    // Back presses and outside taps cannot close the dialog, so only the two
                    // buttons dismiss it.
                    dialog.setCancelable(false);

                    // The never-ask flag is checked only here, after the dialog is built, so a
                    // suppressed dialog is still created but not shown.
                    if (!ServiceCall_Prefrences.getNeverAskUpdate(context))
                        dialog.show();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public long differentBetweenTwoDate(String old_date, String current_date) {

        long different = 0;
        // Both strings must match this pattern, or parsing fails and 0 is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.getDefault());

        try {
            Date startDate = sdf.parse(old_date);
            Date endDate = sdf.parse(current_date);

            long diff = endDate.getTime() - startDate.getTime();

            // Integer division truncates to whole days; e.g. 2,592,000,000 ms gives 30, and
            // 2,591,999,999 ms gives 29.
            different = diff / 1000 / 60 / 60 / 24;

            // An old date later than the current one is clamped to 0 instead of a negative count.
            if (different < 0) different = 0;

        } catch (ParseException e) {

            e.printStackTrace();

        }

        return different;
    }


}
