package billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google Play billing, which can't be had here. It lists the products it is asked
 * for (titled with their store id, no price known) and answers every purchase unpaid. Only a
 * test's own call to {@link #markPaid(String)} makes the next purchase of that product paid;
 * nothing in the app calls it.
 */
public class PlayBilling {

    public static class Sku {
        public final String productId;
        public final String title;
        public final String description;
        public final String price;

        Sku(String productId) {
            this.productId = productId;
            this.title = productId;
            this.description = "";
            this.price = "";
        }
    }

    public interface PurchaseListener {
        void onPurchaseFinished(String productId, boolean paid);
    }

    private static final Set<String> paidProducts = new HashSet<>();

    /** For tests only: the next purchase of this product answers paid. */
    public static synchronized void markPaid(String productId) {
        paidProducts.add(productId);
    }

    /** Cancels the Play subscription to this product: a purchase marked paid for it is dropped. */
    public static synchronized void cancel(String productId) {
        paidProducts.remove(productId);
    }

    public static List<Sku> querySkuDetails(List<String> productIds) {
        List<Sku> skus = new ArrayList<>();
        for (String id : productIds) {
            skus.add(new Sku(id));
        }
        return skus;
    }

    public static void purchase(String productId, PurchaseListener listener) {
        boolean paid;
        synchronized (PlayBilling.class) {
            paid = paidProducts.remove(productId);
        }
        listener.onPurchaseFinished(productId, paid);
    }
}
