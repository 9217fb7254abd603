/*
 * Lists the upcoming sessions it is given and joins a chosen one as a Zoom meeting. onViewCreated
 * finds the views and calls getUpcomingSessionList, which either shows the empty message or binds
 * an adapter and starts a main-thread ticker that adds one to every session's current time each
 * second. A join click comes back through the adapter's listener and runs a fixed chain: a form
 * post returns a JWT, initializeSdk initializes the Zoom SDK with it, and joinMeeting joins with
 * the session's code and attendee password. The loading indicator shown at the start of that chain
 * is hidden on any failure or once the meeting status settles.
 */
package com.TalviMex.android.tcyclassrooms.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.tcyclassrooms.R;
import com.TalviMex.android.tcyclassrooms.adapter.UpcomingSessionAdapter;
import com.TalviMex.android.tcyclassrooms.listeners.OnWebServiceResult;
import com.TalviMex.android.tcyclassrooms.models.SessionHandler;
import com.TalviMex.android.tcyclassrooms.network.CallAddr;
import com.TalviMex.android.tcyclassrooms.utils.CommonUtilities;
import com.TalviMex.android.tcyclassrooms.utils.SharedPrefManager;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingParameter;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomError;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;

public class UpcomingSessionsfragment extends Fragment implements UpcomingSessionAdapter.MeetingItemClickListener {
    /**
     * Shared with the adapter and changed in place by the ticker, so the adapter shows the
     * incremented times after each notifyDataSetChanged.
     */
    List<SessionHandler> upcomingSessionList;

    RecyclerView rec_pastSession;
    TextView no_item;
    ImageView no_network;
    UpcomingSessionAdapter adapter;

    public UpcomingSessionsfragment(List<SessionHandler> upcomingSessionList) {
        this.upcomingSessionList = upcomingSessionList;
    }

    /**
     * Leaves upcomingSessionList unassigned; the list comes only from the other constructor.
     */
    public UpcomingSessionsfragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the past-sessions layout, so the view ids looked up below are those of that
        // layout.
        return inflater.inflate(R.layout.past_session_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rec_pastSession=view.findViewById(R.id.rec_pastSession);
        no_item=view.findViewById(R.id.no_item);
        no_network=view.findViewById(R.id.no_network);

        // Runs only after the three views are found, because it sets their visibility and attaches
        // the adapter.
        getUpcomingSessionList(getContext());
    }


    public void getUpcomingSessionList(Context context) {

        CommonUtilities._Log(CommonUtilities.logs.e, "USFragment", "USList: "+upcomingSessionList);



        // An empty list shows only the no_item message, and no ticker is started.
        if(upcomingSessionList.size()==0)
        {
            no_network.setVisibility(View.GONE);
            rec_pastSession.setVisibility(View.GONE);
            no_item.setVisibility(View.VISIBLE);
        }
        else
        {
            CommonUtilities._Log(CommonUtilities.logs.e, "USFragment", "inside else");

            CommonUtilities._Log(CommonUtilities.logs.e, "USFragment", "about to enter try block");
            try {
                CommonUtilities._Log(CommonUtilities.logs.e, "SubCoursesFrag", "inside getweb");

                // The adapter gets the same list object and this fragment as its click listener.
                adapter = new UpcomingSessionAdapter(context, upcomingSessionList, this);
                rec_pastSession.setLayoutManager(new LinearLayoutManager(context));
                rec_pastSession.setAdapter(adapter);

                // Advance every session's timer by one second and refresh the list
                stop_handler(); // a view made again replaces the old ticker
                myRunnable = new Runnable() {
                    @Override
                    public void run() {

                        // For example, a session at 10 becomes 11 at once, because handler.post
                        // runs the first tick immediately, and becomes 12 one second later.
                        for (int i=0; i<upcomingSessionList.size();i++){
                            upcomingSessionList.get(i).setCurrentTime(upcomingSessionList.get(i).getCurrentTime()+1);
                        }
                        adapter.notifyDataSetChanged();
                        // Reposting itself keeps the tick going about once a second until
                        // stop_handler removes it.
                        handler.postDelayed(this, 1000);
                    }
                };
                handler.post(myRunnable);
            } catch (Exception e) {
                CommonUtilities._Log(CommonUtilities.logs.e, "sub_course=", e.toString());
            }
        }
    }
    /**
     * Created in a field initializer with the no-argument constructor, so it runs posts on the
     * looper of the thread that builds the fragment.
     */
    public final Handler handler = new Handler();
    public Runnable myRunnable = null;


