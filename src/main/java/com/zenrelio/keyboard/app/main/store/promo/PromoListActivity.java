/*
 * Screen listing promo cards. onCreate inflates the layout, colors the status bar and installs a
 * toolbar whose up arrow behaves like back. It also dims and disables the one-GB card when
 * EventTracker reports promos unavailable. Each of the two card handlers opens its matching promo
 * detail activity.
 */
package com.zenrelio.keyboard.app.main.store.promo;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.tracking.EventTracker;
import com.zenrelio.keyboard.utils.ViewUtils;
import com.zenrelio.keyboard.utils.SdkCompat;

public class PromoListActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView backgroundImage;
    private TextView notAvailableText;
    private CardView oneGbCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_list);
        SdkCompat.setStatusBarColor(getWindow(),
                ViewUtils.getColor(this, R.color.colorPrimaryDark));
        // Clearing the title means the action bar shows no title text.
        setTitle("");
        toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation arrow routes to onBackPressed, so it simply closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        backgroundImage = findViewById(R.id.background_image);
        notAvailableText = findViewById(R.id.promo_not_available);
        oneGbCard = findViewById(R.id.card_promo_one_gb);
        // Only the one-GB card's clickability follows this flag; the car card is left as the
        // layout defines it. When promos are unavailable the notice is shown and the background
        // drops to 40% opacity.
        if (EventTracker.getInstance().isPromoUnavailable()) {
            notAvailableText.setVisibility(View.VISIBLE);
            backgroundImage.setAlpha((float) 0.4);
            oneGbCard.setClickable(false);
        } else {
            notAvailableText.setVisibility(View.GONE);
            backgroundImage.setAlpha((float) 1.0);
            oneGbCard.setClickable(true);
        }
    }

    /**
     * The public (View) signature is the form android:onClick handlers declared in a layout must
     * take.
     */
    public void onCardPromoCar(View v) {
        startActivity(new Intent(this, PromoCarActivity.class));
    }

    public void onCardPromoOneGB(View v) {
        startActivity(new Intent(this, PromoOneGBActivity.class));
    }
}
