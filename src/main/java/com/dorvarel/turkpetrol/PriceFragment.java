/*
 * Shows, in a dialog, the recommended product prices for a city and town under a merchant name.
 * onCreateView reads CityCode, TownCode and MerchanetName from the arguments and subscribes to
 * UserController.getRecommendedPrices. On the main thread it fills the list with PriceAdapter,
 * which formats each price as TL. The subscription is kept so onDestroyView can cancel it.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.model.RecommendedPrice;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PriceFragment extends DialogFragment {

    private UserController userController;
    private String cityCode,townCode;
    private TextView TextViewMerchantName;
    private ProgressDialog progress;
    /**
     * Held so onDestroyView can cancel a price request that has not yet returned.
     */
    private Subscription subscription;
    private ListView ListViewPrices;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stationprice, container, false);
        // Removes the dialog's title bar; requestFeature has to run before the dialog's content is
        // set, which is still the case inside onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        userController = UserController.getInstance(getActivity());
        // The arguments must contain these keys, and each value is trimmed before it is used.
        cityCode = getArguments().getString("CityCode").trim();
        townCode = getArguments().getString("TownCode").trim();
        ListViewPrices=(ListView)rootView.findViewById(R.id.ListViewPrices);
        TextViewMerchantName=(TextView)rootView.findViewById(R.id.TextViewMerchantName);
        TextViewMerchantName.setText(getArguments().getString("MerchanetName").trim());
        subscription = userController.getRecommendedPrices(cityCode, townCode).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<RecommendedPrice>>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onNext(List<RecommendedPrice> recommendedPrices) {
                        PriceAdapter adapter = new PriceAdapter(getActivity(), recommendedPrices);
                        ListViewPrices.setAdapter(adapter);
                    }
                });
        return rootView;
    }

    private class PriceAdapter extends ArrayAdapter<RecommendedPrice> {
        private final Context context;
        private final List<RecommendedPrice> values;

        public PriceAdapter(Context context, List<RecommendedPrice> values) {
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listview_stationprice, parent, false);
            TextView TextViewProduct = (TextView) rowView.findViewById(R.id.TextViewProduct);
            TextViewProduct.setText(values.get(position).ProductName);
            TextView TextViewPrice = (TextView) rowView.findViewById(R.id.TextViewPrice);
            // The stored price is divided by 1000 and shown with three decimals, so 5430 becomes
            // "5.430 TL" in a locale that uses a dot as the decimal separator.
            TextViewPrice.setText(String.format("%2.3f", Float.valueOf(values.get(position).RecommendedPrice)/1000)+" TL");
            // Attaches the row's RecommendedPrice to the view under the layout id as the tag key.
            rowView.setTag(R.layout.listview_stationprice, values.get(position));
            return rowView;
        }

        @Override
        public int getCount() {
            return values.size();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps onNext from setting an adapter on a list whose view has already
        // been destroyed.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroyView();
    }
}
