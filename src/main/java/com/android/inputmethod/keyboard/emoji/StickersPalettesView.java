/*
 * Shows sticker packs as pages in a ViewPager, with a row of category tabs below it. refreshPages
 * checks the network and loads the store catalog. Its callback then builds the category list, with
 * the used stickers first and then the visible packs, and installs a new pager adapter and new
 * tabs. onPageSelected and the tab click handlers keep currentCategory, the pager page and the
 * highlighted tab in step. A sticker tap goes to the keyboard action listener, is recorded as
 * used, and is handed to the input view's sticker listener. The views looked up in onFinishInflate
 * must exist before show, refreshPages or setKeyboardTheme run.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.internal.KeyDrawParams;
import com.android.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.android.inputmethod.latin.utils.r;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.store.main.StoreSectionDetails;
import com.zenrelio.keyboard.KeyboardResourceIds;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyboard panel showing sticker pages in a pager with a row of category tabs below it.
 */
public final class StickersPalettesView extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener, ViewPager.OnPageChangeListener {
	private RedrawInputMethodService inputMethodService;


	// WIDGETS FOR STICKER PAGES
	private LinearLayout bottomTabs;
	private RelativeLayout pagerContainer;
	private ViewPager pager;
	private RelativeLayout bottomBar;
	private View bottomBackground;

	// DATA FOR CATEGORIES
	private int currentCategory = 0;
	/**
	 * Rebuilt by updateTabs after each catalog load. It is empty before the first load, so
	 * highlightTab then has nothing to tint.
	 */
	private List<View> tabViews = new ArrayList<>();
	private ImageView loaderView;
	private RelativeLayout noNetLayout;
	private Button retryButton;

	private KeyboardThemeResources theme;
	private int textColor;
	private final KeyPressHighlighter touchListener;
	private final EmojiKeyboardBuilder emojiBuilder;

	/**
	 * Starts as KeyboardActionListener.a. setKeyboardActionListener replaces this field and
	 * touchListener's copy together.
	 */
	private KeyboardActionListener keyboardActionListener = KeyboardActionListener.a;

	// DATA
	private List<StoreSectionDetails> stickerCategories;
	private CategoryAdapter categoryAdapter;


	/**
	 * Listener for highlighting Emoji view on touch events.
	 */
	private static class KeyPressHighlighter implements OnTouchListener { // Emoji button highlighter
		private KeyboardActionListener listener = KeyboardActionListener.a;

		public KeyPressHighlighter() {
		}

		public void setListener(final KeyboardActionListener listener) {
			this.listener = listener;
		}

		/**
		 * Returns true for down, move, up and cancel, so the view keeps getting the rest of the
		 * gesture. Any other action returns false.
		 */
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			final int action = event.getActionMasked();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				pressKey(v);
				return true;
			case MotionEvent.ACTION_MOVE: {
				final float x = event.getX();
				final float y = event.getY();
				// Leaving the view's bounds only clears the background. The key press stays active
				// until up or cancel.
				if (x < 0 || v.getWidth() < x || y < 0 || v.getHeight() < y)
					cancelHighlight(v);
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				releaseKey(v);
				return true;
			default:
				return false;
			}
		}

		private void pressKey(final View v) {
			listener.a(-5, 0, true);
			v.setPressed(true);
		}

		private void releaseKey(final View v) {
			listener.a(-5, -1, -1, false);
			listener.a(-5, false);
			v.setPressed(false);
		}

