/*
 * Builds one payment-mode Product per group in packResponseModel.groupPack, taking each one's
 * description, title and isJunotelUser from the group's first record, and shows them through
 * AbroadListAdapter. Continue routes through SelectPackActivity.switchFragment. It goes to 4 when
 * the selected product's isJunotelUser is not "1". Otherwise it gathers every record of every
 * group, except those whose charge code matches AppConstants.googlePackId, into record, gives that
 * list to the activity and switches to 7. This class never assigns selectPayment, so it must be
 * set before Continue is tapped, and the hosting activity must be a SelectPackActivity.
 */
package com.lorrilix.nexgtv.payment.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.models.PackModel;
import com.lorrilix.nexgtv.models.PackResponseModel;
import com.lorrilix.nexgtv.models.Product;
import com.lorrilix.nexgtv.payment.SelectPackActivity;
import com.lorrilix.nexgtv.payment.adapter.AbroadListAdapter;
import com.lorrilix.nexgtv.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class AbroadPaymentOption extends Fragment {

    // Variable declaration
    public List<PackModel> record = new ArrayList<>();
    PackResponseModel packResponseModel;
    public Product selectPayment;
    private Activity activity;
    private View rootView;
    private Context context;
    private ListView mListView;
    private Button btn_continue;
    private ArrayList<Product> productList = new ArrayList<>();

    /**
     * Leaves context and packResponseModel null, and onCreateView reads
     * packResponseModel.groupPack, so the view needs the values set by the two-argument
     * constructor.
     */
    public AbroadPaymentOption() {
    }

    /*Constructor*/
    public AbroadPaymentOption(Context context, PackResponseModel packResponseModel) {
        this.context = context;
        this.packResponseModel = packResponseModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.payment_google_option, container, false);
        activity = getActivity();
        mListView = rootView.findViewById(R.id.lv_payment_option);
        btn_continue = rootView.findViewById(R.id.btn_continue);
        btn_continue.setText("Continue");

        // Clearing first stops a re-created view from appending a second copy of every group.
        productList.clear();
        // Each group must have at least one record, because only record.get(0) of each group
        // supplies the row's fields.
        for (int i = 0; i < packResponseModel.groupPack.size(); i++) {
            Product product = new Product();
            /*Get payment mode description*/
            product.setDescription(packResponseModel.groupPack.get(i).record.get(0).GROUP_DESCRIPTION);
            /*Get payment mode title*/
            product.setTitle(packResponseModel.groupPack.get(i).record.get(0).PCH_PUR_MODE_DESC);
            /*Get isJunotelUser key*/
            product.setIsJunotelUser(packResponseModel.groupPack.get(i).record.get(0).isJunotelUser);
            productList.add(product);
        }

        /*Set payment options in list*/
        mListView.setAdapter(new AbroadListAdapter(context, this, productList));
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The check ignores case and treats anything other than "1" as a non-Junotel user,
                // so an empty string also goes to fragment 4.
                if (!selectPayment.getIsJunotelUser().equalsIgnoreCase("1")) {
                    ((SelectPackActivity) activity).switchFragment(4);
                } else {
                    ((SelectPackActivity) activity).record.clear();
                    // Flattens all groups into one list. For example, groups holding 2 and 3
                    // records, one of which has the Google charge code, yield 4 packs.
                    for (int i = 0; i < packResponseModel.groupPack.size(); i++) {
                        for (int j = 0; j < packResponseModel.groupPack.get(i).record.size(); j++) {
                            /*Skip the google pack*/
                            if (!packResponseModel.groupPack.get(i).record.get(j).PM_CHARGECODE.equalsIgnoreCase(AppConstants.googlePackId)) {
                                record.add(packResponseModel.groupPack.get(i).record.get(j));
                            }
                        }
                    }
                    ((SelectPackActivity) activity).record = record;
                    /*Hand the collected packs to the activity and switch fragment*/
                    ((SelectPackActivity) activity).switchFragment(7);

                }

            }
        });

        return rootView;
    }
}
