/*
 * Shows vouchers in a ListView with one checkbox per row and caps how many can be checked at
 * maxSelect. The count of checked items starts from the value the caller passes and changes only
 * through checkbox taps. Each model's isSelect flag holds the checked state, so recycled rows are
 * redrawn to match their item. Each accepted check or uncheck sends the voucher id to the hosting
 * NewVouchersFragment, and a check past the cap asks the fragment to show a message instead. "Know
 * More" opens BrandDetailActivity for the row's voucher.
 */
package com.lorrilix.nexgtv.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.BrandDetailActivity;
import com.lorrilix.nexgtv.fragments.NewVouchersFragment;
import com.lorrilix.nexgtv.models.AllVoucherModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AllVoucherAdapter extends BaseAdapter {

    Context activity;
    LayoutInflater inflater;
    List<AllVoucherModel> result;
    /**
     * One counter shared by all rows; it has to match the number of models whose isSelect is true,
     * or the cap check drifts.
     */
    private int selected = 0;
    private int maxSelect = 0;
    private Fragment fragment;

    public AllVoucherAdapter(List<AllVoucherModel> result,
                             Context activity, Fragment ourFragment, int maxselected, int selectedde) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.result = result;
        this.fragment = ourFragment;
        this.maxSelect = maxselected;
        this.selected = selectedde;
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

    public static class ViewHolder {
        private TextView tv_brand;
        private TextView tv_offer;
        private TextView tv_more;
        private CheckBox chkSelected;
        private ImageView iv_brand;
        private RelativeLayout row;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View rowView = convertView;
        // Rows are inflated only when no recycled view is offered; the holder stored as the tag
        // saves repeated findViewById calls.
        if (rowView == null) {
            viewHolder = new ViewHolder();
            rowView = inflater.inflate(R.layout.row_vouchers, parent, false);
            viewHolder.tv_more = rowView.findViewById(R.id.tv_more);
            viewHolder.tv_brand = rowView.findViewById(R.id.tv_brand);
            viewHolder.tv_offer = rowView.findViewById(R.id.tv_offer);
            viewHolder.chkSelected = rowView.findViewById(R.id.chkSelected);
            viewHolder.iv_brand = rowView.findViewById(R.id.iv_brand);
            viewHolder.row = rowView.findViewById(R.id.row);
            // The underlined "Know More" text never changes, so it is set once per inflated row,
            // not on each bind.
            SpannableString content = new SpannableString("Know More");
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            viewHolder.tv_more.setText(content);
            rowView.setTag(viewHolder);// store the holder with the view.
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        final AllVoucherModel model = getItem(position);
        // The click handler reads the position back from this tag, and the listener is replaced on
        // every bind.
        viewHolder.chkSelected.setTag(position);

        viewHolder.chkSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int getPosition = (Integer) v.getTag();
                if (!result.get(getPosition).isSelect) {
                    // With maxSelect 3: at selected 2 a tap checks the box, raises the count to 3
                    // and reports the id; at selected 3 the tap is undone and the message is
                    // shown.
                    if (selected < maxSelect) {
                        viewHolder.chkSelected.setChecked(true);
                        result.get(getPosition).isSelect = true;
                        selected++;
                        ((NewVouchersFragment) fragment).voucherIds(result.get(getPosition)._id.$id);
                    } else {
                        viewHolder.chkSelected.setChecked(false);
                        result.get(getPosition).isSelect = false;
                        ((NewVouchersFragment) fragment).showMessage();
                    }
                } else {
                    // Unchecking lowers the count and reports the same id through voucherIds that
                    // checking did, so the fragment gets the id on both checking and unchecking.
                    selected--;
                    viewHolder.chkSelected.setChecked(false);
                    result.get(getPosition).isSelect = false;
                    ((NewVouchersFragment) fragment).voucherIds(result.get(getPosition)._id.$id);
                }
            }
        });
        // A recycled row's checkbox may still show the last item's state, so it is reset from this
        // item's flag on each bind.
        if (result.get(position).isSelect) {
            viewHolder.chkSelected.setChecked(true);
            result.get(position).isSelect = true;
        } else {
            viewHolder.chkSelected.setChecked(false);
            result.get(position).isSelect = false;
        }
        viewHolder.tv_brand.setText(model.brand_name);
        viewHolder.tv_offer.setText(model.deal_summary);
        // If decoding runs out of memory, a garbage collection is requested and the row is still
        // returned, without the new image.
        try {
            Picasso.with(activity).load(model.voucher_image).fit()
                    .placeholder(activity.getResources().getDrawable(R.drawable.placeholder))
                    .into(viewHolder.iv_brand, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        viewHolder.tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the voucher id under "id" and the brand name under
                // "name".
                Intent intent = new Intent(activity, BrandDetailActivity.class);
                intent.putExtra("id", model._id.$id);
                intent.putExtra("name", model.brand_name);
                activity.startActivity(intent);
            }
        });
        return rowView;
    }
}
