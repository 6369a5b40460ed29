/*
 * Fetches recommendations for the asset code held in the arguments with one GET to RECOMMEND on
 * creation. It lists them through RecommendListAdapter, which shares the fragment's
 * MoviesContentModel. A tap copies the item's code, packs and id into MainActivity and plays the
 * item. For adult items it first checks a four-digit PIN against the user profile.
 * openOptionDialog shows a menu on a row for sharing or adding to a playlist. Replies that arrive
 * after the fragment is detached are dropped.
 */
package com.lorrilix.nexgtv.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.lorrilix.nexgtv.adapters.RecommendListAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.MoviesContentModel;
import com.lorrilix.nexgtv.models.MoviesModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * RECOMMENDED tab of the player: what the server recommends for the asset playing (RECOMMEND with
 * its code). A tap plays the item; adult items ask for the PIN first.
 */
public class RecommendFragment extends Fragment implements ApiResponseListener {

    private Activity activity;
    /**
     * Shared with the adapter; replies refill it in place.
     */
    private final MoviesContentModel moviesContentModel = new MoviesContentModel();
    private RecommendListAdapter adapter;
    private ListView listView;
    private ProgressBar bar;
    private TextView emptyText;

    /**
     * Used when the system recreates the fragment; the code then comes from the restored
     * arguments.
     */
    public RecommendFragment() {
    }

    public RecommendFragment(String assetCode) {
        Bundle bundle = new Bundle();
        bundle.putString("code", assetCode);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        activity = getActivity();
        listView = view.findViewById(R.id.listView);
        bar = view.findViewById(R.id.bar);
        emptyText = view.findViewById(R.id.empty_text);
        adapter = new RecommendListAdapter(this, activity, moviesContentModel);
        listView.setAdapter(adapter);
        // position indexes the result list directly, the same list the adapter shows.
        listView.setOnItemClickListener((parent, row, position, id) -> play(moviesContentModel.result.get(position), row));

        HashMap<String, String> params = new HashMap<>();
        params.put("charge_code", getArguments().getString("code"));
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // Request code 1 is the only one sent, so onResponse does not check it.
        ApiCall.getInstance().makeGetRequest(activity, ApiConstants.API_ADDRESS.RECOMMEND.path, params, headers, this, "recommend", 1);
        return view;
    }

    private void play(MoviesModel item, View row) {
        // MainActivity's fields are set before any PIN check, so the dialog's Done only has to
        // start playback.
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.charge_code = item.code;
        mainActivity.packs = item.getPacks();
        mainActivity.asset_id = item._id;
        mainActivity.isResume = false;
        mainActivity.iv_clicked_image = row.findViewById(R.id.iv_item);
        // Only "yes", in any case, marks an item as adult; any other value, null included, plays
        // directly.
        if ("yes".equalsIgnoreCase(item.is_adult))
            confirmPinDialog();
        else
            mainActivity.getVideoUrlFromChargeCode();
    }

    /**
     * The PIN is the one stored on the profile; without one the user sets it up from the title's
     * own section, where the birth date is checked.
     */
    private void confirmPinDialog() {
        // Stays empty when the profile JSON is missing or malformed or has no pin, and all of
        // these lead to the no-PIN toast.
        String pin = "";
        try {
            pin = new JSONObject(AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.USER_PROFILE_INFO))
                    .getJSONObject("result").optString("pin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A blank or whitespace-only pin counts as no PIN, and the item does not play.
        if (pin.trim().isEmpty()) {
            AppUtils.showToast(activity, getString(R.string.content_adult_no_pin));
            return;
        }
        final String storedPin = pin;
        final Dialog dialog = new Dialog(activity, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.dialog_age_confirm_pin);
        final EditText et_confirm_pin = dialog.findViewById(R.id.et_confirm_pin);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.cancel());
        dialog.findViewById(R.id.tv_done).setOnClickListener(v -> {
            // Length is checked first, so for example "123" gets the four-digit message, not the
            // mismatch one.
            if (et_confirm_pin.getText().toString().length() != 4) {
                AppUtils.showToast(activity, getString(R.string.enter_four_digit));
            } else if (storedPin.equals(et_confirm_pin.getText().toString())) {
                // The item's fields were already set in play, so playback uses the tapped item.
                dialog.cancel();
                ((MainActivity) activity).getVideoUrlFromChargeCode();
            } else {
                AppUtils.showToast(activity, getString(R.string.enter_pin_does_not_match));
            }
        });
        dialog.show();
    }

    /**
     * Opens the share / add to playlist menu over the row at this position.
     */
    public void openOptionDialog(int pos) {
        // getChildAt takes an index among the visible rows, hence the first visible position is
        // subtracted. For example, pos 7 with first visible 5 gives child 2.
        final View row = listView.getChildAt(pos - listView.getFirstVisiblePosition());
        final MoviesModel item = moviesContentModel.result.get(pos);
        final View background = row.findViewById(R.id.rel_background);
        final View menu = row.findViewById(R.id.lin_option_dialog);
        background.setVisibility(View.VISIBLE);
        menu.setVisibility(View.VISIBLE);
        // Tapping the backdrop closes the menu without doing anything else.
        background.setOnClickListener(v -> {
            background.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
        });
        row.findViewById(R.id.tv_share).setOnClickListener(v -> {
            background.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
            // Uses name when title is null. The shared text is the title followed by the link
            // built from that title and the item code.
            String title = item.title != null ? item.title : item.name;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, title + " " + AppUtils.makeShareUrl(title, item.code));
            startActivity(Intent.createChooser(shareIntent, "Choose to share"));
        });
        row.findViewById(R.id.tv_add_playlist).setOnClickListener(v -> {
            background.setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
            ((MainActivity) activity).asset_id = item._id;
            ((MainActivity) activity).getPlayList(item.type);
        });
    }

    @Override
    public void onResponse(String response, int requestCode) throws IOException {
        if (!isAdded() || activity.isFinishing())
            return;
        bar.setVisibility(View.GONE);
        // A reply that doesn't parse throws IOException to the caller.
        MoviesContentModel model = new ObjectMapper().readValue(response, MoviesContentModel.class);
        // A non-200 reply keeps the previous list.
        if (model.getError_code() == 200) {
            moviesContentModel.getResult().clear();
            moviesContentModel.addDataToList(model.getResult());
            adapter.notifyDataSetChanged();
        }
        // The empty text shows whenever the list ends up empty, after a good reply or not.
        emptyText.setVisibility(moviesContentModel.getResult().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(String response, int requestCode) {
        if (!isAdded() || activity.isFinishing())
            return;
        bar.setVisibility(View.GONE);
        // On error the list stays as it was; the empty text shows only when nothing was loaded.
        emptyText.setVisibility(moviesContentModel.getResult().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
