/*
 * Uploads scanned answer sheets one after another as multipart POSTs and shows each sheet's image,
 * byte progress and status in a dialog. onCreateView reads the arguments, chooses the endpoint
 * from the barcode, and queues into list only the sheets the database does not mark as uploaded.
 * startUploading always sends the head of list. The callback then either records success, removes
 * the head and posts the next upload, or posts a retry of the same head after RETRY_DELAY. Every
 * screen change goes through SetProgress on the UI thread. onDestroy cancels the pending post and
 * the call in flight.
 */
package com.TalviMex.android.tcyclassrooms.fragments;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.TalviMex.android.tcyclassrooms.R;
import com.TalviMex.android.tcyclassrooms.TCYClassrooms;
import com.TalviMex.android.tcyclassrooms.database.DBHelper;
import com.TalviMex.android.tcyclassrooms.model.UploadSheetBean;
import com.TalviMex.android.tcyclassrooms.network.NetworkStatus;
import com.TalviMex.android.tcyclassrooms.utils.CommonUtilities;
import com.TalviMex.android.tcyclassrooms.utils.CompressImageUtil;
import com.TalviMex.android.tcyclassrooms.utils.Constants;
import com.TalviMex.android.tcyclassrooms.utils.CustomRequestBody;
import com.TalviMex.android.tcyclassrooms.utils.SharedPrefManager;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the progress listener of the photo body and as the click handler of the dismiss button.
 */
public class UploadDialogFragment extends DialogFragment implements CustomRequestBody.ProgressListener, View.OnClickListener {
    /**
     * The full set of sheets from the arguments; its size is the total in every "x/total" label.
     */
    List<UploadSheetBean> data;
    /**
     * The queue of pending sheets; index 0 is the sheet in flight, and it is removed only after a
     * successful response.
     */
    List<UploadSheetBean> list;
    DBHelper dbHelper;
    ProgressBar progressBar;
    TextView tv_sheets;
    ImageView image_view;
    TextView current_upload_status;
    TextView current_progress_percentage;
    Button btn_dismiss;
    Button btn_retry;

    Communication communication;
    String originalURL = "";
    /**
     * Type codes for SetProgress: PROGRESS sets the percent text, STATUS the status line, and
     * CHANGE_PICTURE the image and sheet label.
     */
    static final int PROGRESS = 0, STATUS = 1, CHANGE_PICTURE = 2;
    /**
     * Counts already uploaded sheets too: with 5 sheets of which 2 are done, list holds 3 but the
     * labels still read "/5".
     */
    String total_sheets = "";
    static final String UPLOADING = "Uploading...";
    static final String UPLOADED = "Uploaded!";
    static final String UPLOAD_FAILED = "Upload failed. Retrying...";
    static final String NETWORK_ERROR = "Waiting for network...";
    static final String WAITING_FOR_RESPONSE_FROM_SERVER = "Waiting for response...";
    static final String ALL_UPLOADED = "All sheets are uploaded!";

