/*
 * Shows one day of a channel's programme guide in a list and lets the user add or clear reminders
 * for its shows. The channel and date come from the fragment arguments and are sent to the live-TV
 * guide endpoint. Every server call answers through onResponse or onError with a request type: 1
 * for the guide, 2 for adding a reminder, 3 for deleting one. When the "type" argument is "1", the
 * first show of the day also fills a header above the list, and a tap on it hands that show to
 * MainActivity. The calendar reminder path opens the device calendar editor, then calls the
 * add-reminder endpoint if the largest calendar event id has changed once the editor returns.
 */
package com.lorrilix.nexgtv.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.WeeklyContentAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.AssetResponseModel;
import com.lorrilix.nexgtv.models.ChannelModel;
import com.lorrilix.nexgtv.models.ShowModel;
import com.lorrilix.nexgtv.models.WeeklyScheduleResponseModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeeklyContentFragment extends Fragment implements ApiResponseListener, SwipeRefreshLayout.OnRefreshListener {

    private View mView;
    private ListView mlistView;
    ProgressBar bar;
    private Activity activity;

    /**
     * Latest parsed guide response; reminder responses update its result list at
     * remimded_position, and the header click reads its first entry.
     */
    private WeeklyScheduleResponseModel responseModel;
    private ObjectMapper objectMapper;
    private WeeklyContentAdapter adapter;
    /**
     * Shared by the guide request and the add-reminder request; keys written by one call stay in
     * the map for the next.
     */
    private HashMap<String, String> params = new HashMap<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView emptyText, empty_state_text;
    private AssetResponseModel assetResponseModel;
    private ChannelModel channelModel;
    private String date;
    /**
     * Position of the show whose reminder call or calendar flow is in progress; written before
     * each request and read when the response or activity result arrives.
     */
    private int remimded_position;
    /**
     * Last show picked for a calendar reminder or tapped in the header; onActivityResult reads it
     * to send the reminder to the server.
     */
    private ShowModel tempModle;
    /**
     * Next calendar event id recorded before the editor opens, or -11 when the calendar permission
     * was requested instead.
     */
    private long lastEventID;
    /**
     * Thumbnail size used to build the image URL; read from preferences, or measured once on the
     * first draw.
     */
    private int finalHeight = 0;
    private int finalWidth = 0;
    LinearLayout lin_empty_state;
    private View headerView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_weekly_list, container, false);
        mlistView = (ListView) mView.findViewById(R.id.listView);
        bar = (ProgressBar) mView.findViewById(R.id.bar);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_refresh_layout);
        emptyText = (TextView) mView.findViewById(R.id.emptyText);
        empty_state_text = (TextView) mView.findViewById(R.id.empty_text);
        lin_empty_state = (LinearLayout) mView.findViewById(R.id.empty_state);
        activity = getActivity();
        // Any exception during setup is printed and the inflated view is still returned; a failure
        // before hitWebService leaves the list without data.
        try {
            channelModel = (ChannelModel) getArguments().getSerializable("channel");
            date = getArguments().getString("date");
            swipeRefreshLayout.setOnRefreshListener(this);
            // Inflated once and reused across refreshes, so onResponse can remove and re-add the
            // same view.
            headerView = LayoutInflater.from(activity).inflate(R.layout.header_weekly_schedule, null);
            updateActionBarUI();
            hitWebService();

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity instanceof MainActivity) {
                        // Reads the first show of the latest guide response, the same index
                        // onResponse used to fill the header.
                        tempModle = responseModel.result.get(0);
                        ((MainActivity) activity).asset_id = tempModle._id;
                        ((MainActivity) activity).isResume = false;
                        ((MainActivity) activity).currentTab = "2";
                        ((MainActivity) activity).charge_code = tempModle.code;
                        ((MainActivity) activity).iv_clicked_image = (ImageView) view.findViewById(R.id.thumbnail);
                        ((MainActivity) activity).packs = tempModle.getPacks();
                        ((MainActivity) activity).getVideoUrlFromChargeCode();

                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mView;
    }

    /**
     * Fills the header with the current show's title, times, progress, free or premium label and a
     * thumbnail sized from the stored or measured dimensions.
     */
    private void showCurretShowUi(View v, final ShowModel model) {


        // The cast requires the play button's background to be a GradientDrawable; any other
        // drawable type throws ClassCastException.
        GradientDrawable bg = (GradientDrawable) ((ImageView) v.findViewById(R.id.iv_play_paid)).getBackground();
        bg.setColor(Color.parseColor("#DD0022"));


        ((TextView) v.findViewById(R.id.tv_show_title)).setText(model.title);
        ((ProgressBar) v.findViewById(R.id.progressBar)).setProgress(model.getShowProgress());
        ((TextView) v.findViewById(R.id.tv_start_time)).setText(model.getStartTime());
        ((TextView) v.findViewById(R.id.tv_end_time)).setText(model.getEndTime());
        ((TextView) v.findViewById(R.id.tv_passed_duration)).setText(model.getShowDuration());


        // Any value other than "free" (case ignored) gets the Premium label, the red colour and
        // the paid play icon.
        if (channelModel.livetv_content_availability.equalsIgnoreCase("free")){
            ((TextView) v.findViewById(R.id.tv_premium_free)).setText("Free");
            ((TextView) v.findViewById(R.id.tv_premium_free)).setTextColor(activity.getResources().getColor(R.color.tab_live_tv));
            ((ImageView) v.findViewById(R.id.iv_play_paid)).setImageResource(R.drawable.ic_play_free);

        } else {
            ((TextView) v.findViewById(R.id.tv_premium_free)).setText("Premium");
            ((TextView) v.findViewById(R.id.tv_premium_free)).setTextColor(activity.getResources().getColor(R.color.red));
            ((ImageView) v.findViewById(R.id.iv_play_paid)).setImageResource(R.drawable.ic_play_paid);
        }


        // A stored width of 0 means no size has been saved yet, so the thumbnail is measured just
        // before its first draw and both sizes are stored for later loads.
        if (AppSharedPrefrence.getImageSize(activity,"width")  == 0) {
            ViewTreeObserver observer = ((ImageView) v.findViewById(R.id.thumbnail)).getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ((ImageView) v.findViewById(R.id.thumbnail)).getViewTreeObserver().removeOnPreDrawListener(this);

                    finalHeight = ((ImageView) v.findViewById(R.id.thumbnail)).getMeasuredHeight();
                    finalWidth = ((ImageView) v.findViewById(R.id.thumbnail)).getMeasuredWidth();

                    AppSharedPrefrence.putImageSize(activity,"width",finalWidth);
                    AppSharedPrefrence.putImageSize(activity,"height",finalHeight);
                    return true;
                }
            });
        } else {
            finalWidth = AppSharedPrefrence.getImageSize(activity,"width");
            finalHeight = AppSharedPrefrence.getImageSize(activity,"height");
        }

        // The URL is built at once from the fields as they stand; in the measuring branch the
        // listener has not run yet, so they hold their earlier values, 0 on first use.
        String url = AppUtils.makeCloudinaryImageUrl(finalHeight, finalWidth, model.image_public_id);
        if (url != null) {
            try {
                // A blank URL skips loading and leaves the thumbnail as it is.
                if (url.trim().length() > 0) {
                    // fit() scales the image to the ImageView's measured size, and the placeholder
                    // shows until the load finishes.
                    Picasso.with(activity).load(url).fit().placeholder(activity.getResources().getDrawable(R.drawable.bigplaceholder))
                            .into(((ImageView) v.findViewById(R.id.thumbnail)), new Callback() {
                                // On success and on error alike, the thumbnail spinner is hidden.
                                @Override
                                public void onSuccess() {
                                    ((ProgressBar) v.findViewById(R.id.pb_thumbnail)).setVisibility(View.INVISIBLE);

                                }

                                @Override
                                public void onError() {
                                    ((ProgressBar) v.findViewById(R.id.pb_thumbnail)).setVisibility(View.INVISIBLE);

                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    /**
     * Sets the screen title to the channel name through MainActivity.
     */
    private void updateActionBarUI() {
        if (activity instanceof AppCompatActivity) {
            ((MainActivity) activity).setScreenTitle(channelModel.channel_name);
        }
    }


    /**
     * Requests one day ("no_of_days" 1) starting at date, as request type 1. epg_id is rewritten
     * from the channel on each call, but date and time keys left by hitAddReminderWebService stay
     * in the map and go out as well.
     */
    private void hitWebService() {
        params.put("channel_code", channelModel.channel_code);
        params.put("from_date", date);
        params.put("no_of_days", "1");
        params.put("epg_id", channelModel.epg_id);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("appinventiv", "lorrilix");
        headerParams.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.LIVE_TV_EPG.path, params, headerParams,
                this, "Channel", 1);
    }


    @Override
    public void onResponse(String response, int requestType) {
        if (isAdded()) {
            if (!activity.isFinishing()) {
                if (requestType == 1) {
                    try {
                        responseModel = new WeeklyScheduleResponseModel();
                        // A malformed body or one that cannot be mapped throws IOException and
                        // shows the empty state.
                        responseModel = new ObjectMapper().readValue(response, WeeklyScheduleResponseModel.class);
                        // Any error_code other than 200 shows the empty state and leaves the list
                        // adapter unchanged.
                        if (responseModel.error_code == 200) {

                            lin_empty_state.setVisibility(View.GONE);
                            // Type "1" adds a header for the show at index 0. Removing the header
                            // first keeps a refresh from stacking a second copy. An empty day
                            // takes the branch below, which shows the empty state.
                            if (getArguments().getString("type").equalsIgnoreCase("1") && responseModel.result.size() > 0) {
                                mlistView.removeHeaderView(headerView);
                                adapter = new WeeklyContentAdapter(activity, this, responseModel.result, true);
                                showCurretShowUi(headerView, responseModel.result.get(0));
                                mlistView.addHeaderView(headerView);

                            } else {
                                if (responseModel.result.size() == 0) {
                                    lin_empty_state.setVisibility(View.VISIBLE);
                                    empty_state_text.setText(getResources().getString(R.string.nothing));
                                } else {
                                    lin_empty_state.setVisibility(View.GONE);
                                    adapter = new WeeklyContentAdapter(activity, this, responseModel.result, false);
                                }

                            }
                            // When the result is empty, adapter keeps its earlier value, which is
                            // null on the first load.
                            mlistView.setAdapter(adapter);
                            mlistView.setDividerHeight(0);
                        } else {
                            lin_empty_state.setVisibility(View.VISIBLE);
                            empty_state_text.setText(getResources().getString(R.string.nothing));
                        }
                    } catch (IOException e) {
                        lin_empty_state.setVisibility(View.VISIBLE);
                        empty_state_text.setText(getResources().getString(R.string.nothing));
                        e.printStackTrace();
                    }
                    // The refresh spinner stops after a parsed reply, an empty result or a parse
                    // failure.
                    swipeRefreshLayout.setRefreshing(false);
                } else if (requestType == 2) {
                    // Marks the show at the stored position as reminded ("1"); type 3 clears it
                    // back to "0". notifyDataSetChanged then redraws the list.
                    responseModel.result.get(remimded_position).isReminded = "1";
                    adapter.notifyDataSetChanged();
                } else if (requestType == 3) {
                    responseModel.result.get(remimded_position).isReminded = "0";
                    adapter.notifyDataSetChanged();
                }
                // The progress bar is hidden once any of the three request types has been handled.
                bar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onError(String data, int requestType) {
        if (isAdded()) {
            if (!activity.isFinishing()) {
                if (requestType == 1) {
                    lin_empty_state.setVisibility(View.VISIBLE);
                    empty_state_text.setText(getResources().getString(R.string.nothing));
                    // For a failed guide request, the empty state is shown and the swipe spinner
                    // is stopped; reminder failures show the server's message in a toast instead.
                    swipeRefreshLayout.setRefreshing(false);
                } else if (requestType == 2) {
                    Toast.makeText(activity, data, Toast.LENGTH_SHORT).show();
                } else if (requestType == 3) {
                    Toast.makeText(activity, data, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    public void onRefresh() {
        // Called by the swipe gesture; reloads the same channel and date.
        swipeRefreshLayout.setRefreshing(true);
        hitWebService();
    }

    /**
     * Adds epg_id, date and time to the shared params, next to the guide keys already there, and
     * posts them all as request type 2. The position is kept so onResponse can mark that row as
     * reminded.
     */
    public void hitAddReminderWebService(String epg_id, String date, String time, int position) {
        remimded_position = position;
        params.put("epg_id", epg_id);
        params.put("date", date);
        params.put("time", time);
        Map<String, String> map = new HashMap<>();
        map.put("appinventiv", "lorrilix");
        map.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.REMINDER.path, params, map, this, "Channel", 2);

    }

    /**
     * Sends the guide keys and the reminder keys of a copy of the shared params map, so
     * "action"="delete" stays out of later add-reminder and guide requests.
     */
    public void hitDeleteReminderWebService(String epg_id, String date, String time, int position) {
        HashMap<String, String> params = new HashMap<>(this.params);
        remimded_position = position;
        params.put("epg_id", epg_id);
        params.put("date", date);
        params.put("time", time);
        params.put("action", "delete");
        Map<String, String> map = new HashMap<>();
        // Unlike the add call, only the authorization header is sent.
        map.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));

        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.REMINDER.path, params, map, this, "Channel", 3);

    }

    /**
     * Opens the calendar editor for a show that has not started yet, after recording the next
     * event id so onActivityResult can tell whether an event was saved.
     */
    public void addReminderInAndroidCalendar(ShowModel model, int position) {
        remimded_position = position;
        tempModle = model;
        // Returns -11 at once when READ_CALENDAR is missing; the flow then restarts from
        // onActivityResult with request code 215.
        lastEventID = getNewEventId(getActivity().getContentResolver());
        // -11 means the calendar permission is being requested
        if (lastEventID != -11) {
            try {
                Calendar now = Calendar.getInstance();
                SimpleDateFormat curremtdate_format = new SimpleDateFormat("EEEE, MMMM dd yyyy", Locale.US);
                Calendar dateCal = Calendar.getInstance();
                // date is split on "-" into year, month and day, with the month 1-based, hence the
                // -1 for Calendar's 0-based month.
                dateCal.set(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]) - 1, Integer.parseInt(date.split("-")[2]));
                String mydate = curremtdate_format.format(new Date(dateCal.getTimeInMillis()));


                SimpleDateFormat formatting_date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
                // The long English date text is parsed back by Date(String) and reformatted as
                // "dd/MM/yyyy HH:mm"; the next line keeps only the part before the first space,
                // the day.
                String s = formatting_date.format(new Date(mydate));
                String currend_date = s.substring(0, s.indexOf(" "));
                String currend_date_endtime = currend_date + " " + model.getEndTime();
                // The show's "HH:mm" start is appended, so a start of "21:30" gives that day
                // followed by " 21:30".
                String currend_date_starttime = currend_date + " " + model.getStartTime();
                // Formatting and re-parsing the current time cuts it to the minute, so both times
                // are compared at minute precision.
                String current_time_in_propper_formatt = formatting_date.format(new Date(System.currentTimeMillis()));
                now.setTime(formatting_date.parse(current_time_in_propper_formatt));
                long currentTime = now.getTimeInMillis();
                now.setTime(formatting_date.parse(currend_date_starttime));
                long currentEventTime = now.getTimeInMillis();
                // Only a show starting after the current minute gets an event; one starting this
                // minute or earlier gets the tv_alarm toast.
                if (currentEventTime > currentTime) {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.Events.TITLE, "TV: " + model.title);

                    Calendar beginTime = Calendar.getInstance();
                    // Hour and minute come from splitting "HH:mm", so "21:30" gives 21 and 30;
                    // seconds and milliseconds keep the current clock values from getInstance.
                    beginTime.set(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]) - 1,
                            Integer.parseInt(date.split("-")[2]), Integer.parseInt(model.getStartTime().split(":")[0]), Integer.parseInt(model.getStartTime().split(":")[1]));
                    Calendar endTime = Calendar.getInstance();
                    endTime.set(Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]) - 1,
                            Integer.parseInt(date.split("-")[2]), Integer.parseInt(model.getEndTime().split(":")[0]), Integer.parseInt(model.getEndTime().split(":")[1]));
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());

                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, 0);

                    intent.putExtra(CalendarContract.Events.STATUS, 1);
                    intent.putExtra("visibility", 0);
                    intent.putExtra("transparency", 0);
                    intent.putExtra(CalendarContract.Events.HAS_ALARM, 1);
                    // Started from the host activity with request code 1111.
                    getActivity().startActivityForResult(intent, 1111);
                } else {
                    Toast.makeText(getActivity(), R.string.tv_alarm, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any parse or format failure ends the method with no event and no message.
                String error = e.getMessage();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 215 is the code getNewEventId uses when requesting READ_CALENDAR; once it is granted and
        // a show is remembered, the calendar flow runs again.
        if (requestCode == 215) {
            if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                if (tempModle != null) {
                    addReminderInAndroidCalendar(tempModle, remimded_position);
                }
            }
        } else {
            // For any other code, the calendar is queried again: if 40 was the largest id before,
            // lastEventID was 41, and a saved event makes this 42, so the reminder goes to the
            // server.
            long ID = getNewEventId(getActivity().getContentResolver());
            if (lastEventID != ID) {
                // Needs tempModle to be set; addReminderInAndroidCalendar sets it before the
                // editor opens.
                hitAddReminderWebService(tempModle._id, tempModle.progdate, tempModle.progtime, remimded_position);
            }
        }
    }

    /**
     * Returns one more than the largest event id in the calendar provider, or -11 after asking for
     * READ_CALENDAR.
     */
    public long getNewEventId(ContentResolver cr) {
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            // The projection asks the provider for a single MAX(_id) column named max_id.
            Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, new String[]{"MAX(_id) as max_id"}, null, null, "_id");
            try {
                cursor.moveToFirst();
                return cursor.getLong(cursor.getColumnIndex("max_id")) + 1;
            } finally {
                // The cursor is closed in finally, even if reading the value throws.
                cursor.close();
            }
        } else {
            // The permission request is asynchronous, so the method returns -11 without waiting
            // for the answer.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CALENDAR}, 215);

        }
        return -11;

    }
}
