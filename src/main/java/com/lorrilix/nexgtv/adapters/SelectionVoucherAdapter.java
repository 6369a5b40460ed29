/*
 * Shows a list of vouchers, one row each with the voucher code, its validity date and a brand
 * image. Rows are recycled through a ViewHolder kept in the view's tag, and Picasso loads the
 * image asynchronously into the holder's ImageView.
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.models.AllVoucherModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectionVoucherAdapter extends BaseAdapter {

    LayoutInflater inflater;
    List<AllVoucherModel> result;
    Context mContext;

    public SelectionVoucherAdapter(List<AllVoucherModel> result, Context con) {


        inflater = LayoutInflater.from(con);
        this.result = result;
        mContext = con;

    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public AllVoucherModel getItem(int position) {
        return result.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's view lookups so a recycled row skips findViewById.
     */
    public static class ViewHolder {
        private TextView tv_code, tv_validity;
        private ImageView iv_brand;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when the list offers none to reuse; a reused row brings its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_vouchers_selection, parent, false);
            holder.tv_validity = (TextView) convertView.findViewById(R.id.tv_validity);
            holder.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
            holder.iv_brand = (ImageView) convertView.findViewById(R.id.iv_brand);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        AllVoucherModel item = getItem(position);
        holder.tv_code.setText(item.voucher_code);
        holder.tv_validity.setText(item.validity_date);
        try {
            // fit() sizes the request to the ImageView's laid-out size and the placeholder shows
            // until the load ends; a new into() on a recycled ImageView replaces that view's
            // earlier request.
            Picasso.with(mContext).load(item.voucher_image).fit().placeholder(mContext.getResources().getDrawable(R.drawable.placeholder)).into(holder.iv_brand, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while starting the load is caught, so the row is still returned
            // with its text bound.
            System.gc();
        }


        return convertView;
    }

}