    private String barcode = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_dialog, container, false);
        getDialog().setTitle("Sheets Upload Status");
        Bundle bundle = getArguments();
        // The arguments must hold "barcode" and "data"; a barcode of "0" selects the first
        // endpoint, and any other value selects the second.
        barcode = bundle.getString("barcode");
        if (barcode.equalsIgnoreCase("0"))
            originalURL = "https://cms.example/apps/sheets_app/images_file.php?action=multiple_images";
        else
            originalURL = "https://demo.example/application/upload_sheets.php?action=multiple_images";
        client = new OkHttpClient();
        data = (List<UploadSheetBean>) bundle.getSerializable("data");
        dbHelper = CommonUtilities.getDBObject(getActivity());
        list = new ArrayList<>();
        // Only sheets that are not yet marked as uploaded are queued
        for (UploadSheetBean sheet : data) {
            if (!dbHelper.isSheetUploaded(sheet.getTestId(), sheet.getUser_id(), sheet.getSheetNumber())) {
                list.add(sheet);
            }
        }
        image_view = view.findViewById(R.id.image_view);
        progressBar = view.findViewById(R.id.progressbar);
        // A maximum of 100 matches the percentages that transferred receives.
        progressBar.setMax(100);
        tv_sheets = view.findViewById(R.id.tv_sheets);
        total_sheets = data.size() + "";
        current_upload_status = view.findViewById(R.id.current_upload_status);
        current_progress_percentage = view.findViewById(R.id.current_progress_percentage);
        btn_dismiss = view.findViewById(R.id.btn_dismiss);
        btn_retry = view.findViewById(R.id.btn_retry);
        // Retry restarts the upload of the current head; the button is shown only after the
        // network-wait status.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list != null) {
                    startUploading();
                }
            }
        });
        btn_dismiss.setOnClickListener(this);
        // When every sheet is already marked uploaded, the dialog goes straight to its finished
        // state, with the done image and the counter at total/total, and sends no request.
        if (list != null) {
            if (list.size() > 0)
                startUploading();
            else {
                SetProgress(STATUS, ALL_UPLOADED, "");
                SetProgress(PROGRESS, "", "100");
                image_view.getLayoutParams().width = 200;
                image_view.getLayoutParams().height = 200;
                Glide.with(getContext()).load(R.drawable.done).into(image_view);
                tv_sheets.setText("Current Sheet: " + total_sheets + "/" + total_sheets);
            }
        }
        return view;
    }


    CustomRequestBody customrequestBody;
    private RequestBody requestBody;
    private OkHttpClient client;
    private Call call;
    /** Runs the next upload, or a retry after RETRY_DELAY ms, on the UI thread. */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so onDestroy can remove whichever next upload or retry is still
     * pending.
     */
    private final Runnable uploadNext = this::startUploading;
    static final int RETRY_DELAY = 5000;

    /**
     * Always works on list.get(0). If there is no connection it sets the network-wait status and
     * stops until Retry is pressed; any exception shows a toast and stops the chain.
     */
    private void startUploading() {
        try {
            UploadSheetBean sheet = list.get(0);
            SetProgress(CHANGE_PICTURE, "Current Sheet: " + sheet.getSheetNumber() + "/" + total_sheets, sheet.getImage_url());
            // The static context is assigned before getInstance and compressImage are called.
            CompressImageUtil.context = getContext();
            CompressImageUtil.getInstance();
            // The returned path of the compressed image, not the original, becomes the uploaded
            // file.
            String image_url = CompressImageUtil.compressImage(sheet.getImage_url());
            File file = new File(image_url);
            // Wraps the file so that bytes written report percentages to transferred on this
            // dialog.
            customrequestBody = new CustomRequestBody(file, "image/jpg", this);
            requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("action", "multiple_images")
                    .addFormDataPart("user_id", sheet.getUser_id())
                    .addFormDataPart("beta_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"))
                    .addFormDataPart("test_id", sheet.getTestId())
                    .addFormDataPart("sheet_no", sheet.getSheetNumber())
                    .addFormDataPart("paper_lot_id", sheet.getPaper_lot_id())
                    .addFormDataPart("order_id", sheet.getOrder_id())
                    .addFormDataPart("product_id", sheet.getProduct_id())
                    .addFormDataPart("dev", "1")
                    .addFormDataPart("app_type", "mycoach")
                    .addFormDataPart("app_flag", "11")
                    .addFormDataPart("platform", "android")
                    .addFormDataPart("beta_idd", SharedPrefManager.getPrefVal(getActivity(), "beta_id"))
                    .addFormDataPart("photo", sheet.getSheetNumber() + ".jpg", customrequestBody)
                    .build();
            CommonUtilities._Log(CommonUtilities.logs.e, "multiple_images", originalURL);
            CommonUtilities._Log(CommonUtilities.logs.e, "user_id", sheet.getUser_id());
            CommonUtilities._Log(CommonUtilities.logs.e, "test_id", sheet.getTestId());
            CommonUtilities._Log(CommonUtilities.logs.e, "beta_id", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));
            CommonUtilities._Log(CommonUtilities.logs.e, "sheet_no", sheet.getSheetNumber());
            CommonUtilities._Log(CommonUtilities.logs.e, "paper_lot_id", sheet.getPaper_lot_id());
            CommonUtilities._Log(CommonUtilities.logs.e, "order_id", sheet.getOrder_id());
            CommonUtilities._Log(CommonUtilities.logs.e, "product_id", sheet.getProduct_id() + " product id");
            CommonUtilities._Log(CommonUtilities.logs.e, "dev", "1");
            CommonUtilities._Log(CommonUtilities.logs.e, "beta_idd", SharedPrefManager.getPrefVal(getActivity(), "beta_id"));

            // The token goes through getToken before each request: onFailure clears it, and
            // onResponse replaces it with the response's "token" header.
            TCYClassrooms.token = CommonUtilities.getToken(getActivity(), TCYClassrooms.token);
            Request stringRequest = new Request.Builder()
                    .addHeader("token", TCYClassrooms.token)
                    .url(originalURL)
                    .post(requestBody)
                    .build();
            // Connectivity is checked first; the call is kept in a field so onDestroy can cancel
            // it.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                Log.e("UploadDialog", sheet.getImage_url());
                (call = client.newCall(stringRequest)).enqueue(callback);
                SetProgress(STATUS, UPLOADING, "");
            } else {
                SetProgress(STATUS, NETWORK_ERROR, "");
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
            Toast.makeText(getActivity(), "Error Occurred please close this app and open the screen again.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * A single callback serves every upload. OkHttp runs it on a background thread, so screen
     * updates go through SetProgress and the next upload is posted to the main-looper handler.
     */
    Callback callback = new Callback() {


        @Override
        public void onFailure(Call call, IOException e) {
            // A call cancelled with the dialog is dropped; otherwise clears the token and retries the
            // same head sheet after RETRY_DELAY.
            if (call.isCanceled())
                return;
            // Clearing the token means the retry passes an empty value to getToken.
            TCYClassrooms.token = "";
            CommonUtilities._Log(CommonUtilities.logs.e, "Failure", "Image Upload Failed");
            SetProgress(STATUS, UPLOAD_FAILED, "");
            handler.postDelayed(uploadNext, RETRY_DELAY);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Read before the body; OkHttp's header returns null when the response has no "token"
            // header.
            TCYClassrooms.token = response.header("token");
            String string = response.body().string();
            if (CommonUtilities.checkSuccess(string)) {
                // Stays empty if the success response has no paper_lot_id field.
                String paper_lot_id = "";
                try {
                    JSONObject obj = new JSONObject(string);
                    paper_lot_id = obj.getString("paper_lot_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                SetProgress(STATUS, UPLOADED, "");
                CommonUtilities._Log(CommonUtilities.logs.e, "Response", "Success");
                CommonUtilities._Log(CommonUtilities.logs.e, "Response", string);
                // The head is marked "1" and saved to the database before it leaves the queue.
                list.get(0).setUpload_status("1");
                try {
                    dbHelper.updateSheetUploadStatus(list.get(0));


                    // The first sheet's response carries the lot id for the remaining sheets
                    if (Integer.parseInt(list.get(0).getSheetNumber()) == 1) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setPaper_lot_id(paper_lot_id);
                        }
                        CommonUtilities._Log(CommonUtilities.logs.e, "Error", " paperlot aa gya " + new JSONObject(string).getString("paper_lot_id"));
                        ContentValues cv = new ContentValues();
                        cv.put("lot_id", new JSONObject(string).getString("paper_lot_id"));
                        dbHelper.updatePaperLotId(list.get(0).getTestId(), list.get(0).getUser_id(), cv);
                    }
                } catch (Exception e) {
                    // A failure in the database or lot-id step is only logged, so the queue still
                    // advances.
                    CommonUtilities._Log(CommonUtilities.logs.e, "Error", Log.getStackTraceString(e));
                }
                // The head is removed only here, after success; the next sheet is posted to the
                // main handler and not called directly from the network thread.
                list.remove(0);
                if (list.size() > 0)
                    handler.post(uploadNext);
                else
                    SetProgress(STATUS, ALL_UPLOADED, "");
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "Response", "Failure");
                CommonUtilities._Log(CommonUtilities.logs.e, "Response", string);
                SetProgress(STATUS, UPLOAD_FAILED, "");
                // A response that is not a success retries the same head sheet after RETRY_DELAY.
                handler.postDelayed(uploadNext, RETRY_DELAY);
            }
        }
    };


    @Override
    public void transferred(int percentage) {
        progressBar.setProgress(percentage);
        SetProgress(PROGRESS, "", String.valueOf(percentage));
        if (percentage == 100)
            SetProgress(STATUS, WAITING_FOR_RESPONSE_FROM_SERVER, "");
    }

    @Override
    public void onClick(View v) {
        // Dismissing needs a connection; offline it only shows a toast, and with no Communication
        // set it does nothing.
        if (v.getId() == R.id.btn_dismiss) {
            if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                CommonUtilities.showToast(getActivity(), Constants.NO_NETWORK);
            } else {
                if (communication != null)
                    communication.dismiss();
            }
        }
    }

    public void setCommunication(Communication communication) {
        this.communication = communication;
    }

    /**
     * Implemented by the host and set through setCommunication, so the dialog can ask it to close.
     */
    public interface Communication {
        void dismiss();
    }


    /**
     * Every update runs on the activity's UI thread. The percentage argument carries the percent
     * for PROGRESS but the image path for CHANGE_PICTURE. The finished status swaps in the done
     * layout, the network-wait status shows Retry, and the uploading status hides Retry again.
     */
    void SetProgress(final int type, final String data, final String percentage) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case PROGRESS:
                        current_progress_percentage.setText(percentage + "%");
                        break;
                    case STATUS:
                        current_upload_status.setText("Status: " + data);
                        if (data.equalsIgnoreCase(ALL_UPLOADED)) {
                            btn_dismiss.setVisibility(View.VISIBLE);
                            image_view.getLayoutParams().width = 200;
                            image_view.getLayoutParams().height = 200;
                            Glide.with(getContext()).load(R.drawable.done).into(image_view);
                            btn_dismiss.getLayoutParams().width = 250;
                            current_upload_status.setVisibility(View.GONE);
                            current_progress_percentage.setVisibility(View.GONE);
                            tv_sheets.setText("Uploaded Sheets " + total_sheets);
                        } else if (data.equalsIgnoreCase(NETWORK_ERROR))
                            btn_retry.setVisibility(View.VISIBLE);
                        else if (data.equalsIgnoreCase(UPLOADING)) {
                            if (btn_retry.getVisibility() == View.VISIBLE)
                                btn_retry.setVisibility(View.GONE);
                        }
                        break;
                    case CHANGE_PICTURE:
                        // Here percentage holds the sheet's image path, which Glide loads.
                        Glide.with(getContext()).load(percentage).into(image_view);
                        tv_sheets.setText(data);
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending post and cancelling the call stops the chain; a cancelled call
        // returns early in onFailure.
        handler.removeCallbacks(uploadNext);
        if (call != null)
            call.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // For example, a screen 1080 px wide gives a dialog 864 px wide, with the height
            // wrapping its content.
            dialog.getWindow().setLayout((int) (width * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }
}
