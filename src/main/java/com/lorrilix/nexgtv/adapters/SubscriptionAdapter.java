/*
 * Binds each subscription pack from a SubscriptionResponseModel's result list into a
 * row_my_subscribe row of a list view. getView reuses rows through a ViewHolder kept as the row's
 * tag. It fills in the description, validity, expiry and purchase date, and decides for each pack
 * whether the unsubscribe text is shown. The unsubscribe click casts the constructor's context to
 * MySubscriptionActivity and hands the pack back to it, choosing between a Google-pack route and a
 * confirmation route by pack id.
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MySubscriptionActivity;
import com.lorrilix.nexgtv.models.SubscribeModel;
import com.lorrilix.nexgtv.models.SubscriptionResponseModel;
import com.lorrilix.nexgtv.utils.AppConstants;
import com.lorrilix.nexgtv.utils.AppUtils;

public class SubscriptionAdapter extends BaseAdapter {

    LayoutInflater inflater;
    SubscriptionResponseModel model;
    Context mContext;

    public SubscriptionAdapter(Context context, SubscriptionResponseModel subModel) {
        inflater = LayoutInflater.from(context);
        model = subModel;
        mContext = context;
    }
    @Override
    public int getCount() {
        // Positions map one-to-one onto model.result, so both the model and its list must be
        // non-null, and getItemId simply returns the position.
        return model.result.size();
    }

    @Override
    public SubscribeModel getItem(int position) {
        return model.result.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        TextView tv_name,tv_validity,tv_subscribe,tv_expires,tv_unsubscribe;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View vi = view;
        // A null view means a fresh row: inflate it, look up its text views once and keep them in
        // the tag so recycled rows skip findViewById.
        if (vi == null) {
            viewHolder = new ViewHolder();
            vi = inflater.inflate(R.layout.row_my_subscribe, parent, false);
            viewHolder.tv_name=(TextView)vi.findViewById(R.id.access);
            viewHolder.tv_validity=(TextView)vi.findViewById(R.id.tv_validity);
            viewHolder.tv_subscribe=(TextView)vi.findViewById(R.id.tv_subscribe);
            viewHolder.tv_expires=(TextView)vi.findViewById(R.id.tv_expires);
            viewHolder.tv_unsubscribe=(TextView)vi.findViewById(R.id.tv_unsubscribe);
            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }
        try {
            viewHolder.tv_name.setTag(position);
            final SubscribeModel subscribeModel=getItem(position);
            viewHolder.tv_name.setText(subscribeModel.packDescription);
            viewHolder.tv_validity.setText("Validity : "+subscribeModel.packValidity+" Days");
            // The expiry and purchase lines are written only when the value is present;
            // AppUtils.getUserDate formats purchaseTime for display.
            if(subscribeModel.expire_in_days!=null) {
                viewHolder.tv_expires.setText("Expires in " + subscribeModel.expire_in_days + " Days");
            }

            if(subscribeModel.purchaseTime!=null) {
                viewHolder.tv_subscribe.setText("Subscribed On : " + AppUtils.getUserDate(subscribeModel.purchaseTime));
            }
            // A pack whose id equals PK485, ignoring case, gets no unsubscribe action and every
            // other pack shows it; both branches set visibility because a recycled row may carry
            // either state.
            if(subscribeModel.packId.equalsIgnoreCase("PK485"))
            {
             viewHolder.tv_unsubscribe.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.tv_unsubscribe.setVisibility(View.VISIBLE);
            }

            // The listener captures this row's pack, and the cast runs at click time outside the
            // try below, so the adapter's context must be a MySubscriptionActivity.
            viewHolder.tv_unsubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (subscribeModel.packId.equalsIgnoreCase(AppConstants.googlePackId))
                    {
                        ((MySubscriptionActivity)mContext).unSubscribeGooglePack(subscribeModel);
                    }
                    else
                    {
                        ((MySubscriptionActivity)mContext).askOnUnSubscribe(subscribeModel);
                    }

                }
            });

        } catch (Exception e) {
            // Any failure while binding, such as a null packId, is printed and the row is returned
            // filled only as far as binding got.
            e.printStackTrace();
        }
        return vi;
    }
}
