/*
 * Drives a card-payment flow inside a host FragmentActivity: card listing, purchase, card deletion
 * and card registration each call C4netClient, mostly on a new worker thread. When a server
 * response carries code 5001, showPinDialog swaps a PinFragment holding a web view into the host's
 * "embedded" container; otherwise the result goes straight to the IC4netAction's onCompleted.
 * Registration first shows RegisterFragment, which checks the typed card fields (terms box, Luhn
 * checksum, expiry) before calling addCard. Layouts and view ids are looked up by name in the host
 * app's package, and the latest fragments are kept in static fields shared by all runners.
 */
package com.pelriren.c4netLib;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelriren.c4netLib.c4net.C4netClient;
import com.pelriren.c4netLib.c4net.IC4netAction;
import com.pelriren.c4netLib.c4net.IC4netGetCardsResponse;
import com.pelriren.c4netLib.common.C4netErrorCode;
import com.pelriren.c4netLib.common.C4netResponse;


public class C4netRunner
{
	/**
	 * Set by the six-argument Register and by DeleteCard, read by Purchase and the four-argument
	 * Register; it stays null until one of the setters has run.
	 */
	String msisdn;
	public C4netClient c4netManager;
	Thread newThread;
	/**
	 * Host activity set by Register and DeleteCard; registerInner and deleteInner use it for the
	 * fragment manager and resource lookups, so they rely on a public caller having set it first.
	 */
	FragmentActivity context;

	/**
	 * Static, so shared by every runner: registerInner stores the newest registration fragment
	 * here and setToken writes through it.
	 */
	static RegisterFragment fragmentRegister;
	static Fragment fragmentPinEnter;
	static Fragment fragmentDirectPurchase;
	static Fragment fragmentSelectCard;


	public C4netRunner(Context context) {
		// The default base URL can be replaced later with setUrl; the context is wrapped in a
		// C4netContextHolder for the client.
		c4netManager = new C4netClient("https://payment-test.example/C4NetSdk/PSPSdkService.svc", new C4netContextHolder(context),
				"+01");
	}

	public void setUrl(String url) {
		c4netManager.setBaseUrl(url);
	}

	/**
	 * Uses the given client as is; the context argument is not stored, and the activity field
	 * stays null until Register or DeleteCard sets it.
	 */
	public C4netRunner(Context context, C4netClient c4netManager) {
		this.c4netManager = c4netManager;

	}


	/**
	 * Updates only the latest registration fragment and does nothing before Register has created
	 * one. The add-card worker reads the fragment's token field when it runs, so a new token
	 * applies to the next register press.
	 */
	public void setToken(String token)
	{
		if (fragmentRegister != null)
			fragmentRegister.token = token;
	}

	//region GetCards Methods
	 public void GetCards(String token,final String customerId, final IC4netGetCardsResponse callback)
	{
		// getCardList runs on a new thread and this method returns at once; the callback is handed
		// to the client to receive the result.
		newThread = new Thread(new Runnable() {
			public void run() {
				c4netManager.getCardList(customerId, callback);
			}
		});
		newThread.start();
	}
	//endregion
	//region Purchase methods
	/**
	 *
	 * @deprecated the description is ignored; use {@link #Purchase(FragmentActivity, String, IC4netAction, String, String)}
	 */
	@Deprecated
	 public void Purchase(final FragmentActivity activity, final String reference, final IC4netAction action, final String amount, final String currency, final String description)
	{
		purchaseWithParameters(activity, reference, action, this.msisdn, amount, currency);
	}

	public void Purchase(final FragmentActivity activity, final String reference, final IC4netAction action, final String amount, final String currency)
	{
		purchaseWithParameters(activity, reference, action, this.msisdn, amount, currency);
}

