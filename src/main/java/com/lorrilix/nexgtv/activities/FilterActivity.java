/*
 * Loads the genre and language lists for one module with two GETs that run at the same time. The
 * row adapters tick ids into genreIds and languageIds, and Apply stores both selections in
 * preferences. A pending counter keeps the progress bar up until both answers are back, whether
 * they succeed or fail. The adapters call the public count and id methods to keep the badge
 * numbers and the id lists in step. Server codes 220 and 201 wipe every preference and restart the
 * app from the splash in a new task.
 */
package com.lorrilix.nexgtv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.adapters.GenreAdapter;
import com.lorrilix.nexgtv.adapters.LanguageAdapter;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.GenreModel;
import com.lorrilix.nexgtv.models.LanguageModel;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Genre and language filter of one module (extra "module": home, livetv, movie, vod, tvshow, ...).
 * Apply saves the ticked ids, comma-joined, as prefs module+"genre" and module+"language" and
 * finishes with RESULT_OK, so the caller reloads its list.
 */
public class FilterActivity extends AppCompatActivity implements ApiResponseListener {

    /**
     * Module name supplied by the caller; it prefixes both pref keys and is sent as the type
     * parameter of both requests.
     */
    public String module;
    /**
     * Ticked ids in tick order, comma-joined on Apply; genre ids 3 and 7 ticked in that order are
     * stored as "3,7".
     */
    public List<String> genreIds = new ArrayList<>();
    public List<String> languageIds = new ArrayList<>();

    private TextView tv_genre_count, tv_language_count;
    private RecyclerView rv_genre, rv_language;
    private ProgressBar pb_filter;
    /**
     * genreCount and languageCount back the badges; pending counts the requests still awaiting an
     * answer.
     */
    private int genreCount, languageCount, pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        module = getIntent().getStringExtra("module");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_filter);
        toolbar.setTitle(getString(R.string.filter_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_genre_count = (TextView) findViewById(R.id.tv_genre_count);
        tv_language_count = (TextView) findViewById(R.id.tv_language_count);
        pb_filter = (ProgressBar) findViewById(R.id.pb_filter);
        rv_genre = (RecyclerView) findViewById(R.id.rv_genre);
        rv_language = (RecyclerView) findViewById(R.id.rv_language);
        rv_genre.setLayoutManager(new LinearLayoutManager(this));
        rv_language.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.bt_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection is joined to an empty string, so applying with nothing ticked
                // stores "" for that key.
                AppSharedPrefrence.putString(FilterActivity.this, module + "genre", TextUtils.join(",", genreIds));
                AppSharedPrefrence.putString(FilterActivity.this, module + "language", TextUtils.join(",", languageIds));
                setResult(RESULT_OK);
                finish();
            }
        });
        // Both requests are sent only when online; otherwise the bar is hidden at once, since no
        // callback will arrive to hide it.
        if (AppUtils.isInternetOn(this)) {
            hitService(ApiConstants.API_ADDRESS.GENRE.path, 1);
            hitService(ApiConstants.API_ADDRESS.LANGUAGE.path, 2);
        } else {
            pb_filter.setVisibility(View.GONE);
            AppUtils.showToast(this, getString(R.string.no_internet_connection));
        }
    }

    private void hitService(String path, int requestId) {
        // Incremented before sending, so the callbacks can tell when the last answer has come in.
        pending++;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", module);
        params.put("plateform", "mobile_app");
        params.put("catlogue", AppConstants.catID);
        Map<String, String> headers = new HashMap<>();
        headers.put("appinventiv", "lorrilix");
        headers.put("authorization", AppSharedPrefrence.getString(this, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        // requestId 1 means genre and 2 means language; onResponse uses it to pick which list to
        // fill.
        ApiCall.getInstance().makeGetRequest(this, path, params, headers, this, "filter", requestId);
    }

    @Override
    public void onResponse(String response, int requestId) {
        if (isFinishing()) {
            return;
        }
        // Decremented on every answer; with two requests out, the bar goes away on the second one,
        // whichever request returns first.
        if (--pending == 0) {
            pb_filter.setVisibility(View.GONE);
        }
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            JsonNode root = objectMapper.readTree(response);
            int errorCode = root.path("error_code").asInt();
            // Codes 220 and 201 end the session: preferences are cleared and the splash starts in
            // a new task that replaces this one.
            if (errorCode == 220 || errorCode == 201) {
                AppSharedPrefrence.clearAllPrefs(this);
                startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            } else if (errorCode != 200) {
                // error_message is shown when present, and the generic text is shown when it is
                // missing.
                AppUtils.showToast(this, root.path("error_message").asText(getString(R.string.main_something_wrong)));
            } else if (requestId == 1) {
                // The result array is mapped onto GenreModel; a shape mismatch throws
                // IllegalArgumentException, which is caught below and leaves that list empty.
                List<GenreModel> genres = objectMapper.convertValue(root.get("result"), new TypeReference<List<GenreModel>>() {});
                rv_genre.setAdapter(new GenreAdapter(this, genres));
            } else if (requestId == 2) {
                List<LanguageModel> languages = objectMapper.convertValue(root.get("result"), new TypeReference<List<LanguageModel>>() {});
                rv_language.setAdapter(new LanguageAdapter(languages, this));
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String response, int requestId) {
        if (isFinishing()) {
            return;
        }
        if (--pending == 0) {
            pb_filter.setVisibility(View.GONE);
        }
        // A failure of either request shows the same generic toast, and the other list still
        // loads.
        AppUtils.showToast(this, getString(R.string.main_something_wrong));
    }

    public void setGenreCount(String count) {
        // The text is parsed back into the count; addGenreCount passes digits such as "05", which
        // parse back to 5.
        genreCount = Integer.parseInt(count);
        tv_genre_count.setText(count);
        tv_genre_count.setVisibility(View.VISIBLE);
    }

    public void hideGenreCount() {
        genreCount = 0;
        tv_genre_count.setVisibility(View.GONE);
    }

    public void addGenreCount(int change) {
        genreCount += change;
        if (genreCount > 0) {
            // Counts below 10 are zero-padded for the badge: 5 shows "05" and 12 shows "12". At 0
            // or below, the badge is hidden and the count is reset to 0.
            setGenreCount(genreCount > 9 ? String.valueOf(genreCount) : "0" + genreCount);
        } else {
            hideGenreCount();
        }
    }

    /** Ticks the id when it is not in the selection, unticks it when it is. */
    public void setGenreId(String id) {
        // List.remove(Object) returns whether the id was found, so this one call both tests for
        // the id and unticks it.
        if (!genreIds.remove(id)) {
            genreIds.add(id);
        }
    }

    public void setLanguageCount(String count) {
        languageCount = Integer.parseInt(count);
        tv_language_count.setText(count);
        tv_language_count.setVisibility(View.VISIBLE);
    }

    public void hideLanguageCount() {
        languageCount = 0;
        tv_language_count.setVisibility(View.GONE);
    }

    public void addLanguageCount(int change) {
        languageCount += change;
        if (languageCount > 0) {
            // Same padding as genres, so 3 shows "03"; a count of 0 or less hides the badge.
            setLanguageCount(languageCount > 9 ? String.valueOf(languageCount) : "0" + languageCount);
        } else {
            hideLanguageCount();
        }
    }

    /** Ticks the id when it is not in the selection, unticks it when it is. */
    public void setLaunguageId(String id) {
        if (!languageIds.remove(id)) {
            languageIds.add(id);
        }
    }
}
