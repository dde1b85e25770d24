package billing;

import android.app.Activity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app store's in-app billing service, which can't be had here. It answers
 * unpaid: a purchase never pays, nothing is owned and no product details are known, unless a
 * test's own call adds them.
 */
public class BillingStandIn {
    private static final Set<String> owned = new HashSet<>();
    private static final Map<String, String> details = new HashMap<>();

    public static Set<String> getOwnedProducts() {
        return new HashSet<>(owned);
    }

    public static Map<String, String> getProductDetails() {
        return new HashMap<>(details);
    }

    /**
     * The purchase flow: the store is not reachable, so it never pays.
     */
    public static boolean purchase(Activity activity, String productId) {
        return false;
    }

    /**
     * For tests only: marks a product as owned.
     */
    public static void ownForTest(String productId) {
        owned.add(productId);
    }

    /**
     * For tests only: gives a product its detail text.
     */
    public static void addProductDetailForTest(String productId, String detail) {
        details.put(productId, detail);
    }

    /**
     * For tests only: forgets owned products and details.
     */
    public static void resetForTest() {
        owned.clear();
        details.clear();
    }
}