	private void purchaseWithParameters(final FragmentActivity activity, final String reference, final IC4netAction action, final String msisdn, final String amount, final String currency)
	{
		// The purchase request runs on a worker thread. onShowProgress and onCompleted are called
		// from it; the PIN fragment is shown on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				// onShowProgress fires before initPurchase, and every later path ends either in
				// the PIN fragment or in onCompleted.
				action.onShowProgress();
				final C4netResponse requestResponse = c4netManager.initPurchase(reference, currency, amount) ;
				// response code 5001 asks for PIN entry
				if(requestResponse.getResponseCode().equals("5001"))
				{
					// The fragment transaction is posted back to the UI thread; the response is
					// final so the inner Runnable can read it.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showPinDialog(activity, c4netManager, requestResponse, action);
						}
					});
				}
				else{
					action.onCompleted(requestResponse);
				}
			}
		}).start();
	}



	private void startTransactionInner(IC4netAction action, String orderId, String amount, String description) {

	}
	//endregion
	public void Register(final FragmentActivity context, final String token, final IC4netAction action,  boolean bBackground) {
		this.context = context;

		// With bBackground true, registerInner, including the fragment commit and onFragmentShown,
		// runs on a new thread; otherwise on the caller's thread. This overload passes an empty
		// card id.
		if (bBackground)
		{
			newThread = new Thread(new Runnable() {
				public void run() {
					registerInner(token, action, msisdn,"","");
				}
			});
			newThread.start();
		}
		else
			registerInner(token, action, this.msisdn, "", "");
	}

	/**
	 * Stores msisdn in the field before branching, so the worker thread and later Purchase calls
	 * see it; cardId is forwarded to the registration fragment.
	 */
	public void Register(final FragmentActivity context, final String token, final String msisdn, final String cardId, final IC4netAction action, final boolean background)
	{
		this.context = context;
		this.msisdn = msisdn;
		if (background)
		{
			newThread = new Thread(new Runnable()
			{
				public void run() { registerInner(token, action, msisdn, cardId, ""); }
			});
			newThread.start();
		}
		else
			registerInner(token, action, msisdn, cardId, "");
	}


	private void registerInner(String token, final IC4netAction action, String msisdn, String cardId, String cardName) {

		// Replaces whatever the host's "embedded" container shows and adds a back-stack entry
		// named "register", so Back returns to the previous content.
		FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
		RegisterFragment newFragment = RegisterFragment.create(context, this.c4netManager, cardId, action, token);
		fragmentRegister = newFragment;
		ft.replace(context.getResources().getIdentifier("embedded","id", context.getPackageName()),newFragment).addToBackStack("register");

		ft.commit();

		// commit is asynchronous, so onFragmentShown (result true, lastScreen 1) can be reported
		// before the fragment's view exists.
		C4netResponse response = new C4netResponse();
		response.setResult(true);
		response.setLastScreen(1);
		action.onFragmentShown(response);

	}
	/**
	 * Like Register, it records the activity and msisdn first; with bBackground false the
	 * removeCard network call runs on the caller's thread.
	 */
	public void DeleteCard(final FragmentActivity context, final String customerId, final String cardId, final String msisdn, final IC4netAction action, boolean bBackground)
	{
	this.context = context;
	this.msisdn = msisdn;
	if(bBackground) {
			newThread = new Thread(new Runnable() {
			public void run() {
				deleteInner(customerId, cardId, action);
			}
		});
			newThread.start();
	}
	else
			deleteInner(customerId, cardId, action);
	}

	private void deleteInner(final String customerId, final String cardId, final IC4netAction action)
	{
		// Code 5001 leads to the PIN page; any other code, success or error, goes to onCompleted
		// on the thread that made the call.
		C4netResponse response = c4netManager.removeCard(customerId, cardId);
		if(response.getResponseCode().equals("5001"))
		{
			showPinDialog(context, c4netManager, response, action);
		}
		else{
			action.onCompleted(response);
		}
	}

	//region Dependency methods
	public static final boolean isValidPhoneNumber(CharSequence target) {
		// Only exactly ten characters reach the pattern check: "5551234567" goes on to
		// Patterns.PHONE, while "+15551234567" fails at once. A null target throws.
		if (target.length() != 10) {
			return false;
		} else {
			return  Patterns.PHONE.matcher(target).matches();
		}
	}
	//endregion

	//credit card no validation method.
	private static boolean validateCardNo(String cardNo) {
		// Luhn checksum: from the second-to-last digit leftward every other digit is doubled,
		// minus 9 when above 9, and the total must be a multiple of 10. For "79927398713" the
		// doubled digits 9,2,3,8,1 become 9,4,6,7,2 and the sum is 70, so it passes.
		int[] cardIntArray=new int[cardNo.length()];

		for(int i=0;i<cardNo.length();i++) {
			char c=cardNo.charAt(i);
			// Non-digits are not rejected here: getNumericValue gives -1 for most symbols and 10
			// or more for letters, and those values enter the sum; the caller strips mask
			// characters first.
			cardIntArray[i]= Character.getNumericValue(c);
		}

		for(int i=cardIntArray.length-2;i>=0;i=i-2) {
			int num=cardIntArray[i];
			num=num*2;
			if(num>9) {
				num=num-9;
			}
			cardIntArray[i]=num;
		}

		// An empty string sums to 0 and passes; the click handler rejects empty numbers before
		// calling this.
		int sum=0;
		for(int i=0;i<cardIntArray.length;i++) {
			sum+=cardIntArray[i];
		}

		if (sum%10==0) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Card registration form. Its fields come from create; one built through the public
	 * no-argument constructor has none of them and shows no view.
	 */
	public static  final class RegisterFragment extends Fragment
	{
		C4netClient manager;
		IC4netAction listener;
		Button registerButton;
		Button cancelButton;
		TextView amountField;
		EditText numberField;
		EditText cvcField;
		EditText nameField;
		/**
		 * Read by the add-card thread when it runs, and overwritten by setToken.
		 */
		String token;
		CheckBox termsCheckBox;
		FragmentActivity activity;
		TextView termsLink;
		String msisdn;


		Spinner monthSpinner;
		Spinner yearSpinner;



		/**
		 * Raises the static flag that onCreateView requires before it builds the form.
		 */
		static RegisterFragment create(FragmentActivity activity, C4netClient manager, String msisdn, IC4netAction listener, String token ) {
			createRequested = true;
			return new RegisterFragment(activity, manager, msisdn, listener, token);
		}

		public RegisterFragment(){ }
		static boolean createRequested = false;
		private RegisterFragment(FragmentActivity activity, C4netClient manager, String msisdn, IC4netAction listener, String token
		) {
			this.manager = manager;
			this.listener = listener;
			this.activity = activity;
			this.token = token;
			this.msisdn = msisdn;
		}



		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View fragView = null;
			// The flag is static and never reset. A fragment created before any call to create in
			// this process, or re-created by the fragment manager without one, returns no view.
			if (!createRequested || activity == null) { return fragView; }
			// The layout and every view id are resolved by name in the host app's package, so the
			// host must ship a register_dialog layout with these ids.
			fragView = inflater.inflate(activity.getResources().getIdentifier("register_dialog", "layout",activity.getPackageName()), container, false);

			registerButton = fragView.findViewById(activity.getResources().getIdentifier("btnRegister","id",activity.getPackageName()));

			// The button starts disabled and is then kept in step with the checkbox's current
			// state and every later change to it.
			registerButton.setEnabled(false);

			registerButton.setClickable(false);
			termsCheckBox = (CheckBox) fragView.findViewById(activity.getResources().getIdentifier("checkTerms","id",activity.getPackageName()));
			cvcField =(EditText) fragView.findViewById(activity.getResources().getIdentifier("cvc","id",activity.getPackageName()));
			int id = activity.getResources().getIdentifier("btnCancel","id",activity.getPackageName());
			// btnCancel is optional: getIdentifier returns 0 when the host has no such id, and
			// then no cancel handler is set.
			if (id != 0)
			{
				cancelButton = fragView.findViewById(id);
				if (cancelButton != null)
					cancelButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v) { RegisterFragment.this.listener.onCanceled(); }

					});
			}
			termsLink = (TextView) fragView.findViewById(activity.getResources().getIdentifier("checkTermsLink","id",activity.getPackageName()));
			// The terms link has no such check, so checkTermsLink must exist in the layout.
			termsLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					RegisterFragment.this.listener.onShowTermsAndConditions();
				}
			});

			final int monthId = activity.getResources().getIdentifier("expMonth","id",activity.getPackageName());
			int yearId = activity.getResources().getIdentifier("expYear","id",activity.getPackageName());
			// Class names are compared for equality, so a subclass of C4netSpinner fails just as a
			// plain Spinner does, and building the view ends in a RuntimeException.
			if(!(fragView.findViewById(monthId).getClass().getName().equals(C4netSpinner.class.getName()) && fragView.findViewById(yearId).getClass().getName().equals(C4netSpinner.class.getName()))) {
				throw new RuntimeException("Huop, Mert abii. naptin??");
			}
			final int numberId = activity.getResources().getIdentifier("number","id",activity.getPackageName());

			// Stays 0 if the lookup throws; getIdentifier itself returns 0 for a missing name.
			int nameId = 0;
			try {
				nameId = activity.getResources().getIdentifier("cardName","id",activity.getPackageName());
			}
			catch (Exception ex) {

			}
			// Same exact-class rule: the card number view must be a MaskedC4netEditText and the
			// name view a C4netEditText.
			if(!(fragView.findViewById(numberId).getClass().getName().equals(MaskedC4netEditText.class.getName()) && fragView.findViewById(nameId).getClass().getName().equals(C4netEditText.class.getName()))) {
				throw new RuntimeException("Huop, Mert abii. naptin??");
			}
			monthSpinner = fragView.findViewById(monthId);
			yearSpinner = fragView.findViewById(yearId);

			nameField = (EditText) fragView.findViewById(nameId);

			numberField = ((EditText)fragView.findViewById(numberId));

			amountField = (EditText) fragView.findViewById(activity.getResources().getIdentifier("amount","id",activity.getPackageName()));

			registerButton.setEnabled(termsCheckBox.isChecked());
			registerButton.setClickable(termsCheckBox.isChecked());
			termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					registerButton.setEnabled(isChecked);
					registerButton.setClickable(isChecked);
				}
			});

			// Button Transference
			registerButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					C4netResponse response = new C4netResponse();
					// Checks run in order: terms, then name, number, Luhn checksum, month and
					// year. The first failure sends a result-false response with its error code to
					// onCompleted and stops. onShowProgress fires after the terms check, so the
					// later failures arrive after a progress call.
					if(!termsCheckBox.isChecked())
					{
						response.setResponseCode(C4netErrorCode.E_CHECK_TERMS_REQUIRED);
						response.setResponseDescription("Please check Terms&Conditions");
						response.setResult(false);
						listener.onCompleted(response);
						return;
					}
					listener.onShowProgress();


					final String cardName = nameField.getText().toString();
					// Removes the input mask's separators, e.g. "4111-1111 1111_1111" becomes
					// "4111111111111111".
					final String cardNumber = numberField.getText().toString().replace("-", "").replace("#", "").replace("_","").replace(" ", "");
					if(cardName.equals("")){
						response.setResponseCode(C4netErrorCode.E_CARD_NAME_EMPTY);
						response.setResponseDescription("Card name is empty");
						response.setResult(false);
						listener.onCompleted(response);
						return;
					}

					if(cardNumber.equals("")){
						response.setResponseCode(C4netErrorCode.E_CARD_NUMBER_EMPTY);
						response.setResponseDescription("Card number is empty");
						response.setResult(false);
						listener.onCompleted(response);
						return;
					}
					if(!validateCardNo(cardNumber)){
						response.setResponseCode(C4netErrorCode.E_CARD_NUMBER_INVALID);
						response.setResponseDescription("Card number is invalid");
						response.setResult(false);
						listener.onCompleted(response);
						return;
					}


					String y = yearSpinner.getSelectedItem().toString();
					String m = monthSpinner.getSelectedItem().toString();
					// A selection whose item id is 0, or whose label is empty, counts as missing.
					if(m.equals("") || monthSpinner.getSelectedItemId() == 0)
					{
						response.setResponseCode(C4netErrorCode.E_MONTH_EMPTY);
						response.setResponseDescription("Expire month is empty");
						response.setResult(false);
						listener.onCompleted(response);
						return;
					}
					if(y.equals("") || yearSpinner.getSelectedItemId() == 0)
					{
						response.setResponseCode(C4netErrorCode.E_YEAR_EMPTY);
						response.setResponseDescription("Expire year is empty");
						response.setResult(false);
						listener.onCompleted(response);
						return;
					}
					// Builds MMYY: year "2027" gives "27" and month "3" gives "03", so expiry is
					// "0327". The year label needs at least four characters and the month label
					// must parse as an integer, or these lines throw.
					String shortY = y.substring(2, 4);
					final int iMonth = Integer.parseInt(m);
					String shortM = String.format("%02d", iMonth);
					final String cvc = cvcField.getText().toString();
					final String expiry = shortM + shortY;


					Thread th = new Thread(new Runnable() {
						public void run() {
							// Runs on a new thread; a 5001 response moves to the UI thread to show
							// the PIN page, while any other response reaches onCompleted on this
							// worker thread.
							final C4netResponse response = manager.addCard(token, cardNumber, expiry, cvc, cardName);
							response.setMsisdn(null);
							if(response.getResponseCode().equals("5001"))
							{
								activity.runOnUiThread(new Runnable() {
									public void run() {
										showPinDialog(activity, manager, response, listener);
									}
								});
							}

							else{
								RegisterFragment.this.listener.onCompleted(response);
							}
						}
					});
					th.start();
				}
			});
			return fragView;
		}

	}
	/**
	 * Each PinFragment keeps the activity it was created for.
	 */
	public static final class PinFragment extends Fragment {
		private C4netClient manager;
		private final C4netResponse response;
		private final IC4netAction action;
		private OneWebView webView;
		private FragmentActivity activity;
		private static boolean createRequested = false;
		static PinFragment create(FragmentActivity activity, C4netClient manager, C4netResponse response, IC4netAction action) {
			createRequested = true;
			return new PinFragment(activity, manager, response,action);
		}

		/**
		 * FragmentManager uses this constructor when it re-instantiates the fragment. It then has
		 * no 3-D Secure page to show and returns no view.
		 */
		public PinFragment() {
			this.response = null;
			this.action = null;
		}

		private PinFragment(FragmentActivity activity, C4netClient manager, C4netResponse response, IC4netAction action)
		{
			this.activity = activity;
			this.manager = manager;
			this.response = response;
			this.action = action;
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			if (response == null) { return null; }
			// Same name-based lookup as the registration form: the host must provide a pin_enter
			// layout containing a oneWebView view.
			View fragView = inflater.inflate(activity.getResources().getIdentifier("pin_enter", "layout",activity.getPackageName()), container, false);
			webView = (OneWebView) fragView.findViewById(activity.getResources().getIdentifier("oneWebView", "id",activity.getPackageName()));
			webView.loadUrl(response, action);
			return fragView;
		}
	}

	/**
	 * This replaces the "embedded" container and adds a back-stack entry named "showpin". The
	 * addCard and purchase paths call it on the UI thread, while delete calls it from its own
	 * thread.
	 */
	public static void showPinDialog(final FragmentActivity activity, final C4netClient manager, final C4netResponse response, final IC4netAction action) {

		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		final PinFragment newFragment = PinFragment.create(activity, manager, response, action);
		// Static, so it holds the most recent PIN fragment across all runners.
		fragmentPinEnter = newFragment;
		ft.replace(activity.getResources().getIdentifier("embedded","id", activity.getPackageName()),
				newFragment).addToBackStack("showpin");

		ft.commit();
		// Reports onFragmentShown with result true right after the asynchronous commit; unlike
		// registerInner, no last-screen value is set.
		C4netResponse lastResponse = new C4netResponse();
		lastResponse.setResult(true);
		action.onFragmentShown(lastResponse);

	}



}
