/*
 * Shows the signed-in user's account screen: profile details, vehicle plates, loyalty cards with
 * their point balance, and saved payment cards, with actions to add and delete each. onResume
 * wires the list listeners and starts two independent loads. LoadAssets gets assets from the user
 * controller, and FillAssets splits them into the plate and loyalty lists. LoadCards gets a token,
 * then asks the payment runner for stored cards. Each add or delete ends by calling the matching
 * load again, so lists are rebuilt from fresh responses rather than edited in place, and click
 * listeners read the shared lists by row position.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dorvarel.turkpetrol.api.LoyaltyAsset;
import com.dorvarel.turkpetrol.api.OneResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.exceptionClass.OneRequestException;
import com.dorvarel.turkpetrol.model.User;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountFragment extends Fragment {
    /**
     * Rebuilt whenever FillAssets finds plates; otherwise kept, so notifyDataSetChanged can redraw
     * the list it still wraps.
     */
    PlateAdapter plateAdapter;
    LoyaltyCardAdapter loyaltyCardAdapter;
    /**
     * Holds only assets with identifier type "1". Click listeners index it by row position, and
     * the plate adapter wraps this very list, so clearing it also empties what the adapter shows.
     */
    List<Asset> assetList = new ArrayList<>();
    /**
     * Replaced by the response's own loyalty list when that list is non-empty; GetCardPoint later
     * writes the first entry's Point into it.
     */
    List<LoyaltyAsset> assetLoyaltyList = new ArrayList<>();
    /**
     * Null until LoadCards receives a non-null card list; the card long-press listener reads it by
     * position.
     */
    List<Card> creditCards;
    View view;
    /**
     * Assigned by DeleteAsset, addNewCard and AddLoyaltyCard and dismissed in their callbacks; the
     * registration callbacks in addNewCard can also show the same dialog again.
     */
    ProgressDialog progress;
    /**
     * Created by InitViews in onCreateView; onResume and every loader dereference it, so InitViews
     * must run before any of them.
     */
    ViewHolder v;
    UserController userController;
    /**
     * Built once per view with the payment URL from the config; LoadCards, addNewCard and
     * deleteCardWithNewToken all go through this one instance.
     */
    C4netRunner paymentRunner;
    TPConfig tpConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view= inflater.inflate(R.layout.fragment_account, container,false);

        userController = UserController.getInstance(getActivity().getApplicationContext());
        tpConfig = TPConfig.getInstance(getActivity().getApplicationContext());
        // The login screen is started on top, but the setup below still runs in full and the
        // fragment stays in place.
        if( ! userController.isUserLoggedIn())
        {
            Intent intent = new Intent(getContext(),LoginActivity.class);
            startActivity(intent);
        }
        paymentRunner = new C4netRunner(getActivity().getApplicationContext());
        paymentRunner.setUrl(tpConfig.getPaymentUrl());
        InitViews(view);
        v.BtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the session in the controller, then finishes the hosting activity
                // rather than just this fragment.
                userController.logout();
                getActivity().finish();
            }
        });
        // FillAssets enables this icon only while the account has no plate, so this listener fires
        // only in that state.
        v.ImageViewAddPlate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateDialogForNewPlate();
            }
        });
        // Required for onCreateOptionsMenu to be called, which adds the edit toggle.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        User user = userController.getUser();
        // A null user leaves the profile text views showing whatever they held before.
        if(user!=null) {
            v.TextViewName.setText(user.firstName + " " + user.lastName);
            v.TextViewEmailAddress.setText(user.email);
            v.TextViewPhoneNumber.setText(user.phoneNumber);
        }
        v.LinearLayoutUProfileEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),ProfileEditActivity.class);
                startActivity(intent);
            }
        });

        v.listViewLoyaltyCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),LoyaltyPointsActivity.class);
                // Positions map straight into assetLoyaltyList, which is the same list the loyalty
                // adapter renders.
                intent.putExtra("LoyaltyID",assetLoyaltyList.get(position).LoyalityIdentifier);
                startActivity(intent);
            }
        });

        v.listViewPlate.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
                // Long-press does the same as the row's delete icon; type 0 selects the plate
                // branch of DeleteAsset, so the dialog title shows the plate identifier.
                DeleteAsset(0, assetList.get(position).AssetToken,assetList.get(position).Identifier);
                return true;
            }
        });
        v.listViewPlate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the plate's identifier, token and default card token so the edit screen
                // has them without reloading assets.
                Intent intent = new Intent(getActivity(),PlateEditActivity.class);
                intent.putExtra("PlateNo",assetList.get(position).Identifier);
                intent.putExtra("AssetToken",assetList.get(position).AssetToken);
                intent.putExtra("DefaultCardToken",assetList.get(position).DefaultCardToken);
                startActivity(intent);
            }
        });
        v.listViewCards.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {

                // creditCards is set in the same step that installs the card adapter, so positions
                // line up with its rows; the card name, not its number, identifies the card for
                // deletion.
                DeleteCreditCard(creditCards.get(position).getCardName());
                return true;
            }
        });

        v.ImageViewAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCreditCard();

            }
        });



        // The two loads have no ordering between them; each shows its own messages and dialogs.
        LoadAssets();
        LoadCards();


    }

    /**
     * Caches every view the fragment touches so later code never searches the layout again; each
     * id must exist in the account layout or its field stays null.
     */
    private void InitViews(View view){
        v = new ViewHolder();
        v.TextViewName = (TextView)view.findViewById(R.id.TextViewName);
        v.TextViewEmailAddress = (TextView)view.findViewById(R.id.TextViewEmailAddress);
        v.TextViewPhoneNumber = (TextView)view.findViewById(R.id.TextViewPhoneNumber);
        v.LinearLayoutUProfileEdit = (LinearLayout)view.findViewById(R.id.LinearLayoutUProfileEdit);

        v.listViewPlate = (ListView)view.findViewById(R.id.listViewPlate);
        v.listViewCards = (ListView)view.findViewById(R.id.listViewCards);
        v.listViewLoyaltyCards = (ListView)view.findViewById(R.id.listViewLoyaltyCards);
        v.ImageViewAddPlate = (ImageView)view.findViewById(R.id.ImageViewAddPlate);
        v.ImageViewAddCard = (ImageView)view.findViewById(R.id.ImageViewAddCard);
        v.BtnLogout = (Button)view.findViewById(R.id.BtnLogout);
    }

    private void LoadAssets(){
        // Only delivery is moved to the main thread here; where the work itself runs is left to
        // the controller's observable.
        Observable<GetAssetsResponse> assetsResponseObservable = userController.getAssets();
        assetsResponseObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GetAssetsResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Every error is shown first; only an OneRequestException whose response code is
                // -10 also logs the user out and opens the login screen.
                showMessage(e.getMessage());
                if(e instanceof OneRequestException) {
                    OneResponse oneResponse = ((OneRequestException) e).getOneResponse();
                    if(oneResponse.RC==-10)
                    {
                        userController.logout();
                        startActivity(new Intent(getActivity(),LoginActivity.class));
                    }
                }
            }

            @Override
            public void onNext(GetAssetsResponse assetsResponse) {
                FillAssets(assetsResponse);
            }
        });
    }
    /**
     * Rebuilds both lists from one response. Example: assets with identifier types "1", "2", "1"
     * give a two-row plate list and disable the add-plate icon. With no type-"1" asset the icon is
     * enabled and the old adapter is notified, which shows an empty list because it wraps the
     * cleared assetList.
     */
    private void FillAssets(GetAssetsResponse assetsResponse){
        assetList.clear();
        assetLoyaltyList.clear();
        // keep only plate assets (identifier type "1")
        for(Asset asset: assetsResponse.AssetList)
        {
            if(asset.IdentifierType.equals("1")) {
                assetList.add(asset);
            }
        }
        if(assetList.size()>0) {
            plateAdapter = new PlateAdapter(getActivity().getApplicationContext(), assetList);
            v.listViewPlate.setAdapter(plateAdapter);
            v.ImageViewAddPlate.setEnabled(false);
        }
        else
        {
            v.ImageViewAddPlate.setEnabled(true);
            if(plateAdapter!=null)
                plateAdapter.notifyDataSetChanged();
        }


        // The response list itself becomes assetLoyaltyList, so the next FillAssets clear()
        // empties the list this adapter holds. Only the first loyalty card gets its points
        // fetched.
        if( assetsResponse.LoyalityAssetList.size()>0) {
            assetLoyaltyList = assetsResponse.LoyalityAssetList;
            loyaltyCardAdapter = new LoyaltyCardAdapter(getActivity().getApplicationContext(), assetLoyaltyList);
            v.listViewLoyaltyCards.setAdapter(loyaltyCardAdapter);

            GetCardPoint(assetLoyaltyList.get(0).LoyalityIdentifier);
        }
        else
        {
            // With no loyalty asset the code applies for a new loyalty card straight away without
            // asking; a successful application calls LoadAssets, which comes back here with the
            // new card in the response.
            ApplyLoyaltyCard();
            if(loyaltyCardAdapter!=null)
                loyaltyCardAdapter.notifyDataSetChanged();
        }
        // A plate remembered in the config is added only when the account has no plate; clearing
        // it at once keeps later loads from adding it again, whether or not this add succeeds.
        if(assetList.size()<1 && !tpConfig.getLastPlate().equals(""))
        {
            AddNewPlate(tpConfig.getLastPlate());
            tpConfig.setLastPlate("");
        }


    }
    /**
     * Runs the point request on the IO scheduler and writes the total into the first loyalty
     * entry, then redraws the list so the adapter shows it. Errors are ignored, and the row keeps
     * whatever Point held before.
     */
    private void GetCardPoint(String CardID)
    {
        Observable<Integer> pointObservable = userController.getCardPoint(CardID);
        pointObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer pointresponse) {
                        // Index 0 matches the identifier FillAssets passed in, as long as no
                        // reload has replaced assetLoyaltyList in between.
                        assetLoyaltyList.get(0).Point = pointresponse;
                        loyaltyCardAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Logs the message, hides the soft keyboard when a view has focus, and shows the text in a
     * long Snackbar on the activity's content view. String.valueOf keeps the log call from
     * throwing on a null message. The close action's empty handler is enough, because tapping a
     * Snackbar action dismisses it. getActivity must be non-null when this is called.
     */
    private void showMessage(String errorMessage) {
        final String debugTAG = this.getClass().getSimpleName();
        Log.d(debugTAG, String.valueOf(errorMessage));
        //hide keyboard
        final View view = getActivity().getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Snackbar snackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG);
        snackBar.setAction(getString(R.string.close).toUpperCase(), new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            }
        })
                .setActionTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light))
                .show();
    }
    /**
     * Asks for a plate in a free-text field and hands whatever was typed to AddNewPlate with no
     * validation.
     */
    private void CreateDialogForNewPlate(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.enter_new_plate));
        final EditText input = new EditText(getActivity().getApplicationContext());
        // The field is built from the application context, which does not carry the dialog's
        // theme, so its text colour is set here.
        input.setTextColor(Color.BLACK);
        builder.setView(input);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AddNewPlate(input.getText().toString());
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }
    /**
     * With assetType 0 the confirmation title shows the plate identifier; any other value shows
     * the asset token instead. Type and token are what the controller's delete call receives.
     * Success reloads all assets, and failure shows the error. Both callers in this class pass 0.
     */
    private void DeleteAsset(final int assetType,final String assetToken, String Identifier){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        if(assetType==0)
            alertDialog.setTitle("(" + Identifier + ") "+ getString(R.string.delete_asset));
        else
            alertDialog.setTitle("(" + assetToken + ") "+ getString(R.string.delete_asset));
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // progress is a field shared with the card operations below. Loading the cards,
                // applying for a loyalty card and adding a plate, which run together when the
                // screen opens, each keep their own dialog.
                progress = ProgressDialog.show(getActivity(), null, getString(R.string.fetching_data), true);
                Observable<OneResponse> delete = userController.deleteAsset(assetType,assetToken);
                delete.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OneResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.dismiss();
                        showMessage(e.getMessage());
                    }

                    @Override
                    public void onNext(OneResponse oneResponse) {
                        progress.dismiss();
                        LoadAssets();

                    }
                });
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();

    }
    /**
     * Creates an asset with identifier type "1", the same type FillAssets keeps as a plate. After
     * success, the reload shows the new plate and disables the add icon.
     */
    private void AddNewPlate(final String newPlate) {
        final ProgressDialog progress = ProgressDialog.show(getActivity(), null, getString(R.string.fetching_data), true);

        Observable<OneResponse> addPlate = userController.createAsset("P", "1", newPlate);

        addPlate.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OneResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                progress.dismiss();
                showMessage(e.getMessage());
                if(e instanceof OneRequestException) {
                    OneResponse oneResponse = ((OneRequestException) e).getOneResponse();
                    // Same rule as in LoadAssets: response code -10 logs out and returns to the
                    // login screen.
                    if(oneResponse.RC==-10)
                    {
                        userController.logout();
                        startActivity(new Intent(getActivity(),LoginActivity.class));
                    }
                }
            }

            @Override
            public void onNext(OneResponse oneResponse) {
                progress.dismiss();
                // RCDesc from the controller's response is shown as-is before the reload.
                showMessage(oneResponse.RCDesc);
                LoadAssets();
            }
        });
    }
    /**
     * Two-step fetch: a token from the user controller, then the stored cards from the payment
     * runner using that token. The card callback checks that the activity still exists and posts
     * its work to the UI thread. A null list or an internet-connection error code shows the
     * no-card message; otherwise the list becomes creditCards and gets a fresh CardAdapter.
     */
    public void LoadCards() {


        final ProgressDialog progress = ProgressDialog.show(getActivity(), null, getString(R.string.Loading), true);

        // Set before each payment-runner flow in this class.
        Utils.setClientID("YOUR_CLIENT_ID");

        Observable<GetTokenResponse> tokenObservable = userController.getToken();
        tokenObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GetTokenResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                progress.dismiss();
                // A token failure is reported as having no cards, not with the error text.
                showMessage(getString(R.string.NoCard));
            }

            @Override
            public void onNext(GetTokenResponse getTokenResponse) {

                paymentRunner.GetCards("", getTokenResponse.Token, new IC4netGetCardsResponse() {
                    @Override
                    public void onCardsFetched(Object o, final List<Card> cards, final String result) {
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("sonuc", result);
                                    // cards is checked before result, so a null list never reaches
                                    // the adapter.
                                    if (cards == null)
                                        showMessage(getString(R.string.NoCard));
                                    else if (result.equals(C4netErrorCode.E_INTERNET_CONNECTION)) {
                                        showMessage(getString(R.string.NoCard));
                                    } else {

                                        creditCards = cards;
                                        // Checked again because the activity can be gone by the
                                        // time the posted runnable executes.
                                        if(getActivity()!=null && getActivity().getApplicationContext()!=null) {
                                            CardAdapter cardAdapter = new CardAdapter(getActivity().getApplicationContext(), cards);
                                            v.listViewCards.setAdapter(cardAdapter);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });

                progress.dismiss();
            }
        });

    }
    /**
     * Fetches a fresh token and starts card registration with it. Token errors are dropped
     * silently. Passing false means the flow is not part of a payment.
     */
    private void AddCreditCard(){
        Utils.setClientID("YOUR_CLIENT_ID");

        Observable<GetTokenResponse> tokenObservable = userController.getToken();
        tokenObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GetTokenResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(GetTokenResponse getTokenResponse) {
                addNewCard(getTokenResponse.Token,false);
            }
        });

    }
    /**
     * Starts the payment runner's registration flow with the token, and the runner drives the
     * callbacks below. On success the back stack is popped once, and once more when the user is
     * not continuing a payment. On failure the response code is mapped to a message, which is
     * shown with the code appended.
     */
    public void addNewCard(String token, boolean continuePaymentWithAddedCard) {
        Utils.setClientID("YOUR_CLIENT_ID");
        // Shown before the runner starts; onFragmentShown, onCompleted and onCanceled dismiss it,
        // and onShowProgress shows this same dialog again.
        progress = ProgressDialog.show(getActivity(), null, getString(R.string.fetching_data), true);
        paymentRunner.Register(getActivity(),token, new IC4netAction() {
                                   @Override
                                   public void onCompleted(final C4netResponse result) {
                                       // The runner's callbacks may arrive off the main thread, so
                                       // view and dialog work is posted; getActivity must still be
                                       // non-null when this runs.
                                       getActivity().runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               Log.d("carddebug", "onCompleted");
                                               progress.dismiss();
                                               if (result.getResult()) {
                                                   getActivity().getSupportFragmentManager().popBackStack();
                                                   if (!continuePaymentWithAddedCard) {
                                                       getActivity().getSupportFragmentManager().popBackStack();
                                                       showMessage("Eklendi");
                                                   }
                                               } else {
                                                   // Codes are compared with equals in order, so only
                                                   // the first matching branch sets the description.
                                                   String resultCode = result.getResponseCode();
                                                   String errorDesc = "";

                                                   if (resultCode.equals(C4netErrorCode.E_CARD_NAME_EMPTY)) {
                                                       errorDesc = "Kart adı boş olamaz";
                                                   } else if (resultCode.equals(C4netErrorCode.E_CARD_NAME_NOT_ALPHANUMERIC)) {
                                                       errorDesc = "Kart adında sadece harf ve rakamlar olabilir";
                                                   } else if (resultCode.equals(C4netErrorCode.E_CARD_NUMBER_EMPTY)) {
                                                       errorDesc = "Kart numarası girmelisiniz";
                                                   } else if (resultCode.equals(C4netErrorCode.E_CARD_NUMBER_INVALID)) {
                                                       errorDesc = "Kart numarası geçersiz";
                                                   } else if (resultCode.equals(C4netErrorCode.E_CHECK_TERMS_REQUIRED)) {
                                                       errorDesc = "Koşulları kabul etmelisiniz";
                                                   } else if (resultCode.equals(C4netErrorCode.E_INTERNET_CONNECTION)) {
                                                       errorDesc = "İnternet bağlantısında sorun var, kontrol edip tekrar deneyiniz.";
                                                   } else if (resultCode.equals(C4netErrorCode.E_MONTH_EMPTY)) {
                                                       errorDesc = "Kartın son kullanma Ayını seçiniz";
                                                   } else if (resultCode.equals(C4netErrorCode.E_YEAR_EMPTY)) {
                                                       errorDesc = "Kartın son kullanma Yılını seçiniz";
                                                   } else if (resultCode.equals(C4netErrorCode.E_3DSECURE_PROBLEM)) {
                                                       errorDesc = "3d Secure problem";
                                                   } else if (resultCode.equals(C4netErrorCode.E_PINS_DONT_MATCH)) {
                                                       errorDesc = "PIN DONT MUCH";

                                                   } else if (resultCode.equals(C4netErrorCode.E_PINS_LENGTH)) {
                                                       errorDesc = "PIN LENTGH";
                                                   } else if (resultCode.equals(C4netErrorCode.E_NO_CARD_FOUND)) {
                                                       errorDesc = "card not fount";
                                                   } else if (resultCode.equals(C4netErrorCode.E_TOKEN_APPROVE_REQUIRED)) {
                                                       errorDesc = "TOKEN APPROVED REQUIRED";
                                                   } else if (resultCode.equals(C4netErrorCode.E_MOBILE_NO_EMPTY)) {
                                                       errorDesc = "MOBILE NO EMPTY";
                                                   } else if (resultCode.equals(C4netErrorCode.E_NOT_REGISTERED)) {
                                                       errorDesc = "NOT REGISTERED";
                                                   } else if (resultCode.equals(C4netErrorCode.E_CARD_NAME_NOT_ALPHANUMERIC)) {
                                                       errorDesc = "CARD NAME NOT ALPHANUMERIC";
                                                   }

                                                   // An unmatched code leaves errorDesc empty, so the
                                                   // message is just the code wrapped in "(Code:" and
                                                   // ")".
                                                   showMessage(errorDesc + "(Code:" + resultCode + ")");

                                               }
                                           }
                                       });
                                   }

                                   @Override
                                   public void onFragmentShown(C4netResponse result) {
                                       getActivity().runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               Log.d("carddebug", "onFragmentShown");
                                               progress.dismiss();
                                           }
                                       });
                                   }

                                   @Override
                                   public void onShowProgress() {
                                       getActivity().runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {

                                               // Shows the dialog created at the start of
                                               // addNewCard again, so a later dismiss callback can
                                               // hide it.
                                               progress.show();
                                               Log.d("carddebug", "onShowProgress");
                                           }
                                       });
                                   }


                                   @Override
                                   public void onShowTermsAndConditions() {
                                       // Opens the terms page in whichever app handles a view
                                       // intent for the URL.
                                       Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10:8082/MMIUIMasterPass/TermsAndConditions.aspx"));
                                       startActivity(browserIntent);

                                       Log.d("carddebug", "onShowTermsAndConditions");
                                   }

                                   @Override
                                   public void onMobileNoEntered(final String mobileNo) {

                                       // Shows the entered number in a toast.
                                       getActivity().runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {

                                               Toast.makeText(getActivity().getApplicationContext(), mobileNo, Toast.LENGTH_LONG).show();

                                               Log.d("carddebug", "onMobileNoEntered");
                                           }
                                       });
                                   }

                                   @Override
                                   public void onCanceled() {
                                       // Unlike most callbacks here, this one shows its toast and
                                       // dismisses the dialog on the calling thread.
                                       Toast.makeText(getActivity().getApplicationContext(), "Canceled", Toast.LENGTH_LONG).show();
                                       progress.dismiss();
                                       Log.d("debug", "onCanceled");
                                   }

                               }

                , true);
    }
    /**
     * First step of a two-dialog loyalty flow: yes asks for an existing card number, and no moves
     * on to offering a new application.
     */
    private void AskForLoyaltyCardExist(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.do_you_creditp_card));

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                promptExistLoyaltyCard();

            }
        });
        builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                AskForLoyaltyCardApply();
            }
        });

        builder.show();
    }
    /**
     * The entered text goes to AddLoyaltyCard without checks.
     */
    private void promptExistLoyaltyCard(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.enter_creditp_number));
        // Built with the activity as context, so the field follows the dialog's theme, unlike the
        // plate dialog's field.
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.card_no);
        builder.setView(input);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AddLoyaltyCard(input.getText().toString());
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }
    /**
     * Yes applies for a new card; no only closes the dialog.
     */
    private void AskForLoyaltyCardApply(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.make_creditp_application));

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApplyLoyaltyCard();

            }
        });
        builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        builder.show();

    }
    /**
     * Requests a new loyalty card with a fixed pair of values. On success it only reloads assets,
     * which brings the new card into the loyalty list and starts its point fetch. Errors with code
     * -10 send the user to login.
     */
    private void ApplyLoyaltyCard() {
        final ProgressDialog progress = ProgressDialog.show(getActivity(), null, getString(R.string.fetching_data), true);
        Observable<OneResponse> addLoyaltyCard = userController.createLoyaltyAsset("CrediTP", "yenikart");

        addLoyaltyCard.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OneResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                progress.dismiss();
                showMessage(e.getMessage());
                if(e instanceof OneRequestException) {
                    OneResponse oneResponse = ((OneRequestException) e).getOneResponse();
                    if (oneResponse.RC == -10) {
                        userController.logout();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }
            }

            @Override
            public void onNext(OneResponse oneResponse) {
                progress.dismiss();
                LoadAssets();
            }
        });
    }
    /**
     * Links an existing loyalty card by the number the user typed, using the shared progress
     * field. Success shows a confirmation and reloads assets.
     */
    private void AddLoyaltyCard(String cardID) {
        progress = ProgressDialog.show(getActivity(), null, getString(R.string.fetching_data), true);
        Observable<OneResponse> addLoyaltyCard = userController.createLoyaltyAsset("CrediTP", cardID);

        addLoyaltyCard.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OneResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                progress.dismiss();
                showMessage(e.getMessage());
                if(e instanceof OneRequestException) {
                    OneResponse oneResponse = ((OneRequestException) e).getOneResponse();
                    if (oneResponse.RC == -10) {
                        userController.logout();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }
            }

            @Override
            public void onNext(OneResponse oneResponse) {
                progress.dismiss();
                showMessage(getString(R.string.cardloyalty_added));
                LoadAssets();
            }
        });
    }
    /**
     * Confirmation step shared by the card long-press and the row delete icon; it identifies the
     * card by name only.
     */
    private void DeleteCreditCard(final String cardName){
        Log.d("cardname",cardName);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("(" + cardName + ") "+ getString(R.string.delete_card_question));
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCardWithNewToken(cardName);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
    /**
     * Gets a new token for each delete, then asks the payment runner to remove the card by name.
     * On completion the runner's description is shown, replaced by a fixed success text when the
     * result is true, and the card list reloads either way. The remaining callbacks do nothing.
     */
    public void deleteCardWithNewToken( final String cardName) {
        Utils.setClientID("YOUR_CLIENT_ID");
        User user = userController.getUser();
        // Reads the user before any call, so userController.getUser() must be non-null here.
        final String mobileNumber = user.phoneNumber;


        Observable<GetTokenResponse> tokenObservable = userController.getToken();
        tokenObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<GetTokenResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showMessage(e.getMessage());
            }

            @Override
            public void onNext(GetTokenResponse getTokenResponse) {

                paymentRunner.DeleteCard(getActivity(),getTokenResponse.Token,cardName, "", new IC4netAction() {
                    @Override
                    public void onCompleted(final C4netResponse result) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String message = result.getResponseDescription();
                                if (result.getResult()) {
                                    message = "Kart başarıyla silindi";

                                }

                                showMessage(message);
                                // LoadCards shows its own loading dialog and rebuilds creditCards
                                // and the card adapter.
                                LoadCards();
                            }
                        });
                    }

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
                    public void onMobileNoEntered(final String mobileNo) {
                    }

                    @Override
                    public void onCanceled() {
                    }

                }
                        , true);
            }
        });


    }

    //create menu on ActionBar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The item's title doubles as its state: the edit title means delete icons are hidden, and
        // the done title means they are shown.
        MenuItem item = menu.add("EDIT");
        item.setTitle(R.string.edit);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The comparison works because both titles are set here from the same string
                // resources.
                if (item.getTitle().equals(getString(R.string.edit))) {
                    item.setTitle(R.string.done);
                    ShowHideDeleteIcons(true);
                } else {
                    item.setTitle(R.string.edit);
                    ShowHideDeleteIcons(false);
                }
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Changes only rows currently attached to the two lists; rows the adapters inflate later take
     * their visibility from the row layout. Each row in both lists must contain an ImageViewDelete
     * view, or findViewById returns null and setVisibility throws.
     */
    private void ShowHideDeleteIcons(boolean show){
        for (int i = 0; i < v.listViewCards.getChildCount(); i++) {
            ImageView ImageViewDelete = (ImageView) v.listViewCards.getChildAt(i).findViewById(R.id.ImageViewDelete);
            if(show)
                ImageViewDelete.setVisibility(View.VISIBLE);
            else
                ImageViewDelete.setVisibility(View.GONE);
        }

        for (int i = 0; i < v.listViewPlate.getChildCount(); i++) {
            ImageView ImageViewDelete = (ImageView) v.listViewPlate.getChildAt(i).findViewById(R.id.ImageViewDelete);
            if(show)
                ImageViewDelete.setVisibility(View.VISIBLE);
            else
                ImageViewDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Rows for the payment card list. getItem and getItemId both return the position, so callers
     * read cards from creditCards rather than through the adapter.
     */
    public class CardAdapter extends BaseAdapter {
        private Context context;
        private List<Card> listStorage;
        private LayoutInflater layoutinflater;
        public CardAdapter(Context context, List<Card> customizedListView) {
            this.context = context;
            layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listStorage = customizedListView;
        }

        @Override
        public int getCount() {
            return listStorage.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so each redraw builds
            // fresh views and replays the entry animation.
            View view = layoutinflater.inflate(R.layout.listview_card, parent, false);
            TextView TextViewCardName = (TextView) view.findViewById(R.id.TextViewCardName);
            TextView TextViewCardNo = (TextView) view.findViewById(R.id.TextViewCardNo);
            ImageView ImageViewCard = (ImageView) view.findViewById(R.id.ImageViewCard);
            ImageView ImageViewDelete = (ImageView) view.findViewById(R.id.ImageViewDelete);
            final Card data = listStorage.get(position);
            if (data != null ) {
                TextViewCardName.setText(data.getCardName());
                TextViewCardNo.setText(data.getMaskedPan());
                // The leading digit of the card number picks the brand image: 4 and 5 each set
                // one, and any other digit leaves the layout's default image.
                if (data.getCardNo().substring(0, 1).equals("4"))
                    ImageViewCard.setImageDrawable(getResources().getDrawable(R.drawable.visa));
                if (data.getCardNo().substring(0, 1).equals("5"))
                    ImageViewCard.setImageDrawable(getResources().getDrawable(R.drawable.mastercard));
                // Row delete icon leads to the same confirmation as a long-press on the row.
                ImageViewDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeleteCreditCard(data.getCardName());
                    }
                });

            }


            // Rows animate in a stagger: row 0 starts at once and row 4 starts 200 ms later, each
            // running for 500 ms.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.animgriditem);
            animation.setDuration(500);
            animation.setStartOffset(position * 50);
            view.startAnimation(animation);

            return view;
        }
    }
    /**
     * Renders loyalty cards from the list it was given; the fragment changes that same list (Point
     * values, clear) and then calls notifyDataSetChanged to redraw.
     */
    public class LoyaltyCardAdapter extends ArrayAdapter<LoyaltyAsset> {
        private final Context context;
        private final List<LoyaltyAsset> values;

        public LoyaltyCardAdapter(Context context, List<LoyaltyAsset> values) {
            // A resource id of -1 is never used, because getView inflates its own row layout.
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listview_loyaltycard, parent, false);
            LoyaltyAsset data = values.get(position);
            TextView textView = (TextView) rowView.findViewById(R.id.TextViewLoyaltName);
            TextView textViewDesc = (TextView) rowView.findViewById(R.id.TextViewLoyaltID);
            TextView TextViewLoyaltPoint = (TextView) rowView.findViewById(R.id.TextViewLoyaltPoint);

            textView.setText(data.IdentifierDescription);
            textViewDesc.setText(data.LoyalityIdentifier);
                // A zero balance hides the points line. Otherwise Point is shown with grouping
                // plus its value divided by 100, e.g. 2500 gives "2,500 Points / 25.0 TL" in a
                // locale that groups with commas.
                if(data.Point==0)
                    TextViewLoyaltPoint.setVisibility(View.GONE);
                else
                {
                    TextViewLoyaltPoint.setVisibility(View.VISIBLE);
                    TextViewLoyaltPoint.setText(String.format("%,d Points / %.1f TL ", data.Point,(Float.valueOf(data.Point)/100)));
                }


            Animation animation = AnimationUtils.loadAnimation(context, R.anim.animgriditem);
            animation.setDuration(500);
            animation.setStartOffset(position * 50);
            rowView.startAnimation(animation);
            return rowView;
        }
    }

    /**
     * Plate rows; each row has its own delete and edit icons, which do what the list's long-press
     * and click listeners do.
     */
    public class PlateAdapter extends ArrayAdapter<Asset> {
        private final Context context;
        private final List<Asset> values;

        public PlateAdapter(Context context, List<Asset> values) {
            super(context, -1, values);
            this.context = context;
            this.values = values;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.listview_plate, parent, false);
            TextView textView = (TextView) rowView.findViewById(R.id.TextViewPlate);
            ImageView ImageViewDelete = (ImageView) rowView.findViewById(R.id.ImageViewDelete);
            ImageView ImageViewPlateEdit = (ImageView) rowView.findViewById(R.id.ImageViewPlateEdit);


            textView.setText(values.get(position).Identifier);

            ImageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the row is built, so the icon acts on the asset
                    // shown in that row at that time.
                    DeleteAsset(0, values.get(position).AssetToken, values.get(position).Identifier);
                }
            });
            ImageViewPlateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(),PlateEditActivity.class);
                    intent.putExtra("PlateNo",values.get(position).Identifier);
                    intent.putExtra("AssetToken",values.get(position).AssetToken);
                    intent.putExtra("DefaultCardToken",values.get(position).DefaultCardToken);
                    startActivity(intent);
                }
            });


            // The row's Asset is stored as a tag keyed by the layout id, so code holding the row
            // view can reach its asset without the list.
            rowView.setTag(R.layout.listview_plate, values.get(position));
            return rowView;
        }
        /**
         * The count comes from the wrapped list, which is assetList itself, so clearing assetList
         * and notifying empties the displayed list.
         */
        @Override
        public int getCount() {
            return values.size();
        }

    }
    /**
     * Holds the views InitViews looks up once; being static, it keeps no reference to the
     * fragment.
     */
    private static class ViewHolder {
        TextView TextViewName;
        TextView TextViewEmailAddress;
        TextView TextViewPhoneNumber;
        LinearLayout LinearLayoutUProfileEdit;

        ListView listViewPlate;
        ListView listViewCards;
        ListView listViewLoyaltyCards;
        ImageView ImageViewAddPlate;
        ImageView ImageViewAddCard;
        Button BtnLogout;
    }
}
