/*
 * Loads the packs for a charge code from the server and, depending on the returned country, does
 * one of two things. It either hands store SKUs to the host SelectPackActivity and switches that
 * activity to another screen, or builds one titled three-column grid per pack group inside
 * lin_grid. onCreateView starts the request, and onResponse with flag 1 parses it, storing the
 * parsed model both here and on the activity. The grid adapters call back into the notify methods
 * to clear selections in other groups, and openPaymentOption reads those selections to pick the
 * next screen. Much state lives on the activity: skuList, validity, packModel, packResponseModel
 * and the progress dialog.
 */
package com.lorrilix.nexgtv.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.NumberValidation;
import com.lorrilix.nexgtv.interfaces.ApiResponseListener;
import com.lorrilix.nexgtv.models.PackModel;
import com.lorrilix.nexgtv.models.PackResponseModel;
import com.lorrilix.nexgtv.models.Product;
import com.lorrilix.nexgtv.payment.SelectPackActivity;
import com.lorrilix.nexgtv.payment.adapter.GroupPackGridAdapter;
import com.lorrilix.nexgtv.payment.adapter.PackGridAdapter;
import com.lorrilix.nexgtv.utils.ApiCall;
import com.lorrilix.nexgtv.utils.ApiConstants;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppSharedPrefrence;
import com.lorrilix.nexgtv.utils.AppUtils;
import com.lorrilix.nexgtv.utils.ScrollHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPackFragment extends Fragment implements ApiResponseListener {
    private View rootView;
    private Activity activity;
    private TextView emptyText;
    private ProgressBar bar;
    private GridView gridView;
    /**
     * Parsed server reply; the same object is stored on the host activity, so edits made here,
     * such as dropping group records, are seen there too.
     */
    PackResponseModel packResponseModel;
    private PackGridAdapter packGridAdapter;
    /**
     * Adapter of the last group built in onResponse; it is assigned only after
     * groupPackGridAdapters is created, and the notify methods rely on that.
     */
    private GroupPackGridAdapter groupPackGridAdapter;
    public int position;
    private TextView tv_access_label, tv_offer;
    public Boolean isGoogle = false;
    private String charge_code, pack_id;
    public ArrayList<String> skuList = new ArrayList<>();
    /**
     * SKU validities, kept index for index with the activity's skuList so that
     * showOutsideIndiaGooglePacks can look up a product's validity by its SKU's position.
     */
    public ArrayList<String> validity = new ArrayList<>();
    private LinearLayout lin_grid;
    /**
     * One adapter per pack group, in the same order as packResponseModel.groupPack, so an
     * adapter's list index is its group index.
     */
    private List<GroupPackGridAdapter> groupPackGridAdapters;
    /**
     * Store product to buy; when set, openPaymentOption starts a purchase instead of moving to
     * another screen. It is cleared when an India response arrives.
     */
    public Product selectPayment;

    public SelectPackFragment() {
    }

    public SelectPackFragment(String pack_id, String charge_code) {
        this.charge_code = charge_code;
        this.pack_id = pack_id;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.payment__fragment_select_pack, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gv_packs);
        emptyText = (TextView) rootView.findViewById(R.id.emptyText);
        tv_access_label = (TextView) rootView.findViewById(R.id.tv_access_label);
        lin_grid = (LinearLayout) rootView.findViewById(R.id.lin_grid);
        bar = (ProgressBar) rootView.findViewById(R.id.bar);
        tv_offer = (TextView) rootView.findViewById(R.id.tv_offer);
        // activity is taken here, so every method that uses it must run after the view is created;
        // the request and the callbacks cast it to SelectPackActivity.
        activity = getActivity();
        ((SelectPackActivity) activity).setTitle("Select a pack");

        // The request is fired on every view creation, so recreating the view reloads the packs.
        hitGetPackForCodeService();

        return rootView;
    }

    /**
     * Moves on from pack selection: opens the next screen for the selected pack,
     * starts a purchase for a selected store product, or asks the user to pick a pack.
     */
    public void openPaymentOption() {

        // The order of checks matters: the single-pack grid is tested before the group grids, and
        // a selection at position 0 in either leads to a dedicated screen (1 or 2) rather than to
        // a purchase.
        if (activity instanceof SelectPackActivity) {
            if (packGridAdapter == null && groupPackGridAdapter == null) {
                AppUtils.showToast(activity, "No pack is available.");
            } else if (packGridAdapter != null && packGridAdapter.mSelected == 0) {
                ((SelectPackActivity) activity).switchFragment(1);
            } else if (groupPackGridAdapter != null && groupPackGridAdapter.mGroupSelected == 0) {
                ((SelectPackActivity) activity).switchFragment(2);
            } else {
                // For any other selection, a chosen store product is bought directly. Otherwise
                // the activity's packModel, which hitGetPackForCodeService resets to null, must
                // have been set since the last load before moving to screen 2.
                if (selectPayment != null) {
                    ((SelectPackActivity) activity).buyItem(selectPayment);
                } else {
                    ((SelectPackActivity) activity).skuList = skuList;
                    if (((SelectPackActivity) activity).packModel != null) {
                        ((SelectPackActivity) activity).switchFragment(2);
                    } else {
                        AppUtils.showToast(activity, "Please select pack");
                    }
                }
            }
        }
    }

    /**
     * Shows the activity's progress dialog, clears any earlier pack choice, and posts the
     * catalogue id and charge code with the OTP session id as authorization. The reply comes back
     * to onResponse or onError tagged with flag 1.
     */
    public void hitGetPackForCodeService() {
        ((SelectPackActivity) activity).mProgressDialog.show();
        ((SelectPackActivity) activity).packModel = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("catlogue", AppConstants.catID);
        params.put("code", charge_code);

        Map<String, String> header = new HashMap<>();
        header.put("appinventiv", "lorrilix");
        header.put("authorization", AppSharedPrefrence.getString(activity, AppSharedPrefrence.PREF_KEY.OTP_SESSION_ID));
        ApiCall.getInstance().makePostRequest(activity, ApiConstants.API_ADDRESS.GETPACKS.path, params, header, this, "getPack", 1);

    }


    @Override
    public void onResponse(String response, int flag) {
        // Replies can arrive after the fragment is detached or while the activity is closing;
        // views and the activity cast are touched only when neither is the case.
        if (isAdded() && !activity.isFinishing()) {
            if (flag == 1) {
                try {
                    // error_code picks the branch: 220 opens number validation for result 1001,
                    // 213 shows the empty message, and 200 builds the packs; other codes only hide
                    // the progress at the end. A missing error_code throws JSONException, which is
                    // caught below.
                    if (new JSONObject(response).getString("error_code").equalsIgnoreCase("220")) {
                        Intent intent = new Intent(activity, NumberValidation.class);
                        activity.startActivityForResult(intent, 1001);
                    } else if (new JSONObject(response).getString("error_code").equalsIgnoreCase("213")) {
                        bar.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        ((SelectPackActivity) activity).mProgressDialog.dismiss();
                    } else if (new JSONObject(response).getString("error_code").equalsIgnoreCase("200")) {
                        try {
                            // Any failure from here on, whether in mapping or in reading the
                            // model's fields, lands in the catch below and shows the empty
                            // message.
                            packResponseModel = new ObjectMapper().readValue(response, PackResponseModel.class);
                            ((SelectPackActivity) activity).packResponseModel = packResponseModel;
                            emptyText.setVisibility(View.GONE);

                            if (packResponseModel.extra_string != null && packResponseModel.extra_string.trim().length() > 0) {
                                tv_offer.setVisibility(View.VISIBLE);
                                // Math.min caps the bold span at the text length: for an offer of
                                // 10 characters the span is 0 to 10, where 0 to 15 would throw.
                                Spannable wordtoSpan = new SpannableString(packResponseModel.extra_string);
                                // first 15 characters of the offer text are bold
                                wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                        Math.min(15, packResponseModel.extra_string.length()), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                tv_offer.setText(wordtoSpan);
                            } else {
                                tv_offer.setVisibility(View.GONE);
                            }


                            // Outside India the packs come from the store: SKU ids and validities
                            // are copied in order. The activity then moves to screen 6 when
                            // isJunotelUser is "1", and to screen 4 otherwise.
                            if (!packResponseModel.country_code.equalsIgnoreCase("IN")) {

                                ((SelectPackActivity) activity).skuList.clear();
                                validity.clear();

                                for (int i = 0; i < packResponseModel.SKUID.size(); i++) {
                                    ((SelectPackActivity) activity).skuList.add(packResponseModel.SKUID.get(i).skuid);
                                    validity.add(packResponseModel.SKUID.get(i).validity);
                                }
                                ((SelectPackActivity) activity).validity = validity;
                                if (packResponseModel.isJunotelUser.equalsIgnoreCase("1")) {
                                    ((SelectPackActivity) activity).switchFragment(6);
                                    ((SelectPackActivity) activity).isJunotelUser = true;
                                } else {
                                    ((SelectPackActivity) activity).isJunotelUser = false;
                                    ((SelectPackActivity) activity).switchFragment(4);
                                }

                            } else {
                                selectPayment = null;
                                gridView.setVisibility(View.GONE);
                                tv_access_label.setVisibility(View.GONE);


                                // Each group gets a centred description label followed by its own
                                // grid, stacked in lin_grid; an empty groupPack leaves the area
                                // blank.
                                if (packResponseModel.groupPack.size() > 0) {
                                    groupPackGridAdapters = new ArrayList<>();
                                    for (int i = 0; i < packResponseModel.groupPack.size(); i++) {
                                        // The first record of each group is dropped before the
                                        // adapter sees it; since the model is shared with the
                                        // activity, the activity's copy loses that record as well.
                                        packResponseModel.groupPack.get(i).record.remove(0);
                                        groupPackGridAdapter =
                                                new GroupPackGridAdapter(activity, this, packResponseModel.groupPack.get(i).record, i, packResponseModel.groupPack);
                                        groupPackGridAdapters.add(groupPackGridAdapter);
                                        GridView groupGridView = new GridView(activity);
                                        TextView textView = new TextView(activity);
                                        textView.setText(packResponseModel.groupPack.get(i).GROUP_DESCRIPTION);
                                        int paddingPixel = (int) activity.getResources().getDimension(R.dimen.tv_padding);
                                        textView.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
                                        textView.setGravity(Gravity.CENTER);
                                        // The three columns set here match the column count passed
                                        // to ScrollHelper.setGridViewSize below.
                                        groupGridView.setNumColumns(3);
                                        groupGridView.setColumnWidth((int) activity.getResources().getDimension(R.dimen.columnWidth));
                                        int gridWidthPixel = (int) activity.getResources().getDimension(R.dimen.spacing);
                                        groupGridView.setHorizontalSpacing(gridWidthPixel);
                                        groupGridView.setVerticalSpacing(gridWidthPixel);
                                        groupGridView.setGravity(Gravity.CENTER);
                                        groupGridView.setPadding(gridWidthPixel, gridWidthPixel, gridWidthPixel, gridWidthPixel);
                                        groupGridView.setAdapter(groupPackGridAdapter);

                                        lin_grid.addView(textView);
                                        lin_grid.addView(groupGridView);

                                        ScrollHelper.setGridViewSize(groupGridView, 3, 120);

                                    }
                                }


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs for every flag-1 reply that passed the guard, including the 220 branch and a
            // JSON parse failure, so the progress indicators do not stay on screen.
            bar.setVisibility(View.GONE);
            ((SelectPackActivity) activity).mProgressDialog.dismiss();
        }
    }

    @Override
    public void onError(String message, int flag) {
        // Only the pack request (flag 1) changes the UI; the empty message is shown in place of
        // packs.
        if (isAdded() && !activity.isFinishing() && flag == 1) {
            bar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            ((SelectPackActivity) activity).mProgressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /*
     * notify all {@link #packGridAdapter} and {@link #groupPackGridAdapters} items except the one at
     * the given index and reset their selected index
     * */
    public void notifyPackGridAdapter(int index) {
        // Example: with three groups and index 1, groups 0 and 2 get mGroupSelected -1 and redraw
        // while group 1 keeps its choice; the single-pack grid is reset whenever it is present.
        if (packGridAdapter != null) {
            packGridAdapter.mSelected = -1;
            packGridAdapter.notifyDataSetChanged();
        }

        // The last-built adapter stands in for the list: it is set only after
        // groupPackGridAdapters is created, so this loop never sees a null list.
        if (groupPackGridAdapter != null) {
            for (int i = 0; i < groupPackGridAdapters.size(); i++) {
                if (i != index) {
                    groupPackGridAdapters.get(i).mGroupSelected = -1;
                    groupPackGridAdapters.get(i).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * notify all {@link #groupPackGridAdapters} items and
     * reset their selected index to '-1'
     */
    public void notifyGroupPackGridAdapter() {
        if (groupPackGridAdapter != null) {
            for (int i = 0; i < groupPackGridAdapters.size(); i++) {
                groupPackGridAdapters.get(i).mGroupSelected = -1;
                groupPackGridAdapters.get(i).notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the pack list for users outside India from the store products;
     * the first entry is left empty.
     */
    public void showOutsideIndiaGooglePacks(ArrayList<Product> productList) {
        // A fresh model replaces the server one, and the store prices become the pack list that
        // the activity reads from packResponseModel.
        packResponseModel = new PackResponseModel();
        PackModel packModel = new PackModel();
        packResponseModel.result.add(packModel);
        // Slot 0 is set to null after being added, which keeps the real packs at positions 1 and
        // up.
        packResponseModel.result.set(0, null);
        if (productList.size() > 0) {
            // When the first product id contains "monthly", the list is reversed; for example,
            // monthly then yearly becomes yearly then monthly. Only the first id is checked.
            if (productList.get(0).getProductId().contains("monthly")) {
                Collections.reverse(productList);
            }
        }
        for (int i = 0; i < productList.size(); i++) {
            PackModel packModell = new PackModel();
            packModell.PM_CHARGECODE = AppConstants.googlePackId;
            // Finds the product's SKU in the activity's skuList and takes the validity at the same
            // index; the last match wins, and with no match PM_VALIDITY is left unset by this
            // loop. Every pack gets the store charge code and the store price.
            for (int j = 0; j < ((SelectPackActivity) activity).skuList.size(); j++) {
                if (productList.get(i).getProductId().equalsIgnoreCase(((SelectPackActivity) activity).skuList.get(j))) {
                    packModell.PM_VALIDITY = validity.get(j);
                }
            }
            packModell.PM_PRICE = productList.get(i).getPrice();
            packResponseModel.result.add(packModell);
        }


        if (packResponseModel != null && packResponseModel.result.size() > 0) {
            ((SelectPackActivity) activity).packResponseModel = packResponseModel;
        }
    }

}
