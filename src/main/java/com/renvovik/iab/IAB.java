package com.renvovik.iab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.renvovik.helper.IabException;
import com.renvovik.helper.IabHelper;
import com.renvovik.helper.IabResult;
import com.renvovik.helper.Inventory;
import com.renvovik.helper.Purchase;
import com.renvovik.helper.SkuDetails;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

/**
 * Activity that bridges Unity to billing. Observer callbacks and the billing configuration reach
 * the live instance only through the static current field.
 */
public class IAB extends UnityPlayerActivity {

  /*
   Initialization
   java function: IAB.setUnityParentObject(objectName);
   parameters: objectName, name of the object in the unity scene
   example: IAB.setUnityParentObject("RenvovikGO");

   Set public key
   function: IAB.setPublicKeyGoogleAPI(public_key);
   parameters: the public_key
   example: IAB.setPublicKeyGoogleAPI("MY_PUBLIC_KEY_GOOGLE_API");

   Checks if Android In-App Billing is Supported
   java bool function: IAB.isBillingSupported();
   example: IAB.isBillingSupported();

Calls Google's Web store a purchase dialog
java function: IAB.purchaseObjectById(itemId);
parameters:
itemId: product id that is synchronized from the Web store
example: IAB.purchaseObjectById(“android_test_item”);

public String isInventoryDownload()
public void getInventory(String skus) -- separa por ]
*/

	// Debug tag, for logging
	static final String TAG = "IAB";
	
	private String mUnityParentObjectName;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	
	private boolean mBillingAvailable = false;
	/**
	 * Static and overwritten by each onCreate, so it always refers to the most recently created
	 * instance.
	 */
	private static UnityPlayerActivity current;
	private AbstractBillingObserver mBillingObserver;
	private boolean mInventoryDownload = false;
	private String mInventoryDownloadedInfo = "";
	/**
	 * Text of the last purchase state or response code; "idle" until the first such callback.
	 * Polled through getPurchaseInformation.
	 */
	private String mPurchaseResponse = "idle"; 
	private boolean isPurchasing = false;
	private IabHelper mHelper = null;
	private String publicKey;
	
	private ProgressDialog barraProgreso=null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set the member value
        current = this;
        // Registering the observer also starts the billing and subscription checks. setup() calls
        // this again, so each key set adds another observer.
        setupObserver();

