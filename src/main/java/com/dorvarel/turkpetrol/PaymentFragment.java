/*
 * Shows the user's fuel orders in two lists: a flat list of orders still awaiting payment and an
 * expandable history list where each order opens to a single detail row. onCreateView binds the
 * views into a ViewHolder and then calls LoadData, which both refresh icons also call. LoadData
 * shows a progress dialog and subscribes to the controller's order stream on the main thread. It
 * then splits the orders by State, rebuilds the shared hashMap of history children and installs
 * fresh adapters. GetStatusText turns a State code into a status string, and both adapters then
 * choose the amount colour by comparing that string with resource strings.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvarel.turkpetrol.api.CheckUserOrderResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.model.OrderDetails;
import com.dorvarel.turkpetrol.model.ParcalableOrderDetails;
import com.dorvarel.turkpetrol.utils.OneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class PaymentFragment extends Fragment {

    View view;
    ViewHolder v;

    UserController userController;
    ProgressDialog progress;
    TPConfig tpConfig;
    /**
     * Maps each history order to its child rows and is shared with ExpandListViewAdapter, which
     * looks children up with the same OrderDetails objects used as keys. If two orders compare
     * equal, the later put replaces the earlier list and both groups show the same child.
     */
    private HashMap<OrderDetails,List<OrderDetailItem>> hashMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_payment, container, false);

        userController = UserController.getInstance(getActivity().getApplicationContext());
        tpConfig = TPConfig.getInstance(getActivity().getApplicationContext());

        // InitViews must run before LoadData and before the listeners are attached, because both
        // the click wiring and the onNext callback read fields of v.
        InitViews(view);
        LoadData();

        // Each call builds a separate listener, and either icon reloads both lists, not only the
        // one it sits above.
        v.ImageViewRefreshHistory.setOnClickListener(RefresData());
        v.ImageViewRefreshWaiting.setOnClickListener(RefresData());


        return view;
    }

    private View.OnClickListener RefresData() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentFragment.this.LoadData();
            }
        };
    }


    private void LoadData() {
        // Every load replaces the progress field, so the dismiss calls in the callbacks act on
        // whichever dialog the field holds when they run.
        progress = ProgressDialog.show(getActivity(), null, getString(R.string.Loading), true);

        // observeOn moves delivery to the main thread so that onNext may touch views and adapters.
        // onError only closes the dialog, so after a failed load both lists keep the adapters from
        // the previous load.
        userController.getUserOrders().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<CheckUserOrderResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        PaymentFragment.this.progress.dismiss();
                    }

                    @Override
                    public void onNext(CheckUserOrderResponse checkUserOrderResponse) {
                        PaymentFragment.this.progress.dismiss();
                        List<OrderDetails> waitingOrders = new ArrayList<>();
                        List<OrderDetails> historyOrders = new ArrayList<>();

                        // States 0, 1, 2 and 5 are still waiting; everything else goes to history
                        for (OrderDetails order : checkUserOrderResponse.OrderList) {
                            // These four states are the same set that GetStatusText maps to
                            // PAYMENT_STATUS_1 and that the adapters treat as payable, so the
                            // three checks must stay in step.
                            if ((order.State == 0 || order.State == 1 || order.State == 2 || order.State == 5)) {
                                waitingOrders.add(order);
                            } else {
                                historyOrders.add(order);
                            }
                        }


                        // A new adapter is built on every load instead of updating the old one, so
                        // each refresh replaces the list contents entirely.
                        OrderAdapter adapterwaiting = new OrderAdapter(getActivity(), waitingOrders);
                        v.ListViewPaymentsActive.setAdapter(adapterwaiting);

                        // Clearing before refilling stops orders from an earlier load staying in
                        // the map, where they would add memory but never be shown.
                        hashMap.clear();

                        for(OrderDetails order : historyOrders)
                        {
                            OrderDetailItem orderDetailItem = new OrderDetailItem();
                            orderDetailItem.MaskedPan = order.MaskedPan;
                            orderDetailItem.MerchantName = order.MerchantName;
                            // Saving is the gap between the full and discounted amounts, for
                            // example 100 - 95 = 5. Point is fixed at 0, so every child row shows
                            // "0.0 Point / 0.00 TL".
                            orderDetailItem.Saving = order.getAmount() - order.getDiscountedAmount();
                            orderDetailItem.Point = 0;

                            List<OrderDetailItem> orderDetailItemList = new ArrayList<>();
                            orderDetailItemList.add(orderDetailItem);

                            hashMap.put(order,orderDetailItemList);
                        }

                        // The same hashMap instance is handed to the adapter, so the adapter reads
                        // whatever the map holds at the moment it draws a row.
                        ExpandListViewAdapter expandListViewAdapter = new ExpandListViewAdapter(getActivity(),historyOrders,hashMap);
                        v.ListViewOrder.setAdapter(expandListViewAdapter);
                        
                        // Returning false leaves the click unconsumed, so the ExpandableListView
                        // runs its default expand or collapse on the group.
                        v.ListViewOrder.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                return false;
                            }
                        });
                    }
                });

    }

    private void InitViews(View view) {
        v = new ViewHolder();

        v.ListViewPaymentsActive = (ListView) view.findViewById(R.id.ListViewPaymentsActive);
        v.ListViewOrder = (ExpandableListView) view.findViewById(R.id.ListViewOrder);

        v.ImageViewRefreshWaiting = (ImageView) view.findViewById(R.id.ImageViewRefreshWaiting);
        v.ImageViewRefreshHistory = (ImageView) view.findViewById(R.id.ImageViewRefreshHistory);

    }


    /**
     * Several states share one string. States 0, 1, 2 and 5 give PAYMENT_STATUS_1, 12 gives
     * PAYMENT_STATUS_3, 11 and 13 give PAYMENT_STATUS_6, and both 7 and any unlisted code such as
     * 15 give PAYMENT_STATUS_7. The adapters colour rows by these strings, so changing the mapping
     * changes the colours too.
     */
    private String GetStatusText(int State) {
        if (State == 0 || State == 1 || State == 2 || State == 5)
            return getString(R.string.PAYMENT_STATUS_1);
        else if (State == 4)
            return getString(R.string.PAYMENT_STATUS_2);
        else if (State == 14)
            return getString(R.string.PAYMENT_STATUS_4);
        else if (State == 10 || State == 12)
            return getString(R.string.PAYMENT_STATUS_3);
        else if (State == 6 || State == 8)
            return getString(R.string.PAYMENT_STATUS_5);
        else if (State == 11 || State == 13)
            return getString(R.string.PAYMENT_STATUS_6);
        else if (State == 7)
            return getString(R.string.PAYMENT_STATUS_7);
        else if (State == 3 || State == 9)
            return getString(R.string.PAYMENT_STATUS_8);
        else
            return getString(R.string.PAYMENT_STATUS_7);
    }


    /**
     * Holds the fragment-level views found once by InitViews, so that LoadData and the listeners
     * do not search the layout again.
     */
    private static class ViewHolder {
        ListView ListViewPaymentsActive;
        ExpandableListView ListViewOrder;
        ImageView ImageViewRefreshHistory;
        ImageView ImageViewRefreshWaiting;


        public ViewHolder() {}
    }


    /**
     * Renders the waiting orders. The resource id passed to the superclass is -1 because getView
     * inflates its own layout, and getView ignores convertView, so every row is inflated fresh.
     */
    private class OrderAdapter extends ArrayAdapter<OrderDetails> {
        private final Context context;
        private final List<OrderDetails> values;

        public OrderAdapter(Context context, List<OrderDetails> values) {
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listview_order, parent, false);

            final OrderDetails orderDetails = values.get(position);

            TextView TextViewPlate = (TextView) rowView.findViewById(R.id.TextViewPlate);
            TextView TextViewPrice = (TextView) rowView.findViewById(R.id.TextViewPrice);
            TextView TextViewQuantity = (TextView) rowView.findViewById(R.id.TextViewQuantity);
            TextView TextViewTransactionDate = (TextView) rowView.findViewById(R.id.TextViewTransactionDate);
            TextView TextViewAmount = (TextView) rowView.findViewById(R.id.TextViewAmount);
            TextView TextViewStatus = (TextView) rowView.findViewById(R.id.TextViewStatus);
            LinearLayout LineatLayoutActivePayment = (LinearLayout) rowView.findViewById(R.id.LineatLayoutActivePayment);
            Button btnPay = (Button) rowView.findViewById(R.id.BtnPay);


            TextViewPlate.setText(orderDetails.AssetIdentifier);
            // String.format uses the device's default locale, so the decimal separator shown
            // depends on the phone's settings.
            TextViewAmount.setText(String.format("%.2f", orderDetails.getTotal()) + " TL");
            // The date and time strings are joined before formatting, so OneUtils.getDateFormatted
            // receives one combined string.
            TextViewTransactionDate.setText(OneUtils.getDateFormatted(orderDetails.StartDate + orderDetails.StartTime));
            TextViewStatus.setText(GetStatusText(orderDetails.State));


            // Loyalty type 1 prices the order at the discounted unit price, and every other type
            // uses the product unit price. Quantity is total divided by that price, for example
            // 250 / 25.000 gives "10.00 lt".
            if (orderDetails.TypeOfLoyality == 1) {
                TextViewPrice.setText(String.format("%.3f", orderDetails.getDiscountedUnitPrice()) + " TL");
                TextViewQuantity.setText(String.format("%.2f", orderDetails.getTotal() / orderDetails.getDiscountedUnitPrice()) + " lt");
            } else {
                TextViewPrice.setText(String.format("%.3f", orderDetails.getProductUnitPrice()) + " TL");
                TextViewQuantity.setText(String.format("%.2f", orderDetails.getTotal() / orderDetails.getProductUnitPrice()) + " lt");
            }


            // The colour is picked by comparing the status text just set with resource strings, so
            // it follows GetStatusText: states 11 and 13 take the history colour, 7 and unknown
            // states turn red, and the rest are grey.
            if ((TextViewStatus.getText().toString().equals(getString(R.string.PAYMENT_STATUS_6)))) {
                TextViewAmount.setTextColor(ContextCompat.getColor(context, R.color.colorViewBackOrderHistory));
            } else if ((TextViewStatus.getText().toString().equals(getString(R.string.PAYMENT_STATUS_7)))) {
                TextViewAmount.setTextColor(ContextCompat.getColor(context, R.color.colorPaymentRed));
            } else {
                TextViewAmount.setTextColor(Color.GRAY);
            }

            // Payable rows show the Pay button and hide the date. INVISIBLE keeps the date's
            // space, so the row height is unchanged. Other rows leave the button at its layout
            // default visibility.
            if ((orderDetails.State == 0 || orderDetails.State == 1 || orderDetails.State == 2 || orderDetails.State == 5))
            {
                btnPay.setVisibility(View.VISIBLE);
                TextViewTransactionDate.setVisibility(View.INVISIBLE);
                LineatLayoutActivePayment.setBackgroundColor(ContextCompat.getColor(context, R.color.colorViewBackOrderActive));

                btnPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the captured order's fields into a parcelable so that PayFragment
                        // can receive them as arguments.
                        ParcalableOrderDetails parcalableOrderDetails =
                                new ParcalableOrderDetails(orderDetails.MerchantCode,
                                        orderDetails.MerchantName, orderDetails.ProductName,
                                        orderDetails.OrderId, orderDetails.Amount,
                                        orderDetails.CurrencyCode,
                                        orderDetails.StartDate, orderDetails.StartTime,
                                        orderDetails.AssetIdentifier, orderDetails.State,
                                        orderDetails.DiscountedUnitPrice, orderDetails.ProductUnitPrice,
                                        orderDetails.RedemptionPoints, orderDetails.TypeOfLoyality
                                );
                        // The cast requires the host activity to be a PaymentActivity; any other
                        // host throws ClassCastException when Pay is tapped.
                        PayFragment payFragment = PayFragment.newInstance(parcalableOrderDetails);
                        ((PaymentActivity) getActivity()).openFragment(payFragment, "aaa", context.getString(R.string.payment_confirmation));
                    }
                });

            } else {
                TextViewTransactionDate.setVisibility(View.VISIBLE);
                LineatLayoutActivePayment.setBackgroundColor(ContextCompat.getColor(context, R.color.colorViewBackOrderHistory));
            }
            // The order is stored as a tag keyed by the layout id, so code holding the row view
            // can recover which order it shows.
            rowView.setTag(R.layout.listview_order, values.get(position));
            return rowView;
        }

        @Override
        public int getCount() {
            return values.size();
        }
    }


    /**
     * Adapter for the history list. Groups are the orders in list_parent, and children come from
     * list_child keyed by the same order objects.
     */
    public class ExpandListViewAdapter extends BaseExpandableListAdapter
    {
        public Context context;
        public LayoutInflater inflater;
        public List<OrderDetails> list_parent;
        public HashMap<OrderDetails,List<OrderDetailItem>> list_child;

        public ExpandListViewAdapter(Context context,List<OrderDetails> list_parent,HashMap<OrderDetails,List<OrderDetailItem>> list_child)
        {
            this.context = context;
            this.list_parent = list_parent;
            this.list_child = list_child;
        }

        @Override
        public int getGroupCount()
        {
            return list_parent.size();
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            // Every group order must have an entry in list_child, or get returns null and size
            // throws. LoadData adds one entry per history order, so each group has exactly one
            // child.
            return list_child.get(list_parent.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return list_parent.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return list_child.get(list_parent.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions serve as ids, which is consistent with hasStableIds returning false, since
            // the ids change whenever the list is rebuilt.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return  childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

            // Recycled views are reused, and a new view is inflated only when none is passed in.
            // The null parent means layout parameters from the XML root are not applied.
            if(view == null)
            {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.elistview_order_header, null);
            }

            OrderDetails orderDetails = (OrderDetails) getGroup(groupPosition);

            TextView TextViewPlate = (TextView) view.findViewById(R.id.TextViewPlate);
            TextView TextViewPrice = (TextView) view.findViewById(R.id.TextViewPrice);
            TextView TextViewQuantity = (TextView) view.findViewById(R.id.TextViewQuantity);
            TextView TextViewTransactionDate = (TextView) view.findViewById(R.id.TextViewTransactionDate);
            TextView TextViewTransactionTime = (TextView) view.findViewById(R.id.TextViewTransactionTime);
            TextView TextViewAmount = (TextView) view.findViewById(R.id.TextViewAmount);
            TextView TextViewStatus = (TextView) view.findViewById(R.id.TextViewStatus);
            ImageView ImageViewStatus = (ImageView) view.findViewById(R.id.ImageViewStatus);
            LinearLayout LineatLayoutActivePayment = (LinearLayout) view.findViewById(R.id.LineatLayoutActivePayment);


            TextViewPlate.setText(orderDetails.AssetIdentifier);
            TextViewAmount.setText(String.format("%.2f", orderDetails.getTotal()) + " TL");
            TextViewTransactionDate.setText(OneUtils.getOnlyDateFormatted(orderDetails.StartDate));
            // StartTime is read as HHmm and must have at least four characters, for example "1435"
            // becomes "14:35". A shorter value throws StringIndexOutOfBoundsException.
            TextViewTransactionTime.setText(orderDetails.StartTime.substring(0,2) + ":" + orderDetails.StartTime.substring(2,4));
            TextViewStatus.setText(GetStatusText(orderDetails.State));

            // Uses the same unit-price and quantity rule as OrderAdapter, so the two lists show
            // matching figures for an order.
            if (orderDetails.TypeOfLoyality == 1) {
                TextViewPrice.setText(String.format("%.3f", orderDetails.getDiscountedUnitPrice()) + " TL");
                TextViewQuantity.setText(String.format("%.2f", orderDetails.getTotal() / orderDetails.getDiscountedUnitPrice()) + " lt");
            } else {
                TextViewPrice.setText(String.format("%.3f", orderDetails.getProductUnitPrice()) + " TL");
                TextViewQuantity.setText(String.format("%.2f", orderDetails.getTotal() / orderDetails.getProductUnitPrice()) + " lt");
            }

            if ((TextViewStatus.getText().toString().equals(getString(R.string.PAYMENT_STATUS_6)))) {
                TextViewAmount.setTextColor(ContextCompat.getColor(context, R.color.colorViewBackOrderHistory));
            } else if ((TextViewStatus.getText().toString().equals(getString(R.string.PAYMENT_STATUS_7)))) {
                TextViewAmount.setTextColor(ContextCompat.getColor(context, R.color.colorPaymentRed));
            } else {
                TextViewAmount.setTextColor(Color.GRAY);
            }


            // LoadData keeps states 0, 1, 2 and 5 out of the history list, so only the else branch
            // runs for rows it builds. The first branch applies only if this adapter is given
            // waiting orders.
            if ((orderDetails.State == 0 || orderDetails.State == 1 || orderDetails.State == 2 || orderDetails.State == 5)) {
                // Each branch sets the visibility and colour of both views explicitly, which
                // matters here because recycled views otherwise keep the settings from a previous
                // order.
                ImageViewStatus.setVisibility(View.GONE);
                TextViewTransactionDate.setVisibility(View.INVISIBLE);
                LineatLayoutActivePayment.setBackgroundColor(ContextCompat.getColor(context, R.color.colorViewBackOrderActive));
            } else {
                ImageViewStatus.setVisibility(View.VISIBLE);
                TextViewTransactionDate.setVisibility(View.VISIBLE);
                LineatLayoutActivePayment.setBackgroundColor(ContextCompat.getColor(context, R.color.colorViewBackOrderHistory));
            }

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

            if(view == null)
            {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.elistview_order_item, null);
            }

            OrderDetailItem childClassItem = (OrderDetailItem) getChild(groupPosition,childPosition);

            TextView TextViewMerchantName = (TextView) view.findViewById(R.id.TextViewMerchantName);
            TextView TextViewPoints = (TextView) view.findViewById(R.id.TextViewPoints);
            TextView TextViewSaving = (TextView) view.findViewById(R.id.TextViewSaving);
            TextView TextViewCreditCardUsed = (TextView) view.findViewById(R.id.TextViewCreditCardUsed);

            TextViewMerchantName.setText(childClassItem.MerchantName);
            // Points are converted to TL at 100 to 1, for example 250 points shows "250.0 Point /
            // 2.50 TL". Point is a float, so the division keeps fractions.
            TextViewPoints.setText(String.format("%.1f %s / %.2f TL", childClassItem.Point,"Point",childClassItem.Point / 100));
            // The absolute value shows a positive saving even when the discounted amount exceeds
            // the full amount, for example 95 - 100 = -5 still shows "5.00 TL".
            TextViewSaving.setText(String.format("%.2f TL",Math.abs(childClassItem.Saving)));
            TextViewCreditCardUsed.setText(childClassItem.MaskedPan);

            return view;
        }
    }


    /**
     * One detail row under a history order, filled in LoadData from that order's fields and read
     * only by getChildView.
     */
    private class OrderDetailItem
    {
        public String MerchantName;
        public float Saving;
        public float Point;
        public String MaskedPan;
    }
}
