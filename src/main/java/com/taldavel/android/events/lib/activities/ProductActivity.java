/*
 * Shows one product. onCreate reads a serialized Product from the launching intent's "product"
 * extra, titles the action bar with the product's name and places a ProductFrag that carries the
 * same product into the product container. When the extras or the product are absent, no title is
 * set and no fragment is added. The home action closes the activity.
 */
package com.taldavel.android.events.lib.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.fragments.ProductFrag;
import com.taldavel.android.events.lib.model.Product;
import com.taldavel.android.events.lib.utils.UIUtil;

public class ProductActivity extends MyActionBarActivity {


    /**
     * Product from the intent; it stays null when the intent has no extras or no "product" entry.
     */
    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBarProgressIndicator();

        setContentView(R.layout.activity_product);


        Bundle b = getIntent().getExtras();
        if (b != null) {
            product = (Product) b.getSerializable("product");

        }

        // build action bar
        if (product != null) {

            UIUtil.initActionBar(getSupportActionBar(),
                    product.getName(), this);

            // The product is handed to the fragment in a new arguments bundle under the same
            // "product" key it arrived with.
            ProductFrag f = new ProductFrag();
            Bundle bundle = new Bundle();
            bundle.putSerializable("product", product);
            f.setArguments(bundle);
            replaceFrag(f, R.id.product_container);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home, the action bar's up button, just finishes, which returns to the activity
            // beneath this one.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