    /**
     * Does nothing until a runnable has been created; afterwards it drops any pending tick of the
     * current runnable.
     */
    public void stop_handler() {
        if (handler != null && myRunnable != null)
            handler.removeCallbacks(myRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onJoinMeetingClick(int position, SessionHandler sessionHandler) {


        // The indicator stays up through the network call and SDK start; only the failure branches
        // or a meeting status change hide it.
        CommonUtilities.showLoadingAdarsh(getContext(), "Working on it, Please wait...", false);
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("action", "online_session_detail");
        builder.add("account_id", sessionHandler.getAccount_id());
        // Posts the action and the session's account_id to the zoom service; the result comes back
        // in getWebResponse.
        CallAddr callAddr = new CallAddr(getContext(), CommonUtilities.getDomainTwoUrl(getContext()) + "/app/common_services/zoom_service.php", builder, CommonUtilities.SERVICE_TYPE.ONLINE_SESSIONS, new OnWebServiceResult() {
            @Override
            public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type, boolean success) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    // On success the loader stays visible and the jwt_token moves the flow on to
                    // SDK initialization.
                    if (CommonUtilities.checkSuccess(response)) {
                        String token = responseObj.getString("jwt_token");

                        initializeSdk(token, sessionHandler);

                    } else {
                        CommonUtilities.hideLoadingAdarsh();
                        Toast.makeText(getContext(), responseObj.optString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Reached by invalid JSON or a missing jwt_token, and gives a generic message
                    // in place of the server's.
                    Toast.makeText(getContext(), "Something went wrong Try Again ...", Toast.LENGTH_SHORT).show();
                    CommonUtilities.hideLoadingAdarsh();
                }
            }
        });
        callAddr.execute();
    }

    @Override
    public void onOpenLinkClick(String link) {

        // The link is handed to any app that handles ACTION_VIEW for its Uri; startActivity throws
        // ActivityNotFoundException if none does.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }


    /**
     * Initializes the SDK against the zoom.us domain with the fetched JWT, and logging on; the
     * outcome arrives only in the listener.
     */
    public void initializeSdk(String token, SessionHandler sessionHandler) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        ZoomSDKInitParams params = new ZoomSDKInitParams();
        params.domain ="zoom.us";
        params.jwtToken = token;
        params.enableLog = true;
        ZoomSDKInitializeListener listener = new ZoomSDKInitializeListener() {

            /**
             * @param errorCode {@link us.zoom.sdk.ZoomError#ZOOM_ERROR_SUCCESS} if the SDK has been initialized successfully.
             */
            @Override
            public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
                // Both codes must report success before joining; any other pair hides the loader
                // and shows a toast.
                if(errorCode == ZoomError.ZOOM_ERROR_SUCCESS && internalErrorCode==0) {
                    joinMeeting(sessionHandler.getSessioncode(), sessionHandler.getAttendeepwd());
                }else {
                    CommonUtilities.hideLoadingAdarsh();
                    Toast.makeText(getContext(), "ZoomSDK Failed Try Again ...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onZoomAuthIdentityExpired() {

            }
        };
        zoomSDK.initialize(getContext(), listener, params);
    }
    public void joinMeeting(String meetingNo, String meetingPassword) {
        // The display name is the "name" value stored in shared preferences.
        String displayName = SharedPrefManager.getPrefVal(getContext(), "name");

        MeetingService meetingService = ZoomSDK.getInstance().getMeetingService();

        JoinMeetingOptions opts = new JoinMeetingOptions();
        JoinMeetingParams params = new JoinMeetingParams();
        params.displayName = displayName;
        params.meetingNo = meetingNo;
        params.password = meetingPassword;
        meetingService.addListener(new MeetingServiceListener() {
            @Override
            public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode,
                                               int internalErrorCode) {
                Log.e("onMeetingStatusChanged", meetingStatus.toString());
                // Statuses are matched by their enum names: in meeting, waiting room or
                // disconnecting hide the loader, reconnecting shows it again, and any other status
                // leaves it unchanged.
                if (meetingStatus.toString().equals("MEETING_STATUS_INMEETING") || meetingStatus.toString().equals("MEETING_STATUS_IN_WAITING_ROOM")
                        || meetingStatus.toString().equals("MEETING_STATUS_DISCONNECTING")) {
                    CommonUtilities.hideLoadingAdarsh();

                } else if (meetingStatus.toString().equals("MEETING_STATUS_RECONNECTING")) {
                    CommonUtilities.showLoadingAdarsh(getContext(), "Working on it, Please wait...", false);
                }
            }

            @Override
            public void onMeetingParameterNotification(MeetingParameter meetingParameter) {

            }
        });

        // Joins with default JoinMeetingOptions; status changes then reach the listener added
        // above.
        meetingService.joinMeetingWithParams(getContext(), params, opts);
    }




}
