/*
 * Shows one product passed in through the fragment arguments: name, price, HTML description, an
 * image pager, a favorite toggle, a link to its web page and a row of actions. populateView fills
 * these views only when a product is present. It adds a share row when sharing is enabled in the
 * cached config settings. When the product links to documents, it starts CheckIfNewDataTask, whose
 * listener calls fetchDocuments. Fetched documents become extra action rows that download the file
 * with DownloadFileTask and then open it through a viewing intent. The documents subscription is
 * cancelled in onDestroyView.
 */
package com.taldavel.android.events.lib.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavel.android.events.lib.R;
import com.taldavel.android.events.lib.activities.MainActivity;
import com.taldavel.android.events.lib.cache.AppCache;
import com.taldavel.android.events.lib.model.ActionItem;
import com.taldavel.android.events.lib.model.Design;
import com.taldavel.android.events.lib.model.Document;
import com.taldavel.android.events.lib.model.Product;
import com.taldavel.android.events.lib.model.ProductImage;
import com.taldavel.android.events.lib.task.CheckIfNewDataTask;
import com.taldavel.android.events.lib.task.DownloadFileTask;
import com.taldavel.android.events.lib.utils.Analytics;
import com.taldavel.android.events.lib.utils.IntentManager;
import com.taldavel.android.events.lib.utils.Storage;
import com.taldavel.android.events.lib.utils.UIUtil;
import com.taldavel.android.events.lib.webservice.EventsAPI;
import com.taldavel.android.events.lib.webservice.requests.products.ProductDocumentsRequest;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ProductFrag extends CustomFrag {

	/**
	 * True until addShareAction has run once; it controls whether a divider is placed before the
	 * share row.
	 */
	boolean isFirst = true;
	private ViewPager imagesPager;
	private CirclePageIndicator circleIndicator;
	private ImagePageAdapter pagerAdapter;
	private Product product;
	private boolean isTwoPane;
	private ImageView likeImg;
	private ProductDocumentsRequest productDocumentsRequest;
	ArrayList<Document> docs;
	/**
	 * Used to tint the favorite star when it is toggled.
	 */
	int iconColor = Color.WHITE;
	private LinearLayout actionsContainer;
	private int currentPage = 0;
	private DownloadFileOnCompleteImpl onDownloadComplete;
	private Subscription documentsSubscription;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// With no arguments, product stays null and populateView skips every product-specific
		// view, the share row and the document check.
		Bundle b = getArguments();
		if(b!=null) {
			product = (Product)b.getSerializable("product");
			isTwoPane = b.getBoolean("isTwoPane");
		}
	}

	@Override
	void populateView(View v) {
		if (context instanceof MainActivity)
			((MainActivity) context).lockRightDrawer();
		
		imagesPager = (ViewPager) v.findViewById(R.id.pager);
		circleIndicator = (CirclePageIndicator) v.findViewById(R.id.featuredIndicator);
		
		actionsContainer = (LinearLayout) v.findViewById(R.id.actionsContainer);
		if(product!=null) {
			TextView nameTv = (TextView) v.findViewById(R.id.name_tv);
			TextView priceTv = (TextView) v.findViewById(R.id.price_tv);
			TextView descTv = (TextView) v.findViewById(R.id.desc_tv);
			Button moreOnWebBtn = (Button) v.findViewById(R.id.moreOnWebBtn);
			
			View favBtn = v.findViewById(R.id.like_btn);
			likeImg = (ImageView) v.findViewById(R.id.like_img);
			
			// Favorites are keyed by the product id as a string, for example id 42 becomes "42".
			boolean isFav = Storage.isInProductFavorites(String.valueOf(product.getId()), context);
			if(isFav) {
				UIUtil.colorizeIconWhite(R.drawable.ic_action_star, context);
				likeImg.setImageResource(R.drawable.ic_action_star);
			} else {
				UIUtil.colorizeIconWhite(R.drawable.ic_action_star_empty, context);
				likeImg.setImageResource(R.drawable.ic_action_star_empty);
			}
			
			favBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The favorite state is read from Storage again on each click rather than
					// taken from the captured isFav, so repeated taps keep alternating correctly.
					boolean isFav = Storage.isInProductFavorites(String.valueOf(product.getId()), context);
					if(!isFav) {
						Storage.addToProductFavorites(String.valueOf(product.getId()), context);
						UIUtil.colorizeIcon(R.drawable.ic_action_star, iconColor, context);
						likeImg.setImageResource(R.drawable.ic_action_star);
					} else {
						Storage.removeOfProductFavorites(String.valueOf(product.getId()), context);
						UIUtil.colorizeIcon(R.drawable.ic_action_star_empty, iconColor, context);
						likeImg.setImageResource(R.drawable.ic_action_star_empty);
					}

				}
				
			});
			
			nameTv.setText(product.getName());
			priceTv.setText(UIUtil.getFormattedPriceFromProduct(product));
			// The description is HTML and is rendered as styled text.
			descTv.setText(Html.fromHtml(product.getDescription()));
			setupViewPager();
			
			// The web button is hidden for a null or empty URL. Its listener is still attached,
			// but a gone view gets no taps.
			if(product.getUrl()==null || product.getUrl().equals("")) {
				moreOnWebBtn.setVisibility(View.GONE);
			}
			moreOnWebBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					IntentManager.showUrlInBrowser(product.getUrl(), context);
					
				}
				
			});
		}
		int primeColor = Color.BLACK;
		Design d = null;
		if (AppCache.getInstance().getConfig() != null) {
			d = AppCache.getInstance().getConfig().getDesign();
		}
		if (d != null) {
			try {
				// A parse failure in either call lands in the catch. Because primeColor is
				// assigned first, it keeps its parsed value if only the second call throws.
				primeColor = Color.parseColor(d.getLabelPrimaryColor());
				Color.parseColor(d.getNavigationBarColor());
			} catch (Exception ex) {
				ex.printStackTrace(); 
			}
		}
		// In two-pane mode a left border in the label primary color separates this pane from the
		// list.
		if(isTwoPane) {
			v.findViewById(R.id.left_border).setVisibility(View.VISIBLE);
			v.findViewById(R.id.left_border).setBackgroundColor(primeColor);
		}
		Log.d("ProductDocumentsSize", "before");

		// The share row is added only when the product, config, settings and the sharing flag are
		// all present and enabled.
		if(product!=null && AppCache.getInstance().getConfig()!=null && AppCache.getInstance().getConfig().getSettings()!=null && AppCache.getInstance().getConfig().getSettings().isSharingEnabled()) {
			addShareAction();
		}

        // getLinks() must be non-null here. The check runs only when the product has a
        // "store_product_documents" link.
        if(product != null && product.getLinks().get("store_product_documents") != null){
            String url = EventsAPI.getDocuments(AppCache.getInstance().getConfId());

            CheckIfNewDataTask checker = new CheckIfNewDataTask(
                            context, url, new OnCheckDocumentsCompleteListenerImpl(), AppCache.getInstance().getConfId()+"_documents.json");
            checker.execute();

        }

	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_product, container, false);
	
		populateView(v);
		
		return v;
	}
	
	private void setupViewPager() {
		int indicatorColor = Color.BLACK;
		Design d = null;
		if (AppCache.getInstance().getConfig() != null)
			d = AppCache.getInstance().getConfig().getDesign();

		if (d != null) {
			try {
				indicatorColor = Color.parseColor(d.getIndicatorsColor());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// The indicator color falls back to black exactly as in populateView's design lookup.
		circleIndicator.setRadius(UIUtil.getPixelFromDp(6, context));
		circleIndicator.setSnap(true);
		circleIndicator.setFillColor(indicatorColor);
		
		ArrayList<ProductImageFrag> fragments = new ArrayList<ProductImageFrag>();
		// One page fragment is made per product image, each built from the image's large URL.
		for(ProductImage img : product.getImages()) {
			fragments.add(ProductImageFrag.newInstance(img.getLarge()));
		}
		
		// The child fragment manager is used because the image pages are nested inside this
		// fragment.
		pagerAdapter = new ImagePageAdapter(getChildFragmentManager(), fragments);
		try {
			imagesPager.setAdapter(pagerAdapter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		int pagerSize = fragments.size();
		// This keeps every page alive: with 4 images the limit is 3. With 0 or 1 image the value
		// is below 1, and ViewPager replaces it with its default of 1.
		imagesPager.setOffscreenPageLimit(pagerSize - 1);
		circleIndicator.setViewPager(imagesPager);

		pagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Serves prebuilt fragments, so getItem returns the same instance for a position each time
	 * instead of creating one.
	 */
	class ImagePageAdapter extends FragmentStatePagerAdapter {

		private List<ProductImageFrag> fragments;

		public ImagePageAdapter(FragmentManager fm,
				List<ProductImageFrag> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A fixed placeholder entry ensures the saved-state bundle is never empty.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE"); 
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();

		String screenName = getActivity().getClass().getSimpleName() + "/"
				+ this.getClass().getSimpleName();
		Analytics.sendScreenView(screenName, context);
	}

	@Override
	public void onDestroyView() {
		// Cancelling here stops a late document response from adding rows to the actions container
		// of a view that is gone. Nulling the field marks that nothing is pending.
		if (documentsSubscription != null) {
			documentsSubscription.unsubscribe();
			documentsSubscription = null;
		}
		super.onDestroyView();
	}


    private void fetchDocuments() {
        // Only the first path of the "store_product_documents" link list is fetched.
        String documentsPath = (String) ((ArrayList) product.getLinks().get("store_product_documents")).get(0);
        productDocumentsRequest = new ProductDocumentsRequest(getActivity(), isForCatalog(), AppCache.getInstance().getConfId(isForCatalog()), documentsPath);
        documentsSubscription = productDocumentsRequest.execute().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Document>>() {
            @Override
            public void call(List<Document> documents) {
                // The emitted list is copied into docs, and then the rows are built from that
                // copy.
                docs = new ArrayList<Document>(documents);
                updateSessionDocuments();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed request is only logged, and no document rows are added.
                Log.e("ProductFrag", "Couldn't load product documents", throwable);
            }
        });
    }

	private void updateSessionDocuments() {
		// Rows are appended and never removed, so each call adds a full set after the rows already
		// present, including the share row.
		if(docs!=null && docs.size() > 0) {
			Log.d("fetchDocuments", "updateSessionDocuments="+docs.size() );
			for(Document doc : docs) {
				// The final copy lets the anonymous click listener capture this document.
				final Document d = doc;
				if(d!=null) {
					Log.d("fetchDocuments", "d != null" + d.getName());
					ActionItem item = new ActionItem();
					// Document rows use action type 23; the share row uses type 9.
					item.setType(23);
					item.setLabel(d.getName());
					actionsContainer.addView(UIUtil.getActionRow(item, context, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onDownloadComplete = new DownloadFileOnCompleteImpl();
							// A new task and listener are created for every tap, and completion
							// hands the file's Uri to openDocIntent.
							DownloadFileTask task = new DownloadFileTask(context,true);
							task.setOnCompleteListener(onDownloadComplete);
							task.execute(d.getFile());
							
						}
						
					}, Color.WHITE, false));
					
				}
			}
		}
	}
	
	private class DownloadFileOnCompleteImpl implements
	DownloadFileTask.OnLoadCompleteListener {

		@Override
		public void onComplete(Uri path) {
			openDocIntent(path);
		}

		@Override
		public void onFailure(String code, String message) {
			// Failures with a null or empty message are dropped without a toast.
			if (message != null && !message.equals("")) {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}

	}
	
    private void openDocIntent(Uri data) {

    	MimeTypeMap map = MimeTypeMap.getSingleton();
    	String ext = MimeTypeMap.getFileExtensionFromUrl(data.getPath());
    	String type = map.getMimeTypeFromExtension(ext);
    	
    	if (type == null)
    	    type = "*/*";
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces any flags already set, leaving only the read grant so the viewing app
        // can open the Uri.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(data, type);

        // Checking for a handler first avoids ActivityNotFoundException and shows a toast instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
           startActivity(intent);
        } else {
        	Toast.makeText(context, R.string.app_not_available, Toast.LENGTH_LONG).show();
        }
        
    }
    
    


    class OnCheckDocumentsCompleteListenerImpl implements CheckIfNewDataTask.OnCheckCompleteListener {

        @Override
        public void onComplete(boolean newData) {
            // Documents are fetched whether or not the check reported new data.
            fetchDocuments();
        }

    }
    
private void addShareAction() {
		
		// Only the first call puts a divider before the row; every call adds one after it, so two
		// share rows would share a single divider between them.
		if(isFirst) actionsContainer.addView(UIUtil.getActionRowDivider(context));
		ActionItem item = new ActionItem();
		item.setType(9);
		item.setLabel(getString(R.string.share));
		
		String confName = "";
		// Without a config, the conference name in the share title is empty.
		if(AppCache.getInstance().getConfig()!=null) confName = AppCache.getInstance().getConfig().getName();
		
		item.setTitle(getString(R.string.share_speaker, product.getName(), confName));
		
		actionsContainer.addView(UIUtil.getActionRow(item, context, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The email has no recipient, the product name as its subject and the description
				// with its HTML markup removed as the body.
				IntentManager.sendEmailIntent("", product.getName(), Html.fromHtml(product.getDescription()).toString(), context);
			}
			
		}, Color.WHITE, false));
		actionsContainer.addView(UIUtil.getActionRowDivider(context));
		isFirst = false;
	}


}
