/*
 * Orders products so that non-leading ones come before leading ones. Within the same leading
 * status, products sort by name, and equal names sort by ascending bid count. A pair where either
 * name is null compares as equal, including two leading products, which fall through to the second
 * name check and get 0.
 */
package com.taldavel.android.auctions.model.comparator;

import com.taldavel.android.auctions.model.Product;

import java.util.Comparator;

public class ProductComparator implements Comparator<Product> {

    @Override
    public int compare(Product lhs, Product rhs) {
        boolean isSame = false;
        if (lhs.isLeading() || rhs.isLeading()) {
            if (lhs.isLeading()) {
                if (rhs.isLeading()) {
                    if (lhs.getName() != null && rhs.getName() != null) {
                        if (lhs.getName().equals(rhs.getName())) {
                            return Double.compare(lhs.getBidCount(), rhs.getBidCount());
                        } else {
                            return lhs.getName().compareTo(rhs.getName());
                        }
                    }
                } else {
                    // Only lhs is leading here, so returning 1 puts it after rhs; the mirrored
                    // branch below returns -1 so rhs goes after lhs.
                    isSame = lhs.isLeading();
                    return isSame ? 1 : 0;
                }
            } else {
                isSame = rhs.isLeading();
                return isSame ? -1 : 0;
            }
        }

        if (lhs.getName() != null && rhs.getName() != null) {
            if (lhs.getName().equals(rhs.getName())) {
                return Double.compare(lhs.getBidCount(), rhs.getBidCount());
            } else {
                return lhs.getName().compareTo(rhs.getName());
            }
        }
        return 0;
    }
}
