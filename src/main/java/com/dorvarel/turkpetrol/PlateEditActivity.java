/*
 * Shows one plate's details and lets the user choose which saved payment card is linked to it,
 * along with a default amount. onCreate reads the plate number, asset token and default card token
 * from the intent. LoadCards then gets a token from UserController, passes it to
 * C4netRunner.GetCards, and fills CardAdapter with the returned cards behind a leading "select
 * during payment" entry. The adapter and the save menu action share selected_cardindex and
 * creditCards. Row clicks or a match with the default card set the index, and saving turns that
 * index into the card token sent with createManageAssetLimits, while the amount is stored per
 * plate in TPConfig.
 */
package com.dorvarel.turkpetrol;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelriren.c4netLib.C4netRunner;
import com.pelriren.c4netLib.c4net.IC4netGetCardsResponse;
import com.pelriren.c4netLib.pelriren.db.Utils;
import com.pelriren.c4netLib.common.C4netErrorCode;
import com.pelriren.c4netLib.common.Card;
import com.dorvarel.turkpetrol.api.GetTokenResponse;
import com.dorvarel.turkpetrol.api.OneResponse;
import com.dorvarel.turkpetrol.config.TPConfig;
import com.dorvarel.turkpetrol.controller.UserController;
import com.dorvarel.turkpetrol.utils.OneUtils;
import com.dorvarel.turkpetrol.utils.cAppCompatActivity;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class PlateEditActivity extends cAppCompatActivity {

    TPConfig tpConfig;

    private static class ViewHolder{
        TextView TextViewPlateNo,TextViewName,EditTextDefaultAmount,TextViewActivityTitle;
        ListView listViewCards;
    }
    ViewHolder v;
    View view;
    UserController userController;
    C4netRunner paymentRunner;
    ProgressDialog progress;
    /**
     * Selected row in the card list: -1 means no row is chosen yet, 0 is the "select during
     * payment" entry, and any value above 0 is a real card from creditCards.
     */
    int selected_cardindex=-1;
    String DefaultCard="";
    String PlateNo="";
    String AssetToken="";
    String DefaultCardToken="";
    /**
     * Becomes true once the default card has been matched or the user has clicked a row; getView
     * stops looking for DefaultCardToken after that.
     */
    Boolean LoadDefaultCard=false;
    /**
     * Stays null until cards arrive, and only the save action reads it when selected_cardindex is
     * above 0, which only a drawn row can set.
     */
    List<Card> creditCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plate_edit);
        tpConfig=TPConfig.getInstance(getApplicationContext());
        userController = UserController.getInstance(getApplicationContext());
        paymentRunner = new C4netRunner(this);
        paymentRunner.setUrl(tpConfig.getPaymentUrl());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        OneUtils.colorizeToolbar(getApplicationContext(), toolbar);
        OneUtils.colorizeStatusBar(getApplicationContext(), getWindow());
        InitViews();
        v.TextViewActivityTitle.setText(R.string.plate_detail);
        // All three extras must be present; if any is missing, every field keeps its empty string
        // and the plate number shows blank.
        if (getIntent().hasExtra("PlateNo") && getIntent().hasExtra("AssetToken") && getIntent().hasExtra("DefaultCardToken")) {
            PlateNo = getIntent().getExtras().getString("PlateNo");
            AssetToken = getIntent().getExtras().getString("AssetToken");
            DefaultCardToken = getIntent().getExtras().getString("DefaultCardToken");
        }
        v.TextViewPlateNo.setText(PlateNo);
        // With no stored default card, the "select during payment" row is preselected.
        if (DefaultCardToken.equals("")) {
            selected_cardindex = 0;
        }
        // The amount is restored per plate from TPConfig, where the save action writes it.
        v.EditTextDefaultAmount.setText(tpConfig.getPlateDefaultAmount(PlateNo));
        v.listViewCards.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        v.listViewCards.setClickable(true);
        LoadCards();
    }

    public void LoadCards(){
        // The dialog is dismissed only in the token error handler or in the card callback.
        progress = ProgressDialog.show(this, null, getString(R.string.Loading), true);
        Utils.setClientID("YOUR_CLIENT_ID");
        userController.getToken().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetTokenResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.dismiss();
                        showMessage("Token Error : " + e.getMessage());
                    }

                    @Override
                    public void onNext(GetTokenResponse getTokenResponse) {
                        // The result is handled through runOnUiThread because the callback changes
                        // views and dismisses the dialog.
                        paymentRunner.GetCards("", getTokenResponse.Token, new IC4netGetCardsResponse() {
                            @Override
                            public void onCardsFetched(Object o, final List<Card> cards, final String resultCode) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The loading dialog stays until the cards have come.
                                        progress.dismiss();
                                        Log.d("sonuc",resultCode);
                                        if (cards == null) {
                                            showMessage("card null");
                                        } else if(resultCode.equals(C4netErrorCode.E_INTERNET_CONNECTION)){
                                            showMessage(getString(R.string.NoCard));
                                        }else {
                                            creditCards = cards;
                                            // index 0 is the "select during payment" entry
                                            Card card=new Card(getString(R.string.select_during_payment),"*******","","","","","","","","");
                                            // creditCards and cards are the same list object, so
                                            // this insert also reaches the adapter, and adapter
                                            // positions match the indexes the save action reads
                                            // from creditCards.
                                            creditCards.add(0,card);
                                            CardAdapter adapter = new CardAdapter(PlateEditActivity.this, cards);
                                            v.listViewCards.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
    }

    private void InitViews() {
        v = new ViewHolder();
        v.TextViewPlateNo = (TextView) findViewById(R.id.TextViewPlateNo);
        v.TextViewName = (TextView) findViewById(R.id.TextViewName);
        v.listViewCards = (ListView) findViewById(R.id.listViewCards);
        v.TextViewActivityTitle = (TextView) findViewById(R.id.TextViewActivityTitle);
        v.EditTextDefaultAmount = (TextView) findViewById(R.id.EditTextDefaultAmount);
    }

    /**
     * Logs the message, hides the soft keyboard if a view has focus, then shows a long Snackbar
     * with a close action that does nothing beyond the Snackbar's own dismissal on click.
     */
    private void showMessage(String errorMessage) {
        Log.d(getClass().getSimpleName(), String.valueOf(errorMessage));
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        Snackbar.make(findViewById(android.R.id.content),errorMessage,Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.close).toUpperCase(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is created with the title "Save", then its title is cleared so only the tinted
        // icon shows in the toolbar.
        MenuItem item = menu.add("Save");
        item.setTitle("");
        item.setIcon(R.drawable.save);
        int Color =  ContextCompat.getColor(this, R.color.colorViewTint);
        item.getIcon().setColorFilter(Color, PorterDuff.Mode.SRC_IN);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String cardtoken="";
                // Both 0 (the placeholder row) and -1 (no row chosen) send an empty card token;
                // for example, index 2 sends the token of the second card returned by GetCards.
                if(selected_cardindex>0){
                    Card selectedCard = creditCards.get(selected_cardindex);
                    cardtoken = selectedCard.getCardToken();
                }
                // An empty field stores an empty string, clearing any earlier amount for this
                // plate.
                if (v.EditTextDefaultAmount.getText().length()>0){
                    tpConfig.setPlateDefaultAmount(PlateNo,v.EditTextDefaultAmount.getText().toString());
                }else{
                    tpConfig.setPlateDefaultAmount(PlateNo,"");
                }

                // The amount is already saved locally at this point, so it persists even when this
                // server call fails.
                userController.createManageAssetLimits(AssetToken, cardtoken).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<OneResponse>() {
                            @Override
                            public void onCompleted() {}
                            @Override
                            public void onError(Throwable e) {
                                showMessage(e.getMessage());
                            }
                            @Override
                            public void onNext(OneResponse oneResponse) {
                                // The screen closes only when RC is 0. Any other code leaves the
                                // user on the page with the server's message.
                                if(oneResponse.RC==0){
                                    PlateEditActivity.this.finish();
                                } else {
                                    showMessage(oneResponse.RCDesc);
                                }
                            }
                        });
                // Returning true marks the click as handled.
                return true;
            }
        });
        return true;
    }

    /**
     * Draws one row per card with a checkbox whose checked state follows selected_cardindex, not
     * the ListView's own choice state.
     */
    public class CardAdapter extends BaseAdapter {

        private LayoutInflater layoutinflater;
        private List<Card> listStorage;


        public CardAdapter(Context context, List<Card> customizedListView) {
            layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listStorage = customizedListView;
        }

        @Override
        public int getCount() {
            return listStorage.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Card.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            View view = layoutinflater.inflate(R.layout.listview_card, parent,false);
            TextView TextViewCardName = (TextView) view.findViewById(R.id.TextViewCardName);
            TextView TextViewCardNo = (TextView) view.findViewById(R.id.TextViewCardNo);
            ImageView ImageViewCard = (ImageView) view.findViewById(R.id.ImageViewCard);
            final CheckBox checkBoxSelectes = (CheckBox) view.findViewById(R.id.CheckBoxSelected);
            checkBoxSelectes.setVisibility(View.VISIBLE);
            // The placeholder row shows only its name and checkbox.
            if(position==0){
                ImageViewCard.setVisibility(View.GONE);
                TextViewCardNo.setVisibility(View.GONE);
            }
            view.setFocusable(true);
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click moves the selection to this row and stops the default-card match;
                    // notifyDataSetChanged redraws every row so the checkbox on the row selected
                    // before is cleared.
                    checkBoxSelectes.setChecked(true);
                    selected_cardindex=position;
                    LoadDefaultCard=true;
                    notifyDataSetChanged();
                }
            });
            // Runs until the first row whose token equals DefaultCardToken is seen or the user picks
            // a card. After that, user clicks are not overridden by the default on redraw.
            if(!LoadDefaultCard){
                if (listStorage.get(position).getCardToken().equals(DefaultCardToken)) {
                    LoadDefaultCard=true;
                    selected_cardindex=position;
                }
            }
            // Each redraw sets the checkbox from selected_cardindex, so at most one row appears
            // checked.
            if(position==selected_cardindex){
                checkBoxSelectes.setChecked(true);
            }else{
                checkBoxSelectes.setChecked(false);
            }
            Card data=listStorage.get(position);
            if(data!=null){
                TextViewCardName.setText(data.getCardName());
                TextViewCardNo.setText(data.getMaskedPan());
                // A card number beginning with "4" gets the Visa icon; any other first digit gets
                // the Mastercard icon.
                if(data.getCardNo().substring(0,1).equals("4")){
                    ImageViewCard.setImageDrawable(getResources().getDrawable(R.drawable.visa));
                }else{
                    ImageViewCard.setImageDrawable(getResources().getDrawable(R.drawable.mastercard));
                }
            }
            return view;
        }

    }
}
