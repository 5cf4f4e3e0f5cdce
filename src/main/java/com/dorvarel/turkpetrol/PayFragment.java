/*
 * Shows a fuel payment screen for one order and carries it through to a card purchase. onCreate
 * reads the order from the fragment arguments, onCreateView builds the price, loyalty and amount
 * views, and onResume starts a chain in which LoadAssets finds the order's plate and LoadCards
 * picks that plate's default card, enabling the pay button only when that card is found. Pressing
 * pay runs InitPayment, which checks the points entry and opens a mobile payment; DoPayment then
 * hands the returned token to the payment runner, and CloseMobilePayment reports success. The
 * fields OrderDetails, actifPlate, selectedCard and the view holder v carry state between these
 * asynchronous steps.
 */
package com.dorvarel.turkpetrol;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelriren.c4netLib.C4netRunner;
import com.pelriren.c4netLib.c4net.IC4netAction;
import com.pelriren.c4netLib.c4net.IC4netGetCardsResponse;
import com.pelriren.c4netLib.pelriren.db.Utils;
import com.pelriren.c4netLib.common.C4netErrorCode;
import com.pelriren.c4netLib.common.C4netResponse;
import com.pelriren.c4netLib.common.Card;
import com.dorvarel.turkpetrol.api.Asset;
import com.dorvarel.turkpetrol.api.GetAssetsResponse;
import com.dorvarel.turkpetrol.api.GetTokenResponse;
import com.dorvarel.turkpetrol.api.InitMobilePaymentResponse;
import com.dorvarel.turkpetrol.api.OneResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.exceptionClass.OneRequestException;
import com.dorvarel.turkpetrol.model.ParcalableOrderDetails;
import com.dorvarel.turkpetrol.utils.OneUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Fragment hosted by PaymentActivity; every exit path casts getActivity() to that class to call
 * goToPreviousFragment.
 */
public class PayFragment extends Fragment {
    private View view;
    /**
     * Holds all looked-up views; it is created in InitViews, so nothing may touch v before
     * InitViews runs in onCreateView.
     */
    private ViewHolder v;
    /**
     * Order being paid, read from the arguments in onCreate; CalculatePrice overwrites its Amount
     * when the user picks a spinner value.
     */
    private ParcalableOrderDetails OrderDetails;
    /**
     * Mirrors the discount toggle through its listener so CalculatePrice knows which unit price to
     * show without querying the view.
     */
    private boolean isDiscountSelected = false;
    /**
     * Set by LoadAssets to the asset matching the order's plate, or null when none matches;
     * LoadCards and the card-selection click handlers read it.
     */
    private Plate actifPlate;
    /**
     * Set by LoadCards to the card whose token equals the plate's default card token; InitPayment
     * and CloseMobilePayment read its name and masked PAN.
     */
    private Card selectedCard;
    C4netRunner paymentRunner;
    UserController userController;
    TPConfig tpConfig;
    /**
     * Bundle key shared by newInstance and onCreate; both must use the same key for the order to
     * reach the fragment.
     */
    private static final String TAG_ORDERDETAILS = "OrderDetails";

    /**
     * Plain holder for the views of fragment_pay, filled once per view creation so handlers can
     * reach them without repeated lookups.
     */
    private static class ViewHolder {
        Spinner spinnerDefaultAmount;
        ToggleButton ToogleButoonDiscount, ToogleButoonPoint;
        TextView TextViewPlate, TextViewTotalAmount, TextViewUnitPrice, TextViewQuantity, EditTextPoint, TextViewCardName,
                TextViewCardNo, TextViewUnitPriceNormal, TextViewQuantityNormal, TextViewMerchantName;
        LinearLayout LinearLayoutSelectCard;
        ImageView ImageViewCard, ImageViewSelectCard, ImageViewInfoCard;
        Button BtnDeletePayment, BtnDoPay;
    }

