/*
 * Shared base for the app's settings screens; every purchase flag and prompt flag lives in the
 * app's CachedPreferences. onCreate first writes true under each product id the store reports
 * owned, then calls the subclass's initContent, so content built there already sees unlocked
 * products. purchaseItem writes the same flag, and shouldShowAds reads it back through
 * SystemHelper.hasDonated, which showInterstitial and hideInterstitial check before touching ads.
 * Each dialog method catches its own exceptions and only logs them, so a failure leaves the screen
 * as it was.
 */
package com.galverix.rounded.corner.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.CheckBox;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.custom.FeedbackView;
import com.galverix.rounded.corner.util.DonateProducts;
import com.galverix.rounded.corner.util.Logger;
import com.galverix.rounded.corner.util.SystemHelper;

import java.util.Map;

import ads.AdsStandIn;
import billing.BillingStandIn;

/**
 * Base of every settings screen: records the products the store reports owned, then lets the
 * subclass build its content. Purchases, ads, the contact form and the rating prompt live here.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Product id used both by the disable-ads menu item and by the ad checks; once it is saved as
     * true, shouldShowAds returns true and interstitials are no longer requested or hidden.
     */
    private static final String NO_ADS = "com.galverix.rounded.corner.noads";
    /**
     * Preference key that records that the rating prompt has already been shown.
     */
    private static final String FEEDBACK_ASKED = "feedback_asked";

    /**
     * Runs at the end of onCreate, after owned products are recorded, so subclasses build their
     * views with purchase state already restored.
     */
    public abstract void initContent(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The try covers only the restore, so a billing failure is logged and initContent still
        // runs.
        try {
            // Owned products are stored like a finished purchase, so hasDonated finds them.
            for (String productId : BillingStandIn.getOwnedProducts()) {
                RoundedCornerApp.getPreferences(this).saveBoolean(productId, true);
            }
        } catch (Exception e) {
            Logger.error("restore purchases: " + e.getMessage());
        }
        initContent(savedInstanceState);
    }

    /**
     * True when the product is unlocked, by its own purchase or by any donation.
     */
    public boolean shouldShowAds(String productId) {
        return SystemHelper.hasDonated(getApplicationContext(), productId);
    }

    /**
     * The product is recorded only when the store reports it paid.
     */
    public void purchaseItem(String productId) {
        try {
            if (BillingStandIn.purchase(this, productId)) {
                RoundedCornerApp.getPreferences(this).saveBoolean(productId, true);
                // Rebuilds the options menu so items that depend on the new purchase state are
                // shown again.
                invalidateOptionsMenu();
            } else {
                Logger.debug("purchase not completed: " + productId);
            }
        } catch (Exception e) {
            Logger.error("purchaseItem: " + e.getMessage());
        }
    }

    /**
     * Product id to the store's detail text; empty when the store gives none.
     */
    public Map<String, String> getPurchaseItemDetails() {
        return BillingStandIn.getProductDetails();
    }

    /**
     * Lists the donation products, by their detail text when the store has one, and purchases
     * the chosen one.
     */
    public void showDonateDialog() {
        try {
            final String[] productIds = DonateProducts.extendedProductIds;
            Map<String, String> details = getPurchaseItemDetails();
            String[] labels = new String[productIds.length];
            for (int i = 0; i < productIds.length; i++) {
                // A product the store gives no detail for shows its raw id, so there is always one
                // row per id and the clicked index maps straight back to productIds.
                labels[i] = details.containsKey(productIds[i]) ? details.get(productIds[i]) : productIds[i];
            }
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.donate)
                    .setItems(labels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            purchaseItem(productIds[which]);
                        }
                    })
                    .setNegativeButton(R.string.choose_cancel, null)
                    .show();
        } catch (Exception e) {
            Logger.error("showDonateDialog: " + e.getMessage());
        }
    }

    /**
     * Shows the feedback form; OK hands its text, and the log when asked, to an email app.
     */
    public void showContactDialog() {
        try {
            final FeedbackView feedbackView = new FeedbackView(this);
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.app_name)
                    .setView(feedbackView)
                    .setNegativeButton(R.string.choose_cancel, null)
                    .setPositiveButton(R.string.choose_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String content = feedbackView.getContent();
                            // The checkbox is part of the feedback view's own layout, so it is
                            // looked up there and not in the activity.
                            CheckBox attachLog = (CheckBox) feedbackView.findViewById(R.id.attach_log);
                            if (attachLog.isChecked()) {
                                // The log buffer goes after a blank line, below the user's text,
                                // only when the box is ticked.
                                content = content + "\n\n" + Logger.logBuffer;
                            }
                            try {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                // The message/rfc822 type aims the send at email apps; the chooser
                                // lets the user pick one.
                                intent.setType("message/rfc822");
                                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                                intent.putExtra(Intent.EXTRA_TEXT, content);
                                startActivity(Intent.createChooser(intent, getString(R.string.contact_send_with)));
                            } catch (Exception e) {
                                Logger.error("send feedback: " + e.getMessage());
                            }
                        }
                    })
                    .show();
        } catch (Exception e) {
            Logger.error("showContactDialog: " + e.getMessage());
        }
    }

    /**
     * Asks to rate the app the first time it is called after install; never again after that.
     */
    public void showFeedbackDialog() {
        try {
            if (RoundedCornerApp.getPreferences(this).getBoolean(FEEDBACK_ASKED, false)) {
                return;
            }
            // The flag is saved before the dialog is built, so choosing Later, dismissing it or a
            // failure while showing it still means it is never asked again.
            RoundedCornerApp.getPreferences(this).saveBoolean(FEEDBACK_ASKED, true);
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.rate_app_msg)
                    .setNegativeButton(R.string.rate_app_later, null)
                    .setPositiveButton(R.string.rate_app_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SystemHelper.openMarket(BaseActivity.this, getPackageName());
                        }
                    })
                    .show();
        } catch (Exception e) {
            Logger.error("showFeedbackDialog: " + e.getMessage());
        }
    }

    public void showInterstitial() {
        // shouldShowAds is true once NO_ADS or a donation is recorded, so ads are requested only
        // while it returns false.
        if (!shouldShowAds(NO_ADS)) {
            AdsStandIn.requestInterstitial(this);
        }
    }

    public void hideInterstitial() {
        // The same check as showInterstitial, so hiding is skipped when ads were never requested.
        if (!shouldShowAds(NO_ADS)) {
            AdsStandIn.hideInterstitial(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The disable-ads item starts the NO_ADS purchase and consumes the click; every other item
        // goes to the default handling.
        if (item.getItemId() == R.id.disableads) {
            purchaseItem(NO_ADS);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