		private void cancelHighlight(final View v) {
			// Required to clear touching emoji button highlight
			v.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Puts the pager back on the computed page and rebuilds the tabs whenever the observed data
	 * changes.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			pager.setCurrentItem(getCurrentPagePosition());
			updateTabs();
		}
	};

	public StickersPalettesView(final Context context, final AttributeSet attrs) {
		this(context, attrs, R.attr.emojiPalettesViewStyle);
	}

	public StickersPalettesView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		final TypedArray keyboardViewAttr = context.obtainStyledAttributes(attrs,
				KeyboardResourceIds.KeyboardStyleables.KeyboardView, defStyle, R.style.KeyboardView);
		keyboardViewAttr.recycle();

		final Resources res = context.getResources();
		emojiBuilder = new EmojiKeyboardBuilder(res);

		final TypedArray emojiPalettesViewAttr = context.obtainStyledAttributes(attrs,
				KeyboardResourceIds.KeyboardStyleables.EmojiPalettesView, defStyle, R.style.EmojiPalettesView);
		emojiPalettesViewAttr.recycle();

		touchListener = new KeyPressHighlighter();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width comes from r.a plus horizontal padding. Height is the strip height plus the
		// keyboard height, plus the arrows row when it is enabled and not hidden. For example, 40
		// + 600 = 640 px, or 670 px with a 30 px arrows row.
		final int width = r.a(getContext().getResources())
				+ getPaddingLeft() + getPaddingRight();
		final Resources res = getContext().getResources();
		final int categoriesHeight = res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
		int desiredHeight = categoriesHeight + AppPreferences.getInstance().getScreenKeyboardHeight();
		if (!AppPreferences.getInstance().isMenuArrowsHidden() && AppPreferences.getInstance().isMenuArrowsEnabled()) {
			desiredHeight += res.getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
		}
		setMeasuredDimension(width, desiredHeight);
	}

	public void setInputMethodService(RedrawInputMethodService inputService) {
		this.inputMethodService = inputService;
	}

	@Override
	protected void onFinishInflate() {

		loaderView = (ImageView) findViewById(R.id.loader_stickers);

		bottomTabs = (LinearLayout) findViewById(R.id.stickers_bottomtabs);
		pagerContainer = (RelativeLayout) findViewById(R.id.stickers_keyboard_pager_container);

		pager = (ViewPager) findViewById(R.id.stickers_keyboard_pager);
		bottomBar = (RelativeLayout) findViewById(R.id.stickers_bottombar);
		bottomBackground = findViewById(R.id.sticker_bottom_background);

		pager.addOnPageChangeListener(this);

		// ViewPager raises limits below 1 to 1, so the pages next to the current one are still
		// kept.
		pager.setOffscreenPageLimit(0);

		pager.getLayoutParams().height = ViewPager.LayoutParams.MATCH_PARENT;
		pager.requestLayout();

		noNetLayout = (RelativeLayout) findViewById(R.id.rl_no_net);
		retryButton = (Button) findViewById(R.id.button_retry);
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the offline panel first. If the device is still offline, refreshPages
				// shows it again.
				noNetLayout.setVisibility(GONE);
				refreshPages();
			}
		});

		// Skip the first page when there is nothing to show on it
		pager.setCurrentItem(AppPreferences.getInstance().getUsedStickers().size() == 0 ? 1 : 0);
	}

	public void show() {
		// The catalog reloads and the adapter is replaced each time the panel is shown.
		refreshPages();

		pagerContainer.setVisibility(VISIBLE);
		bottomBar.setVisibility(VISIBLE);
		pager.getLayoutParams().height = ViewPager.LayoutParams.MATCH_PARENT;
		pager.requestLayout();
	}

	public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
		this.theme = keyboardTheme;
		ViewUtils.setBackground(bottomBackground, theme.spaceStyle.background);

		// Kept as textColor, which setCurrentSubcategory uses when a page is selected later.
		textColor = theme.spaceStyle.iconColor;
		highlightTab(currentCategory, theme.spaceStyle.iconColor);
		this.invalidate();
	}

	public void refreshPages() {
		// When offline, the loader is never shown and the pages already there are left as they
		// are.
		if (!com.zenrelio.keyboard.utils.SystemUtils.isWifiOrMobileConnected(getContext())) {
			noNetLayout.setVisibility(VISIBLE);
			return;
		}
		loaderView.setVisibility(VISIBLE);
		com.zenrelio.keyboard.data.StoreRepository.getInstance().loadCatalog((themes, wallpapers, stickers) -> {
			loaderView.setVisibility(GONE);
			if (stickers.isEmpty()) {
				noNetLayout.setVisibility(VISIBLE);
				return;
			}
			noNetLayout.setVisibility(GONE);
			// Page 0: the used stickers; then the packs that the store shows
			stickerCategories = new ArrayList<>();
			stickerCategories.add(new StoreSectionDetails(new ArrayList<>(AppPreferences.getInstance().getUsedStickers()), getContext().getString(R.string.used_sticker)));
			for (StoreSectionDetails pack : stickers) {
				if (com.zenrelio.keyboard.utils.AppUtils.isVisibleOrActive(pack.link)) {
					stickerCategories.add(pack);
				}
			}
			// Each load creates a new adapter, so the pager drops the old pages and builds new
			// ones.
			categoryAdapter = new CategoryAdapter(getContext(), stickerCategories.size());
			pager.setAdapter(new StickerPagesAdapter());
			pager.setCurrentItem(getCurrentPagePosition());
			updateTabs();
		});
	}

	/** One page per sticker pack: its stickers, tagged with their ids. */
	private class StickerPagesAdapter extends androidx.viewpager.widget.PagerAdapter {
		@Override
		public int getCount() {
			return stickerCategories.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Each page is a LinearLayout of square ImageViews, one key height on a side. A view's tag
		 * is the item's id, which onClick and onTouch read back. A tag that doesn't box to Integer
		 * makes those taps do nothing.
		 */
		@Override
		public Object instantiateItem(android.view.ViewGroup container, int position) {
			LinearLayout page = new LinearLayout(getContext());
			for (com.zenrelio.keyboard.app.main.store.main.StoreItem item : stickerCategories.get(position).items) {
				ImageView sticker = new ImageView(getContext());
				sticker.setTag(item.itemId);
				sticker.setOnClickListener(StickersPalettesView.this);
				sticker.setOnTouchListener(StickersPalettesView.this);
				// When an item has no preview, its image view stays blank but can still be tapped.
				if (item.imagePreview != null) {
					com.squareup.picasso.Picasso.with(getContext()).load(item.imagePreview).into(sticker);
				}
				page.addView(sticker, new LayoutParams(emojiBuilder.getKeyHeight(), emojiBuilder.getKeyHeight()));
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(android.view.ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void onPageScrollStateChanged(final int position) {
	}

	@Override
	public void onPageScrolled(final int i, final float v, final int i2) {
	}

	private void setCurrentCategory(int categoryPosition) {
		setCurrentSubcategory(categoryPosition);
	}

	/**
	 * Maps the category through categoryAdapter, so a category must already be loaded. The color
	 * falls back to black when textColor is 0, as it is before any theme is set.
	 */
	private void setCurrentSubcategory(int categoryPosition) {
		int position = categoryAdapter.getPagePosition(categoryPosition);
		int color = textColor != 0 ? textColor : ContextCompat.getColor(getContext(), R.color.black_color);
		highlightTab(position, color);
	}

	private void updateTabs() {
		if (categoryAdapter != null) {

			// The old tabs are removed first, so repeated loads don't stack extra tab rows.
			bottomTabs.removeAllViews();
			tabViews = categoryAdapter.createTabViews(R.layout.sticker_keyboard_tab_icon);
			final int size = tabViews.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					bottomTabs.addView(tabViews.get(i));

					// Each click handler keeps its own copy of the index, so each tab moves the
					// pager to its own page.
					final int tabIndex = i;
					tabViews.get(i).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pager.setCurrentItem(categoryAdapter.getPagePositionForTab(tabIndex));
						}
					});
				}
			}

			// Highlights the tab again after the rebuild, because the new views start untinted.
			setCurrentSubcategory(currentCategory);
		}
	}

	private void highlightTab(int position, int color) {
		// Every tab gets the same tint and a normal typeface. Only a TextView tab is then set
		// apart from the rest, by a bold face.
		for (View tabView : tabViews) {
			if (tabView instanceof ImageView) {
				ImageView image = (ImageView) tabView;
				image.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			} else if (tabView instanceof TextView) {
				TextView text = (TextView) tabView;
				text.setTextColor(color);
				text.setTypeface(null, Typeface.NORMAL);
			}

		}
		try {
			View selectedTabView = tabViews.get(position);
			if (selectedTabView instanceof TextView) {
				TextView selectedTextView = (TextView) selectedTabView;
				selectedTextView.setTypeface(null, Typeface.BOLD);
			}

			// Center the selected tab in the scrolling tab row
			if (bottomTabs.getParent() instanceof HorizontalScrollView) {

				HorizontalScrollView horizontalScrollView =
									(HorizontalScrollView) bottomTabs.getParent();

				int left = selectedTabView.getLeft();
				int right = selectedTabView.getRight();

				int width = horizontalScrollView.getWidth();
				// Scrolls so the middle of the tab sits at the middle of the row. For example,
				// left 300, right 400 and width 360 give 350 − 180 = 170.
				int scrollTo = (left + (right - left) / 2) - width / 2;

				horizontalScrollView.smoothScrollTo(scrollTo, 0);
			}
		} catch (IndexOutOfBoundsException ex) {
			// No tab at this position
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onPageSelected(int position) {
		// Stored before highlighting, so getCurrentPagePosition and usage recording see the newly
		// selected page.
		currentCategory = position;
		setCurrentCategory(position);
	}

	private int getCurrentPagePosition() {
		// When the first category carries the searched-stickers title, the result is always page 0
		// and currentCategory is reset. Otherwise page 0 with no used stickers becomes 1. For
		// example, currentCategory 0 with an empty used list gives 1, and currentCategory 3 gives
		// 3.
		if (stickerCategories == null || stickerCategories.isEmpty() ||
										!stickerCategories.get(0).title.equals(getContext().getResources().getString(R.string.searched_stickers_categ))) {

			if (currentCategory == 0 && AppPreferences.getInstance().getUsedStickers().size() == 0) {
				return 1;
			} else {
				return currentCategory;
			}
		} else {
			currentCategory = 0;
			return 0;
		}
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			final Object tag = v.getTag();
			if (!(tag instanceof Integer)) {
				return false;
			}
			final int stickerId = (Integer) tag;
			// Returning false below lets the same tap still reach onClick.
			keyboardActionListener.a(stickerId, 0, true);
		}
		return false;
	}

	@Override
	public void onClick(final View v) {
		final Object tag = v.getTag();
		if (!(tag instanceof Integer)) {
			return;
		}
		final int stickerId = (Integer) tag;
		keyboardActionListener.a(stickerId, false);
		// The sticker is sent as the search row's are (not typed as a key code): most-used count, then the share flow.
		for (StoreSectionDetails pack : stickerCategories) {
			for (com.zenrelio.keyboard.app.main.store.main.StoreItem item : pack.items) {
				if (item.itemId == stickerId && inputMethodService != null) {
					AppPreferences.getInstance().addUsedSticker(item);
					// Usage is recorded together with the current page index and the time of the
					// tap.
					com.zenrelio.keyboard.mostused.MostUsedStickerManager.getInstance(getContext()).recordUsage(stickerId, currentCategory, System.currentTimeMillis());
					inputMethodService.getKeyboardHolder().getInputView().getGiphyItemClickListener().onStickerSelected(String.valueOf(item.imagePreview), pack.title, stickerId, true);
					return;
				}
			}
		}
	}

	public void updateKeyDrawParams(final String label,
									final KeyVisualAttributes keyVisualAttr, final KeyboardIconsSet codeLookup) {
		KeyDrawParams params = new KeyDrawParams();
		params.updateParams(emojiBuilder.getKeyHeight(), keyVisualAttr);

		// Reloads the catalog and resets the pager to the computed page.
		refreshPages();

		pager.setCurrentItem(getCurrentPagePosition());
	}

	public void setKeyboardActionListener(final KeyboardActionListener listener) {
		keyboardActionListener = listener;
		touchListener.setListener(listener);
	}

	public void setLastCategoryState(final int position) {
		setCurrentSubcategory(position);
		// When the page changes, the pager also calls onPageSelected, which updates
		// currentCategory.
		pager.setCurrentItem(position);
	}
}