		Log.d("IAB", "onCreate method has been executed");
    }
    
	public boolean isPurchasing() {
		return isPurchasing;
	}

	public void setPurchasing(boolean stat) {
		isPurchasing = stat;
	}

	/**
	 * Null until the first onCreate.
	 */
	public static UnityPlayerActivity activity(){
    	Log.d("IAB", "activity value has been returned to Unity3D");
    	return current;
    }
    
    /* Just so Unity3D knows where to point the events */
	public void setUnityParentObject(String unityParentObjectName){
		mUnityParentObjectName = unityParentObjectName;
        Log.d("IAB", "UnityParentObjectName is: " + mUnityParentObjectName);
	}

	/* Unity java function to check if Google Playstore billing is supported
	 * Example: IAB.isBillingSupported() */
	public boolean isBillingSupported() {
		Log.d("IAB", "isBillingSupported has been returned with a value of: " + mBillingAvailable);
		return mBillingAvailable;
	}
		
    public void onBillingChecked(boolean supported) {
        if (supported) {
            mBillingAvailable = true;
            restoreTransactions();
        } else {
            mBillingAvailable = false;
            // Show error message
            showMessage(String.valueOf(IAB.DIALOG_BILLING_NOT_SUPPORTED_ID));
        }
	}
     
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
        Log.d("IAB", "Sending information for event onPurchaseStateChanged");

        // The enum constant name is what Unity reads back.
        dropPurchaseResponse(state.toString());

        Log.d("IAB", state.toString() + " response sent to Unity3D");
    }
    
	public void onRequestPurchaseResponse(String itemId,
			BillingRequest.ResponseCode response) {
        Log.d("IAB", "Sending information for event onRequestPurchaseResponse");

        dropPurchaseResponse(response.toString());

        Log.d("IAB", response.toString() + " response sent to Unity3D");
        
        // Cleared for every response code, including failures, so the flag only spans the wait for
        // the first response.
        setPurchasing(false);
        
	}
	
	public void onSubscriptionChecked(boolean supported){
		
	}
	
	/* Unity java function to purchase an item by its ID. Google PlayStore will populate the metadata in
	 * it's default purchase dialog of your item before purchasing.
	 * Example: IAB.purchaseObjectById("android.test.purchased") */
	public boolean purchaseObjectById(String itemID){
		Log.d("IAB", "Sending thread information to request purchase event with ItemID: " + itemID);
        // The outcome arrives later through onRequestPurchaseResponse, so the return value is
        // always true.
        BillingController.requestPurchase(this, itemID, true, null);
        
        setPurchasing(true);
        
        return true;
	}
	
	public void setPublicKeyGoogleAPI(String key){
        // The key needs at least three characters, or charAt throws before the key is stored and
        // before setup runs.
        Log.i("IAB", "Setting public key: ["
				+ key.charAt(0) + key.charAt(1) + key.charAt(2)
				+ "*************** this key has been obfuscated for security reasons ****************]");
		publicKey = key;

        // Invoke setup
        setup();		
	}

    public String getPurchaseInformation() {
        return mPurchaseResponse;
    }
    
    /* See if you have purchased any items before */
    private void restoreTransactions() {
    	// Restores at most once per observer, as tracked by the observer's restored flag.
    	if (!mBillingObserver.isTransactionsRestored()) {
            BillingController.restoreTransactions(this);
            Log.d("IAB", "Transactions restored");
        }
    }

    private void setup() {
    	BillingController.setDebug(true);
        BillingController.setConfiguration(new BillingController.IConfiguration() {
			@Override
			public byte[] getObfuscationSalt() {
				// placeholder obfuscation salt
				return new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			}
			@Override
			public String getPublicKey() {
				// The key is read from current when the library asks for it, not from the instance
				// that installed this configuration.
				return ((IAB)current).publicKey ;
			}
		});
		setupObserver();
	}
    
    private void setupObserver(){
        Log.d("IAB", "Setting up BillingObserver");
        mBillingObserver= new AbstractBillingObserver(this) {
			
			@Override
			public void onBillingChecked(final boolean supported) {
				Log.d("IAB", "Detecting is billing is supported: " + supported);
				((IAB) current).onBillingChecked(supported);
			}

			// State changes are dropped here, so this activity's onPurchaseStateChanged is not
			// reached through this observer.
			@Override
			public void onPurchaseStateChanged(String arg0, Transaction.PurchaseState arg1) {
			}

			@Override
			public void onSubscriptionChecked(final boolean supported) {
				Log.i("IAB", "Setting function for detect if Billing Subscription is checked");
				((IAB) current).onSubscriptionChecked(supported);

			}

			@Override
			public void onRequestPurchaseResponse(String itemId,
					BillingRequest.ResponseCode response) {
				((IAB) current).onRequestPurchaseResponse(itemId, response);
			}
    	};

	Log.i("IAB", "Registering observer with mBillingObserver = " +  mBillingObserver.toString());
    BillingController.registerObserver(mBillingObserver);
    Log.i("IAB", "Checking if billing is supported");
    // The results arrive asynchronously through the observer overrides above.
    BillingController.checkBillingSupported(this);
    Log.i("IAB", "Checking if subscription is supported");
    BillingController.checkSubscriptionSupported(this);
    }

    private void showMessage(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT).show();
	}
    
    
    private void dropPurchaseResponse(String dpr) {
    	Log.i(TAG, "Purchase response modified");
    	
    	mPurchaseResponse = dpr;
    	
    }
    
    public void getInventory(String skus) {
    	
        // Trailing empty entries are dropped, so "a]b]" gives two SKUs. An empty string gives one
        // empty SKU.
        final String [] splitArray = skus.split("]");
        final List<String> additionalSkuList = new ArrayList<String>();
        
        // setPublicKeyGoogleAPI must run first; with a null key, contains throws
        // NullPointerException.
        String base64EncodedPublicKey = publicKey;

        // Sanity checks for a key and package name left from the sample
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        if (getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

    	
        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(IAB.current, base64EncodedPublicKey);

        // enable debug logging
        mHelper.enableDebugLogging(true);
        // Start setup; the listener is called once setup completes.
        Log.d(TAG, "Starting setup.");

        // Setup completes asynchronously. Everything that follows runs inside this callback, and
        // the result is not checked before querying.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                
            	for (String string : splitArray) {
    
            		additionalSkuList.add(string);
    	      }                
                try{
	                // Passing true asks for SKU details as well as owned purchases for the listed
	                // SKUs.
	                Inventory inv = mHelper.queryInventory(true,additionalSkuList);
	                
	                for (String string : additionalSkuList) {
	                	SkuDetails skuDetails = inv.getSkuDetails(string);
	                	
	            		Purchase haspurchase = inv.getPurchase(string);
	            		boolean purchased = false;
	                	
	                	// A non-null Purchase means the SKU is owned.
	                	if (haspurchase != null){
	                		purchased = true;
	                	}
	                		
	                	Log.i(TAG, "***********");
	                	Log.i(TAG, "Titulo: " + skuDetails.getTitle());
	                	Log.i(TAG, "Precio: " + skuDetails.getPrice());
	                	Log.i(TAG, "Purchased: " + purchased);
	                	Log.i(TAG, "mType: " + skuDetails.getType());

	                	// One record per SKU, fields split by ']' and records ended by '#', e.g.
	                	// "Coins]0,99 €]false]coins_100]#". The string is never cleared, so repeat
	                	// calls append.
	                	mInventoryDownloadedInfo += skuDetails.getTitle() +
	                						"]" + skuDetails.getPrice() + "]" + purchased + "]" + string + "]#";
	                }
	                
	                
	                // Set only when every SKU was processed without an IabException. It is never
	                // reset, so a later failed call still reports true.
	                mInventoryDownload = true;  
                
                }catch(IabException e){
 	                Log.i(TAG, "Error inventario");
 					e.printStackTrace();
 				}
               
                
            }
        });

    }

    // Returns whether the inventory has finished downloading
    public String isInventoryDownload()
    {
        Log.d(TAG, "isInventoryDownload: " + mInventoryDownload);
        
        // Returned as "true" or "false" text for Unity.
        return String.valueOf(mInventoryDownload);
    }
    
    // Returns the downloaded inventory information
    public String getInventory()
    {
        Log.d(TAG, "getInventory");
        
        return mInventoryDownloadedInfo;
    }   
    

	public void muestraSplash (final String tit, final String text) {

		// The Thread is never started; it is only passed as a Runnable, so run() executes on the
		// UI thread, which the dialog requires.
		runOnUiThread(
			new Thread(new Runnable() {
				public void run() {		
				AlertDialog alertDialog = new AlertDialog.Builder(IAB.current).create();
		 
				// Setting Dialog Title
		        alertDialog.setTitle(tit);
		 
				// Setting Dialog Message
		        alertDialog.setMessage(text);
		 
		        // Setting OK Button
		        alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	alertDialog.dismiss();
				    }
		        });
		        
		        
		        // Showing Alert Message
		        alertDialog.show();

				}
			}
		        )
		);
	}
    
}
