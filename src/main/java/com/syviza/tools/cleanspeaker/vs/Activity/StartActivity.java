/*
 * Serves as the home screen: it opens the app's test and cleaning screens and sells a single
 * one-time remove-ads product through Play Billing. onCreate builds the BillingClient and at once
 * queries owned purchases, so an earlier purchase sets the FastSave REMOVE_ADS flag. The purchase
 * dialog leads to InAppPurchase, whose result comes back through onPurchasesUpdated and then
 * handlePurchase, which acknowledges the purchase, saves the flag and hides the ad views. Each
 * resume reloads the banner and decides whether to show the remove-ad button. Back opens an exit
 * screen or an exit dialog, and both receive the static start_activity reference.
 */
package com.syviza.tools.cleanspeaker.vs.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.syviza.tools.cleanspeaker.vs.EUGeneralClass;
import com.syviza.tools.cleanspeaker.vs.EUGeneralHelper;
import com.syviza.tools.cleanspeaker.vs.FireBaseInitializeApp;
import com.syviza.tools.cleanspeaker.vs.R;
import com.syviza.tools.cleanspeaker.vs.appads.AdNetworkClass;

import java.lang.reflect.Method;
import java.util.List;

import rb.exit.nativelibrary.MyExitView;

public class StartActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Entry points to the feature screens; each is wired in onCreate to start one activity.
     */
    LinearLayout ll_manual_mode, ll_auto_mode, ll_speakerTest, ll_audio_test, ll_bass_check;
    RelativeLayout rel_remove_ad, rel_info;
    Animation push_animation;

    /**
     * Created in InAppBillingSetup; the purchase query, the purchase flow and acknowledgement all
     * go through this one client.
     */
    private BillingClient mBillingClient;

    /**
     * Static handle to the live instance, passed to EUGeneralClass.ExitDialog. onDestroy clears it
     * only when it still points at this instance, so a newer instance's value is kept.
     */
    public static Activity start_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only Resources.NotFoundException is caught. A missing resource ends setup at that step,
        // and any later listeners stay unwired.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_start);

            start_activity = this;
            // Cleared here. SpeakerCheckerActivity sets it back to true in its BackScreen.
            EUGeneralHelper.is_show_open_ad = false;

            // Sets up the exit library, which onBackPressed uses later through
            // MyExitView.OpenExitScreen.
            MyExitView.init(this);

            push_animation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

            rel_info = findViewById(R.id.rl_info);
            rel_remove_ad = findViewById(R.id.rl_ad);

            // Billing is set up before the buttons are wired, so mBillingClient exists by the time
            // the remove-ad button can reach InAppPurchase.
            InAppBillingSetup();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ll_manual_mode = findViewById(R.id.ll_manualmode);
            ll_auto_mode = findViewById(R.id.ll_automode);
            ll_speakerTest = findViewById(R.id.ll_speakerTest);
            ll_audio_test = findViewById(R.id.ll_audiotest);
            ll_bass_check = findViewById(R.id.ll_basscheck);

            ll_manual_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(StartActivity.this, ManualActivity.class));
                }
            });

            ll_auto_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(StartActivity.this, CleanActivity.class));
                }
            });

            ll_speakerTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(StartActivity.this, CheckerOptionActivity.class));
                }
            });

            ll_audio_test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(StartActivity.this, DelayTestActivity.class));
                }
            });

            ll_bass_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(StartActivity.this, CheckBassSoundActivity.class));
                }
            });

            // Asks for confirmation before any billing call is made.
            rel_remove_ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConformPurchaseDialog();
                }
            });

            rel_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(StartActivity.this, InfoActivity.class));
                }
            });

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this activity as the PurchasesUpdatedListener and enables pending one-time
     * purchases. It then starts the connection and asks which purchases are already owned.
     */
    private void InAppBillingSetup() {
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();

        mBillingClient = BillingClient.newBuilder(this)
                .setListener(StartActivity.this)
                .enablePendingPurchases(pendingPurchasesParams)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        queryPurchases();
    }

    /**
     * Reuses the rate dialog layout with its texts replaced. Purchase runs InAppPurchase and then
     * dismisses the dialog, even if that call throws; Cancel only dismisses it.
     */
    private void ConformPurchaseDialog() {
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView head = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        head.setText("In-App Purchase");
        message.setText("With purchasing this item all ads from application will be removed.");
        yes.setText("Purchase");
        no.setText("Cancel");

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    InAppPurchase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }


    /**
     * Asks Play for the details of the single INAPP product REMOVE_ADS_PRODUCT_ID and launches the
     * purchase screen for each returned entry with that id. The purchase result arrives later in
     * onPurchasesUpdated, not here.
     */
    private void InAppPurchase() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {

                        // When the returned list is empty, the loop body never runs and no
                        // purchase screen opens.
                        for (ProductDetails productDetails : productDetailsList) {

                            String product_id = productDetails.getProductId();

                            if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(product_id)) {

                                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                        ImmutableList.of(
                                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                                        .setProductDetails(productDetails)
                                                        .build()
                                        );

                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();

                                // Launch the billing flow
                                BillingResult billingResult1 = mBillingClient.launchBillingFlow(StartActivity.this, billingFlowParams);
                                billingResult1.getResponseCode();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Restores the ad-free state at startup. Any owned INAPP purchase whose product list contains
     * REMOVE_ADS_PRODUCT_ID sets the FastSave flag. This path only ever writes true, so when no
     * purchase is found, a value stored earlier stays as it is.
     */
    private void queryPurchases() {

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                // Returns at once on a null list, so nothing is saved.
                if (list == null)
                    return;

                if (!list.isEmpty()) {
                    for (Purchase purchase : list) {
                        // A purchase can cover several products, so the id is looked up in the
                        // whole list.
                        if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        }
                    }
                }
            }
        };

        mBillingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
    }

    /**
     * Called with the outcome of launchBillingFlow. On OK every purchase goes to handlePurchase.
     * USER_CANCELED does nothing. ITEM_ALREADY_OWNED saves the flag and hides the ad views
     * straight away. Any other code, or OK with a null list, is ignored.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {

            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    /**
     * Only the PURCHASED state is handled, so a pending purchase is skipped here. An
     * unacknowledged purchase is acknowledged first, and the flag is saved in that callback once
     * the result is OK. An already acknowledged purchase is checked for the remove-ads id before
     * the flag is saved.
     */
    private void handlePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());


                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();
                    }
                }
            };

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The flag and the hidden views depend on this asynchronous call succeeding. If
                // the acknowledge result is not OK, nothing is saved.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            } else {
                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the banner and the remove-ad button are re-evaluated whenever
        // the user comes back from another screen.
        AdMobConsent();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still refers to this instance, so a newer StartActivity that has
        // already replaced it keeps its reference.
        if (start_activity == this) {
            start_activity = null;
        }
        super.onDestroy();
    }

    private void AdMobConsent() {
        EUGeneralHelper.is_ad_closed = true;

        LoadBannerRectangleAd();
        ShowHideAdFreeIcon();
    }

    /**
     * The remove-ad button is shown only when the device is online, the user is a Google Play user
     * and no ad purchase is recorded; each other combination hides it.
     */
    private void ShowHideAdFreeIcon() {
        if (EUGeneralClass.isOnline(StartActivity.this)) {
            boolean is_google_play_user = FireBaseInitializeApp.IsGooglePlayUser();

            if (is_google_play_user) {
                boolean is_ad_purchased = FireBaseInitializeApp.IsAdPurchased();


                if(!is_ad_purchased) {
                    rel_remove_ad.setVisibility(View.VISIBLE);
                } else {
                    rel_remove_ad.setVisibility(View.GONE);
                }

            } else {
                rel_remove_ad.setVisibility(View.GONE);
            }
        } else {
            rel_remove_ad.setVisibility(View.GONE);
        }
    }

    private void LoadBannerRectangleAd() {
        RelativeLayout rl_banner_ad = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerRectangleAd(StartActivity.this, rl_banner_ad);
    }

    /**
     * Hides the banner container and the remove-ad button after a purchase is confirmed.
     * rel_remove_ad is looked up again from the layout before it is hidden.
     */
    private void HideViews(){
        RelativeLayout rl_banner_ad = findViewById(R.id.ad_layout);
        AdNetworkClass.HideAdLayout(rl_banner_ad);

        rel_remove_ad = findViewById(R.id.rl_ad);
        rel_remove_ad.setVisibility(View.GONE);
    }

    /**
     * super is not called, so back does not finish this screen here. The library exit screen opens
     * only when ads are not purchased, the device is online and the user is a Google Play user;
     * the other three branches all show EUGeneralClass.ExitDialog.
     */
    @Override
    public void onBackPressed() {

        boolean is_ad_purchased = FireBaseInitializeApp.IsAdPurchased();

        if(!is_ad_purchased) {

            if (EUGeneralClass.isOnline(StartActivity.this)) {
                boolean is_google_play_user = FireBaseInitializeApp.IsGooglePlayUser();

                if (is_google_play_user) {
                    // is_ad_purchased is always false at this point because of the outer check,
                    // and is_google_play_user is true.
                    MyExitView.OpenExitScreen(is_ad_purchased, is_google_play_user, EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
                } else {
                    EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
                }

            } else {
                EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
            }
        } else {
            EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
        }
    }
}