    /**
     * Subset of an asset copied in LoadAssets, kept so the click handlers and LoadCards can use it
     * after the response is gone.
     */
    private class Plate {
        String Identifier;
        String AssetToken;
        String DefaultCardToken;
    }

    /**
     * Puts the order into the arguments bundle rather than a field, so the framework restores it
     * along with the fragment when it is recreated.
     */
    public static PayFragment newInstance(ParcalableOrderDetails OrderDetails) {
        PayFragment fragment = new PayFragment();
        Bundle args = new Bundle();
        args.putParcelable(TAG_ORDERDETAILS, OrderDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fragment built through newInstance carries the order; without arguments
        // OrderDetails stays null.
        if (getArguments() != null) {
            OrderDetails = getArguments().getParcelable(TAG_ORDERDETAILS);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters below: InitViews must create v before FillSpinner and the setText calls,
        // and tpConfig must exist before FillSpinner reads the default amount.
        view = inflater.inflate(R.layout.fragment_pay, container, false);
        userController = UserController.getInstance(getActivity().getApplicationContext());
        tpConfig = TPConfig.getInstance(getActivity().getApplicationContext());
        // The runner is built per view creation and pointed at the configured payment URL before
        // LoadCards or DoPayment use it.
        paymentRunner = new C4netRunner(getActivity().getApplicationContext());
        paymentRunner.setUrl(tpConfig.getPaymentUrl());
        InitViews(view);
        FillSpinner();
        v.TextViewPlate.setText(OrderDetails.AssetIdentifier);
        v.TextViewMerchantName.setText(OrderDetails.MerchantName);
        // The total is shown with two decimals plus the currency suffix; CalculatePrice rewrites
        // the same field when the spinner changes.
        v.TextViewTotalAmount.setText(String.format("%.2f", OrderDetails.getAmount()) + " TL");
        v.EditTextPoint.setText(String.format("%.2f", OrderDetails.getPoints()));
        // Registered before the loyalty switch below so that its setChecked calls run this
        // listener and set isDiscountSelected.
        v.ToogleButoonDiscount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isDiscountSelected = isChecked;
                // With discount on, the main fields show the discounted unit price and the litres
                // it buys, and the normal price and litres appear struck through; e.g. 200 TL at
                // 40.000 gives 5.00 lt.
                if (isChecked) {
                    v.TextViewUnitPrice.setText(String.format("%.3f TL", OrderDetails.getDiscountedUnitPrice()));
                    v.TextViewQuantity.setText(String.format("%.2f", OrderDetails.getAmount() / OrderDetails.getDiscountedUnitPrice()) + " lt");
                    v.TextViewUnitPriceNormal.setVisibility(View.VISIBLE);
                    v.TextViewQuantityNormal.setVisibility(View.VISIBLE);
                    v.TextViewUnitPriceNormal.setText(String.format("%.3f", OrderDetails.getProductUnitPrice()));
                    v.TextViewQuantityNormal.setText(String.format("%.2f", OrderDetails.getAmount() / OrderDetails.getProductUnitPrice()));
                    v.TextViewUnitPriceNormal.setPaintFlags(v.TextViewQuantity.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    v.TextViewQuantityNormal.setPaintFlags(v.TextViewQuantity.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // Discount and points exclude each other: turning discount on clears the point
                    // toggle, but only when that toggle is enabled.
                    if (v.ToogleButoonPoint.isEnabled())
                        v.ToogleButoonPoint.setChecked(false);
                } else {
                    v.TextViewUnitPrice.setText(String.format("%.3f TL", OrderDetails.getProductUnitPrice()));
                    v.TextViewQuantity.setText(String.format("%.2f", OrderDetails.getAmount() / OrderDetails.getProductUnitPrice()) + " lt");
                    v.TextViewUnitPriceNormal.setVisibility(View.GONE);
                    v.TextViewQuantityNormal.setVisibility(View.GONE);
                }
            }
        });
        // Shows the points entry only while the point toggle is on, and turning points on clears
        // the discount toggle when it is enabled.
        v.ToogleButoonPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    v.EditTextPoint.setVisibility(View.VISIBLE);
                    if (v.ToogleButoonDiscount.isEnabled())
                        v.ToogleButoonDiscount.setChecked(false);
                } else {
                    v.EditTextPoint.setVisibility(View.INVISIBLE);
                }
            }
        });

        // TypeOfLoyality picks which of discount and points the user may use; values outside 0 to
        // 3 leave the toggles as the layout defines them.
        switch (OrderDetails.TypeOfLoyality) {
            case 0://İskonto yoksa puan yok demektir
                v.ToogleButoonDiscount.setChecked(false);
                v.ToogleButoonDiscount.setEnabled(false);
                v.ToogleButoonPoint.setChecked(false);
                v.ToogleButoonPoint.setEnabled(false);
                v.EditTextPoint.setVisibility(View.INVISIBLE);
                v.EditTextPoint.setEnabled(false);
                break;
            case 1://puan yok iskonto var
                v.ToogleButoonDiscount.setChecked(true);
                v.ToogleButoonPoint.setEnabled(true);
                v.ToogleButoonPoint.setChecked(false);
                v.ToogleButoonPoint.setEnabled(false);
                v.EditTextPoint.setEnabled(false);
                v.EditTextPoint.setVisibility(View.INVISIBLE);
                break;
            case 2://puan var iskonto yok
                v.ToogleButoonDiscount.setChecked(false);
                v.ToogleButoonDiscount.setEnabled(false);
                v.ToogleButoonPoint.setChecked(true);
                v.ToogleButoonPoint.setEnabled(true);
                v.EditTextPoint.setEnabled(true);
                v.EditTextPoint.setVisibility(View.VISIBLE);
                break;
            case 3://puan  ve iskonto var
                v.ToogleButoonDiscount.setChecked(true);
                v.ToogleButoonPoint.setEnabled(true);
                v.ToogleButoonPoint.setChecked(false);
                v.ToogleButoonPoint.setEnabled(true);
                v.EditTextPoint.setEnabled(true);
                v.EditTextPoint.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        // Repaints prices from the final toggle state, because setChecked on a toggle already in
        // that state does not fire its listener, as with discount staying off in cases 0 and 2.
        if (v.ToogleButoonDiscount.isEnabled() && v.ToogleButoonDiscount.isChecked()) {
            v.TextViewUnitPrice.setText(String.format("%.3f TL", OrderDetails.getDiscountedUnitPrice()));
            v.TextViewQuantity.setText(String.format("%.2f", OrderDetails.getAmount() / OrderDetails.getDiscountedUnitPrice()) + " lt");
            v.TextViewUnitPriceNormal.setVisibility(View.VISIBLE);
            v.TextViewQuantityNormal.setVisibility(View.VISIBLE);
            v.TextViewUnitPriceNormal.setText(String.format("%.3f TL", OrderDetails.getProductUnitPrice()));
            v.TextViewQuantityNormal.setText(String.format("%.2f", OrderDetails.getAmount() / OrderDetails.getProductUnitPrice()));
            v.TextViewUnitPriceNormal.setPaintFlags(v.TextViewQuantity.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            v.TextViewQuantityNormal.setPaintFlags(v.TextViewQuantity.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            v.TextViewUnitPrice.setText(String.format("%.3f TL", OrderDetails.getProductUnitPrice()));
            v.TextViewQuantity.setText(String.format("%.2f", OrderDetails.getAmount() / OrderDetails.getProductUnitPrice()) + " lt");
            v.TextViewUnitPriceNormal.setVisibility(View.GONE);
            v.TextViewQuantityNormal.setVisibility(View.GONE);
        }
        // CancelPayment runs here, not on click, so its merchant code and client ID settings take
        // effect as soon as the view is built.
        v.BtnDeletePayment.setOnClickListener(CancelPayment());
        v.BtnDoPay.setOnClickListener(DoPaymentButtonClick());
        // Asked after the view is set up, so declining can leave the screen straight away through
        // the host activity.
        AskForMobilePayment();
        return view;
    }


    /**
     * Only shown while the config flag reports that mobile payment has not been turned on; this
     * method never changes that flag.
     */
    private void AskForMobilePayment() {
        if (!tpConfig.getMobilepaymnet()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.will_you_us_mobile_payment));
            // Yes simply dismisses the dialog and leaves the user on the payment screen.
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            // No leaves the screen through the host activity without cancelling the order.
            builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((PaymentActivity) getActivity()).goToPreviousFragment();
                        }
                    });
            builder.show();
        }
    }


    /**
     * Loading assets here rather than once means returning from PlateEditActivity, which the
     * card-selection views open, picks up a changed default card.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoadAssets();
    }

    /**
     * Finds the asset whose identifier type is "1" and whose identifier equals the order's plate,
     * then either disables payment or goes on to LoadCards; errors from getAssets are ignored.
     */
    private void LoadAssets() {
        userController.getAssets()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetAssetsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(GetAssetsResponse getAssetsResponse) {
                        // Cleared first so a reload that no longer finds the plate falls into the
                        // disabled branch below instead of keeping an old match.
                        actifPlate = null;
                        for (Asset asset : getAssetsResponse.AssetList) {
                            if (asset.IdentifierType.equals("1") && asset.Identifier.equals(OrderDetails.AssetIdentifier)) {
                                actifPlate = new Plate();
                                actifPlate.AssetToken = asset.AssetToken;
                                actifPlate.Identifier = asset.Identifier;
                                actifPlate.DefaultCardToken = asset.DefaultCardToken;
                                // Both the card image and the card row open PlateEditActivity for
                                // this plate, passing its number, asset token and default card
                                // token.
                                v.ImageViewSelectCard.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), PlateEditActivity.class);
                                        intent.putExtra("PlateNo", actifPlate.Identifier);
                                        intent.putExtra("AssetToken", actifPlate.AssetToken);
                                        intent.putExtra("DefaultCardToken", actifPlate.DefaultCardToken);
                                        startActivity(intent);
                                    }
                                });
                                v.LinearLayoutSelectCard.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), PlateEditActivity.class);
                                        intent.putExtra("PlateNo", actifPlate.Identifier);
                                        intent.putExtra("AssetToken", actifPlate.AssetToken);
                                        intent.putExtra("DefaultCardToken", actifPlate.DefaultCardToken);
                                        startActivity(intent);
                                    }
                                });
                                // The first matching asset wins; later assets with the same
                                // identifier are not looked at.
                                break;
                            }
                        }
                        // Without a matched plate or with an empty default card token the user has
                        // no card to pay with, so the pay button is disabled and a prompt replaces
                        // the card details.
                        if (actifPlate == null || actifPlate.DefaultCardToken.equals("") ) {
                            v.TextViewCardName.setText("Ödeme Sırasında seç");
                            v.ImageViewCard.setVisibility(View.INVISIBLE);
                            v.TextViewCardNo.setText("");
                            v.BtnDoPay.setEnabled(false);
                        } else {
                            // The plate identifier is shown until LoadCards replaces it with the
                            // name of the matching card.
                            v.TextViewCardName.setText(actifPlate.Identifier);
                            v.ImageViewCard.setVisibility(View.VISIBLE);
                            LoadCards();
                        }
                    }
                });
    }

    /**
     * Fetches a token from the user controller, then asks the payment runner for the user's cards
     * and selects the one matching actifPlate's default card token.
     */
    private void LoadCards() {
        Utils.setClientID("CLIENT_ID_PLACEHOLDER");
        userController.getToken()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetTokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A token failure is reported as having no card, the same message the user
                        // sees when nothing can be listed.
                        showMessage(getString(R.string.NoCard));
                    }

                    @Override
                    public void onNext(GetTokenResponse getTokenResponse) {
                        // The card callback is handled only while the fragment is still attached,
                        // and its work is posted to the UI thread because it touches views.
                        paymentRunner.GetCards("", getTokenResponse.Token, new IC4netGetCardsResponse() {
                            @Override
                            public void onCardsFetched(Object sender, final List<Card> cards, final String resultCode) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (cards != null  ) {
                                                // A list returned with an internet connection error
                                                // code is ignored, leaving the button and card
                                                // details as LoadAssets set them.
                                                if(!resultCode.equals(C4netErrorCode.E_INTERNET_CONNECTION)) {
                                                    // Reset before the search so that a reload whose
                                                    // list lacks the default card disables payment
                                                    // instead of keeping an old card.
                                                    selectedCard = null;
                                                    for (Card card : cards) {
                                                        if (card.getCardToken().equals(actifPlate.DefaultCardToken)) {
                                                            selectedCard = card;
                                                            v.BtnDoPay.setEnabled(true);
                                                            v.TextViewCardName.setText(card.getCardName());
                                                            v.TextViewCardNo.setText(card.getMaskedPan());

                                                            // The first digit of the card number picks the brand
                                                            // image: 4 shows the Visa drawable and 5 the
                                                            // Mastercard one; any other digit keeps the current
                                                            // image.
                                                            if (card.getCardNo().substring(0, 1).equals("4")) {
                                                                v.ImageViewCard.setImageDrawable(getResources().getDrawable(R.drawable.visa));
                                                            }
                                                            if (card.getCardNo().substring(0, 1).equals("5")) {
                                                                v.ImageViewCard.setImageDrawable(getResources().getDrawable(R.drawable.mastercard));
                                                            }
                                                        }
                                                    }
                                                    // The pay button stays enabled only when a card was
                                                    // matched; InitPayment and CloseMobilePayment rely
                                                    // on selectedCard being set.
                                                    if (selectedCard == null)
                                                        v.BtnDoPay.setEnabled(false);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Builds the amount choices for the spinner from the order amount, rounding up to the next
     * multiple of 50 and then stepping by 50 up to 500.
     */
    private void FillSpinner() {
        ArrayList<Integer> arrayListInteger;
        arrayListInteger = new ArrayList<Integer>();

        // The amount is truncated to whole units; when it is zero the plate's configured default
        // amount is used, which must be a decimal integer string or Integer.valueOf throws.
        int TotalAmount = (int) OrderDetails.getAmount();
        if (TotalAmount == 0)
            TotalAmount = Integer.valueOf(tpConfig.getPlateDefaultAmount(OrderDetails.AssetIdentifier));


        if (TotalAmount > 0) {
            arrayListInteger.add(TotalAmount);
            int sum = 0;
            // Above 50 the next step is the next multiple of 50, e.g. 73 gives x = 27 and adds
            // 100; an exact multiple moves a full step, so 100 adds 150.
            if (TotalAmount > 50) {
                int x = 50 - TotalAmount % 50;
                arrayListInteger.add(TotalAmount + x);
                sum = TotalAmount + x;
            } else if (TotalAmount <= 20) {
                arrayListInteger.add(20);
                arrayListInteger.add(30);
            } else if (TotalAmount <= 30)
                arrayListInteger.add(30);


            // Adds steps of 50 after sum until 500 is reached, e.g. sum 100 adds 150, 200 and so
            // on up to 500; with sum 0 it adds 50 to 500.
            for (int i = sum; i < 500; ) {
                i += 50;
                arrayListInteger.add(i);
            }
        } else {
            // With no usable amount the list starts at 20 and 30 and then 50 to 500.
            arrayListInteger.add(20);
            arrayListInteger.add(30);
            int sum = 0;
            for (int i = sum; i < 500; ) {
                i += 50;
                arrayListInteger.add(i);
            }
        }
        ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_item, arrayListInteger);
        v.spinnerDefaultAmount.setAdapter(dataAdapter);
        v.spinnerDefaultAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // The selected item is an Integer shown as text, so parsing its string returns the
                // same value passed to CalculatePrice.
                int Price = Integer.valueOf(v.spinnerDefaultAmount.getSelectedItem().toString());
                CalculatePrice(Price);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Stores the chosen amount into the order and redraws the total and price lines the same way
     * the discount listener does, using isDiscountSelected to choose the unit price.
     */
    private void CalculatePrice(int Price) {
        // Stored as Price times 100; the displayed total is whatever getAmount derives from this
        // field.
        OrderDetails.Amount = Price * 100.0f;
        v.TextViewTotalAmount.setText(String.format("%.2f", OrderDetails.getAmount()) + " TL");

        if (isDiscountSelected) {
            v.TextViewUnitPrice.setText(String.format("%.3f TL", OrderDetails.getDiscountedUnitPrice()));
            v.TextViewQuantity.setText(String.format("%.2f", OrderDetails.getAmount() / OrderDetails.getDiscountedUnitPrice()) + " lt");
            v.TextViewUnitPriceNormal.setVisibility(View.VISIBLE);
            v.TextViewQuantityNormal.setVisibility(View.VISIBLE);
            v.TextViewUnitPriceNormal.setText(String.format("%.3f", OrderDetails.getProductUnitPrice()));
            v.TextViewQuantityNormal.setText(String.format("%.2f", OrderDetails.getAmount() / OrderDetails.getProductUnitPrice()));
            v.TextViewUnitPriceNormal.setPaintFlags(v.TextViewQuantity.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            v.TextViewQuantityNormal.setPaintFlags(v.TextViewQuantity.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (v.ToogleButoonPoint.isEnabled())
                v.ToogleButoonPoint.setChecked(false);
        } else {
            v.TextViewUnitPrice.setText(String.format("%.3f TL", OrderDetails.getProductUnitPrice()));
            v.TextViewQuantity.setText(String.format("%.2f", OrderDetails.getAmount() / OrderDetails.getProductUnitPrice()) + " lt");
            v.TextViewUnitPriceNormal.setVisibility(View.GONE);
            v.TextViewQuantityNormal.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the cancel button handler, which reports the order to initMobilePayment with amount
     * -1, no points and loyalty type 0, then leaves the screen once a response arrives.
     */
    private View.OnClickListener CancelPayment() {
        // Runs when the listener is built in onCreateView, so the merchant code and client ID are
        // already set before any button is pressed.
        tpConfig.setMerchantCode(OrderDetails.MerchantCode);
        Utils.setClientID(OrderDetails.MerchantCode);
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userController.initMobilePayment(OrderDetails.OrderId,-1, 0, 0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<InitMobilePaymentResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            // A failed cancel is ignored and the user stays on this screen.
                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(InitMobilePaymentResponse initMobilePaymentResponse) {
                                ((PaymentActivity) getActivity()).goToPreviousFragment();
                            }
                        });
            }
        };
    }

    private View.OnClickListener DoPaymentButtonClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitPayment();
            }
        };
    }

    /**
     * Checks the points entry, works out the card amount in hundredths, opens the mobile payment
     * on the server and, with the returned token, starts DoPayment.
     */
    private void InitPayment() {
        // Merchant code and client ID are set again right before the payment calls that depend on
        // them.
        tpConfig.setMerchantCode(OrderDetails.MerchantCode);
        Utils.setClientID(OrderDetails.MerchantCode);
        // Amount in hundredths, truncated toward zero; e.g. 150.00 becomes 15000.
        long amountLong = (long) (OrderDetails.getAmount() * 100);
        int  TypeOfLoyalty = 0;
        // Loyalty type sent to the server: 1 for discount, 2 for points, 0 for neither; discount
        // is tested first, so it wins if both toggles are on.
        if(v.ToogleButoonDiscount.isChecked())
        {
            TypeOfLoyalty = 1;
        }else if(v.ToogleButoonPoint.isChecked())
        {
            TypeOfLoyalty = 2;
        }
        long amountPoint = 0;
        // Points are only read while the point toggle is on; otherwise amountPoint stays 0 and the
        // full amount goes to the card.
        if (v.ToogleButoonPoint.isChecked()) {
            try {
                // The entry is scaled to hundredths like the amount; e.g. an entry parsed as 12.5
                // gives 1250, and zero or an unparseable entry stops with an error on the field.
                amountPoint = (long) (OneUtils.parseDecimal(v.EditTextPoint.getText().toString()) * 100.0);
                if (amountPoint == 0) {
                    v.EditTextPoint.setError("Lütfen geçerli bir puan miktarı giriniz");
                    v.EditTextPoint.requestFocus();
                    return;
                }
            } catch (Exception e) {
                v.EditTextPoint.setError("Lütfen geçerli bir puan miktarı giriniz");
                v.EditTextPoint.requestFocus();
                return;
            }
            // RedemptionPoints is compared directly with the scaled value, so both must be in the
            // same units for this limit to hold.
            if (amountPoint > OrderDetails.RedemptionPoints) {
                v.EditTextPoint.setError("Bu kadar puanınız yok");
                v.EditTextPoint.requestFocus();
                return;
            }
        }
        // Remaining card amount, e.g. 15000 minus 1250 points gives 13750; a negative result means
        // more points than the order costs and stops with an error.
        long amountForPayment = amountLong - amountPoint;
        Log.d("ddd", String.valueOf(OrderDetails.RedemptionPoints));
        Log.d("ddd", String.valueOf(amountPoint));
        Log.d("ddd", String.valueOf(amountForPayment));
        if (amountForPayment < 0) {
            v.EditTextPoint.setError("Puan miktarı, ödeme miktarından büyük olamaz");
            v.EditTextPoint.requestFocus();
            return;
        }
        // Captured as a final string so the observer can pass the same amount to DoPayment after
        // the server answers.
        final String strAmountForPayment = String.valueOf(amountForPayment);
        userController.initMobilePayment(OrderDetails.OrderId, amountForPayment, amountPoint,TypeOfLoyalty)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<InitMobilePaymentResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Server failures are shown as a Snackbar and the user stays on the screen
                        // to retry.
                        showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(InitMobilePaymentResponse initMobilePaymentResponse) {
                        // Uses the mobile token from the response as the purchase token;
                        // selectedCard is set because the button is only enabled after LoadCards
                        // matches a card.
                        DoPayment(initMobilePaymentResponse.MobileToken, strAmountForPayment, selectedCard.getCardName());
                    }
                });
    }

    /**
     * Starts the runner's purchase flow with the mobile token, amount and card name, and on
     * completion either closes the mobile payment or shows the failure, leaving the screen in both
     * cases.
     */
    private void DoPayment(final String Token, String Amount, String CardName) {
        paymentRunner.Purchase(getActivity(), Token, new IC4netAction() {
            @Override
            public void onCompleted(final C4netResponse c4netResponse) {
                // The result handling is posted to the UI thread because it navigates and shows a
                // Snackbar.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success CloseMobilePayment reports the token to the server; the
                        // screen is left at once without waiting for that call.
                        if (c4netResponse.getResult()) {
                            CloseMobilePayment(Token);
                            ((PaymentActivity) getActivity()).goToPreviousFragment();
                        } else {
                            // On failure the screen is left first and the runner's description is
                            // then shown in a Snackbar on the activity's content view.
                            Log.d("ödeme hata ", c4netResponse.getResponseDescription());
                            ((PaymentActivity) getActivity()).goToPreviousFragment();
                            showMessage(c4netResponse.getResponseDescription());
                        }

                    }
                });
            }

            // The remaining callbacks only satisfy the runner's interface and change nothing here.
            @Override
            public void onFragmentShown(C4netResponse c4netResponse) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onShowProgress() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onShowTermsAndConditions() {

            }

            @Override
            public void onMobileNoEntered(String s) {

            }

            @Override
            public void onCanceled() {
            }
        }, Amount, CardName);
    }

    /**
     * Reports the finished payment to the server with the order, a success flag, the purchase
     * token and the selected card's masked PAN.
     */
    private void CloseMobilePayment(String Token) {
        userController.closeMobilePayment(OrderDetails.OrderId, true, "Success", Token, selectedCard.getMaskedPan())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OneResponse>() {
                    // Completion leaves the screen again, in addition to the navigation DoPayment
                    // already did.
                    @Override
                    public void onCompleted() {
                        Log.d("budur", "ödeme tamamlandı");
                        ((PaymentActivity) getActivity()).goToPreviousFragment();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Request errors carry the server response, so its description and code
                        // are shown; any other error shows its own message.
                        if (e instanceof OneRequestException) {
                            OneRequestException exception = (OneRequestException) e;
                            showMessage(exception.getOneResponse().RCDesc + "(Code: " + exception.getOneResponse().RC);
                        } else {
                            showMessage(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(OneResponse oneResponse) {
                        Log.d("budur", "ödeme tamamlandı");
                    }
                });
    }

    /**
     * Logs the message, hides the soft keyboard from the focused view so it does not cover the
     * Snackbar, then shows a long Snackbar with a close action.
     */
    private void showMessage(String errorMessage) {
        // String.valueOf keeps the log call from failing when the message is null.
        Log.d(getClass().getSimpleName(), String.valueOf(errorMessage));

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The empty action handler still closes the Snackbar, since Snackbar dismisses itself when
        // its action is pressed.
        Snackbar.make(getActivity().findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.close).toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setActionTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light))
                .show();
    }

    /**
     * Creates a fresh ViewHolder and binds every view of fragment_pay; EditTextPoint is held as a
     * TextView, so only TextView methods are used on it.
     */
    private void InitViews(View rootView) {
        v = new ViewHolder();
        v.TextViewPlate = (TextView) rootView.findViewById(R.id.TextViewPlate);
        v.TextViewTotalAmount = (TextView) rootView.findViewById(R.id.TextViewTotalAmount);
        v.TextViewUnitPrice = (TextView) rootView.findViewById(R.id.TextViewUnitPrice);
        v.TextViewUnitPriceNormal = (TextView) rootView.findViewById(R.id.TextViewUnitPriceNormal);
        v.TextViewQuantity = (TextView) rootView.findViewById(R.id.TextViewQuantity);
        v.TextViewQuantityNormal = (TextView) rootView.findViewById(R.id.TextViewQuantityNormal);
        v.spinnerDefaultAmount = (Spinner) rootView.findViewById(R.id.spinnerDefaultAmount);
        v.ToogleButoonDiscount = (ToggleButton) rootView.findViewById(R.id.ToogleButoonDiscount);
        v.ToogleButoonPoint = (ToggleButton) rootView.findViewById(R.id.ToogleButoonPoint);
        v.EditTextPoint = (TextView) rootView.findViewById(R.id.EditTextPoint);
        v.ImageViewCard = (ImageView) rootView.findViewById(R.id.ImageViewCard);
        v.TextViewCardName = (TextView) rootView.findViewById(R.id.TextViewCardName);
        v.TextViewCardNo = (TextView) rootView.findViewById(R.id.TextViewCardNo);
        v.LinearLayoutSelectCard = (LinearLayout) rootView.findViewById(R.id.LinearLayoutSelectCard);
        v.ImageViewSelectCard = (ImageView) rootView.findViewById(R.id.ImageViewSelectCard);
        v.ImageViewInfoCard = (ImageView) rootView.findViewById(R.id.ImageViewInfoCard);
        v.BtnDeletePayment = (Button) rootView.findViewById(R.id.BtnDeletePayment);
        v.BtnDoPay = (Button) rootView.findViewById(R.id.BtnDoPay);
        v.TextViewMerchantName = (TextView) rootView.findViewById(R.id.TextViewMerchantName);
    }


}
