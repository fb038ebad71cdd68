package com.zenrelio.keyboard.app.main.store.promo;

import static com.zenrelio.keyboard.testing.Waiting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import com.zenrelio.keyboard.StartApp;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.parse.ParseQuery;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Random;

/** The promotion screens that the store page's gift opens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PromotionsTest {

    @Before
    public void installAndStartTheApp() {
        // as on a device, the manifest's normal permissions are granted before the app starts (Parse needs them)
        StartApp.grantNetworkPermissions();
        RuntimeEnvironment.getApplication();
    }

    @Test
    public void oneGbCardIsGreyedWithoutPlayServices() {
        PromoListActivity activity = Robolectric.buildActivity(PromoListActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.promo_not_available).getVisibility());
        assertFalse(activity.findViewById(R.id.card_promo_one_gb).isClickable());
        assertEquals(0.4f, activity.findViewById(R.id.background_image).getAlpha(), 0.001f);
        activity.findViewById(R.id.card_promo_car).performClick();
        assertEquals(PromoCarActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneGbTokenComesFromTheBackEndOnceAndGoesIntoTheSms() throws Exception {
        AdvertisingIdClient.setAdvertisingId("ad-" + new Random().nextInt(1000000));
        PromoOneGBActivity first = Robolectric.buildActivity(PromoOneGBActivity.class).setup().get();
        TextView tokenView = first.findViewById(R.id.token_promo);
        await(() -> tokenView.getText().length() > 0);
        String token = tokenView.getText().toString();
        assertEquals(token, AppPreferences.getInstance().getPromoToken());

        // the same advertising id gets the same token again from the back end
        AppPreferences.getInstance().setPromoToken(null);
        PromoOneGBActivity again = Robolectric.buildActivity(PromoOneGBActivity.class).setup().get();
        TextView againView = again.findViewById(R.id.token_promo);
        await(() -> againView.getText().length() > 0);
        assertEquals(token, againView.getText().toString());

        again.findViewById(R.id.send_button).performClick();
        Intent sms = shadowOf(again).getNextStartedActivity();
        assertEquals("sms:" + again.getString(R.string.phone_number_promo_one_gb), sms.getDataString());
        assertEquals(token, sms.getStringExtra("sms_body"));
    }

    private static void fill(PromoCarActivity activity, String phoneDigits, String email) {
        ((EditText) activity.findViewById(R.id.name)).setText("Ayşe");
        ((EditText) activity.findViewById(R.id.surname)).setText("Yılmaz");
        ((EditText) activity.findViewById(R.id.phone)).setText(phoneDigits);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.address)).setText("Street 1");
        ((Spinner) activity.findViewById(R.id.city)).setSelection(1);
        ShadowLooper.idleMainLooper();
        activity.onDateSet(null, 1990, 4, 17);
        ((android.widget.CheckBox) activity.findViewById(R.id.icon_check_box)).setChecked(true);
    }

    @Test
    public void carPromotionIsSavedOncePerPhone() throws Exception {
        String digits = "53" + (10000000 + new Random().nextInt(89999999));
        String phone = "+90 (" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + " " + digits.substring(6);
        PromoCarActivity activity = Robolectric.buildActivity(PromoCarActivity.class).setup().get();

        fill(activity, digits, "a" + digits + "@example.com");
        assertEquals(phone, "+90 " + ((EditText) activity.findViewById(R.id.phone)).getText());
        activity.findViewById(R.id.submit).performClick();
        await(() -> activity.findViewById(R.id.done_layout).getVisibility() == View.VISIBLE);
        assertTrue(AppPreferences.getInstance().isCarPromoSubmitted());

        // the same phone with another e-mail is refused
        fill(activity, digits, "b" + digits + "@example.com");
        activity.findViewById(R.id.submit).performClick();
        TextView error = activity.findViewById(R.id.error_text);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.phone_number_used), error.getText().toString());
        assertEquals(1, ParseQuery.getQuery("CarPromotion").whereEqualTo("phone", phone).count());
    }
}
